/*
 * Parses the whole XML file on every call and returns the first class element whose name attribute
 * equals the class's name. The two log paths are copied from that element into a new
 * ClassLaunchParam.
 */
package de.zenlatro.core.helper;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a class's entry from the launch config file:
 * &lt;class name="..." log_rel_path="..." errorlog_rel_path="..."/&gt;
 */
public class ClassLaunchConfig {

	public static ClassLaunchParam GetClassLaunchParam(Class<?> launch_class, File config_file) {
		NodeList entries;
		try {
			// Any parse or I/O failure, including a missing file, becomes an IllegalStateException
			// that names the file.
			entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config_file).getElementsByTagName("class");
		} catch (Exception e) {
			throw new IllegalStateException("read launch config " + config_file, e);
		}
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			// Class.getName gives the binary name, so a nested class must be written with $ in the
			// name attribute.
			if (entry.getAttribute("name").equals(launch_class.getName())) {
				ClassLaunchParam param = new ClassLaunchParam(launch_class.getName());
				param.log_rel_path = entry.getAttribute("log_rel_path");
				param.errorlog_rel_path = entry.getAttribute("errorlog_rel_path");
				return param;
			}
		}
		// Reached only when no element matches, which includes a file with no class elements at
		// all.
		throw new IllegalArgumentException("no entry for " + launch_class.getName() + " in " + config_file);
	}
}
