/*
 * Carries one class's launch settings: the name is fixed at construction, and the other fields are
 * set afterwards by whoever builds it.
 */
package de.zenlatro.core.helper;

/**
 * What ClassLauncher needs to start a class in its own JVM. The log paths are relative to the
 * work folder; memory is the heap in MB.
 */
public class ClassLaunchParam {
	public final String class_name;
	public String log_rel_path;
	public String errorlog_rel_path;
	public int memory;

	public ClassLaunchParam(String class_name) {
		this.class_name = class_name;
	}
}
