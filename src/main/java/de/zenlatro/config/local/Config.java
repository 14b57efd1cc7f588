/*
 * Resolves the program's settings from environment variables and falls back to a default when a
 * variable is unset or blank. The work folder is the root: the temp and doc temp folders default
 * to subfolders of it. Each folder getter creates its folder on every call, so a caller can write
 * into the returned path at once. The program name is static state that SetProgramName overwrites
 * and LogHelper.Init reads.
 */
package de.zenlatro.config.local;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Settings come from environment variables, so a child JVM started by ClassLauncher sees the same
 * ones. The folders default to work/ under the working directory.
 */
public class Config {
	private static String m_program_name = "";

	public static void SetProgramName(String program_name) {
		m_program_name = program_name;
	}

	public static String GetProgramName() {
		return m_program_name;
	}

	public static String GetLuxWorkDir() {
		return Dir("ZENLATRO_WORK_DIR", "work").toString();
	}

	public static String GetTempDir() {
		// GetLuxWorkDir runs first to build the default, so the work folder is created even when
		// ZENLATRO_TEMP_DIR points elsewhere.
		return Dir("ZENLATRO_TEMP_DIR", GetLuxWorkDir() + "/temp").toString();
	}

	public static Path GetDocServiceTempDir() {
		return Dir("ZENLATRO_DOC_TEMP_DIR", GetLuxWorkDir() + "/doctemp");
	}

	public static String GetBrokerUrl() {
		return Setting("ZENLATRO_BROKER_URL", "tcp://localhost:61616");
	}

	private static String Setting(String name, String default_value) {
		String value = System.getenv(name);
		// A variable holding only spaces counts as unset; for example, ZENLATRO_WORK_DIR set to "
		// " gives "work".
		return value == null || value.isBlank() ? default_value : value;
	}

	// The folder of a setting, created if it is missing.
	private static Path Dir(String name, String default_value) {
		Path dir = Paths.get(Setting(name, default_value));
		try {
			// Succeeds when the folder already exists, and fails with an IOException when the path
			// exists as a plain file.
			return Files.createDirectories(dir);
		} catch (IOException e) {
			// Rethrown unchecked so the getters need no throws clause.
			throw new UncheckedIOException(e);
		}
	}
}
