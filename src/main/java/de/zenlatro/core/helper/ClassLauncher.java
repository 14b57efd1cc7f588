/*
 * Runs a configured class as a separate java process and blocks until the process exits. The
 * command uses this JVM's own java binary and class path, so the child loads the same code. The
 * child's stdout and stderr are appended to two log files under the work folder, and the folders
 * of those files are created first.
 */
package de.zenlatro.core.helper;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ClassLauncher {
	private final ClassLaunchParam m_param;

	public ClassLauncher(ClassLaunchParam param) {
		m_param = param;
	}

	/**
	 * Starts the class in a new JVM with this JVM's java and class path; the working directory and
	 * the environment (the settings) are inherited. Its output and errors are appended to the two
	 * logs. Waits for it and returns its exit code.
	 */
	public int StartWait() throws IOException, InterruptedException {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		ProcessBuilder builder = new ProcessBuilder(java, "-Xmx" + m_param.memory + "m", "-cp",
				System.getProperty("java.class.path"), m_param.class_name);
		// appendTo keeps the output of earlier runs and creates the file if it is missing.
		builder.redirectOutput(Redirect.appendTo(LogFile(m_param.log_rel_path)));
		builder.redirectError(Redirect.appendTo(LogFile(m_param.errorlog_rel_path)));

		LogHelper.Log("launch " + m_param.class_name + ", log: " + m_param.log_rel_path);
		// The calling thread blocks for the child's whole run. An interrupt raises
		// InterruptedException here, and the child process keeps running.
		int exit_code = builder.start().waitFor();
		LogHelper.Log("launch " + m_param.class_name + " ended with " + exit_code);
		return exit_code;
	}

	private static File LogFile(String rel_path) throws IOException {
		// For example, the relative path log/spell_service.log becomes work/log/spell_service.log
		// under the default work folder.
		Path path = Paths.get(Config.GetLuxWorkDir(), rel_path);
		// Needed because a redirect to a file fails when the file's folder does not exist.
		Files.createDirectories(path.getParent());
		return path.toFile();
	}
}
