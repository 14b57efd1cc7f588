/*
 * Writes every log line through one synchronized method, so lines from several threads never mix
 * within a line. Each line gets the current time from MyCalendar and a level tag padded to five
 * characters ("INFO ", "DEBUG", "ERROR"), which keeps the text column aligned.
 */
package de.zenlatro.config.local;

import de.zenlatro.core.helper.MyCalendar;

import java.io.PrintStream;

/**
 * Time-stamped log lines: messages on stdout, errors on stderr. Works without Init.
 */
public class LogHelper {

	public static void Init() {
		Log("log started: " + Config.GetProgramName() + " (pid " + ProcessHandle.current().pid() + ")");
	}

	public static void Log(String text) {
		Write(System.out, "INFO ", text);
	}

	// Detail lines, such as each word checked.
	public static void Log1(String text) {
		Write(System.out, "DEBUG", text);
	}

	public static void LogError(String text) {
		Write(System.err, "ERROR", text);
	}

	public static void Error(Throwable e) {
		Error(e.getClass().getSimpleName(), e);
	}

	public static void Error(String text, Throwable e) {
		LogError(text + ": " + e);
		// The stack trace also goes to stderr and follows the ERROR line.
		e.printStackTrace();
	}

	private static synchronized void Write(PrintStream out, String level, String text) {
		out.println(MyCalendar.currentDateTime().GetDatumZeit() + " " + level + " " + text);
	}
}
