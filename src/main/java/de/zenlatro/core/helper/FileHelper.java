/*
 * Reads word lists from disk or from the class path, always as UTF-8, and builds trimmed list and
 * set views on top of the raw lines. ClearDir empties a folder tree but keeps the root folder.
 */
package de.zenlatro.core.helper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileHelper {
	private static final String CLASSPATH = "classpath:";

	/**
	 * All lines of a file path, or of a class path resource named as "classpath:de/...", read as
	 * UTF-8.
	 */
	public static List<String> ReadLines(String path) throws IOException {
		// Any path without the prefix is a file path, so a relative path resolves against the
		// working directory.
		if (!path.startsWith(CLASSPATH))
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);

		String resource = path.substring(CLASSPATH.length());
		// ClassLoader resource names are relative to the class path root, so "classpath:de/a.txt"
		// looks up "de/a.txt".
		InputStream in = FileHelper.class.getClassLoader().getResourceAsStream(resource);
		// A missing resource becomes a FileNotFoundException that carries the full path, prefix
		// included.
		if (in == null)
			throw new FileNotFoundException(path);
		// try-with-resources closes the stream even when reading fails; all lines are collected
		// before it closes.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			return reader.lines().collect(Collectors.toList());
		}
	}

	// The trimmed lines, blank ones left out.
	public static List<String> ReadStringList(String path) throws IOException {
		// For example, the lines " Straße " and "" give ["Straße"].
		return ReadLines(path).stream().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
	}

	public static Set<String> ReadStringSet(String path) throws IOException {
		// LinkedHashSet keeps the file order and drops later duplicates.
		return new LinkedHashSet<>(ReadStringList(path));
	}

	// Deletes everything inside the folder and keeps the folder itself; a missing folder is left as it is.
	public static void ClearDir(Path dir) throws IOException {
		if (!Files.isDirectory(dir))
			return;
		try (Stream<Path> paths = Files.walk(dir)) {
			// In reverse path order a child sorts before its parent, so each folder is already
			// empty when it is deleted. The list is collected before any deletion, so the walk is
			// complete first.
			for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				// The root is skipped, so it survives.
				if (!path.equals(dir))
					Files.delete(path);
			}
		}
	}
}
