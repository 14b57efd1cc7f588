/*
 * Closes any Closeable without letting a failure escape, so cleanup code needs no try block of its
 * own.
 */
package de.zenlatro.config.file;

import de.zenlatro.config.local.LogHelper;

import java.io.Closeable;

public class CloseHelper {

	// Closes quietly: null is skipped, a failure is only logged.
	public static void Close(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (Exception e) {
			LogHelper.Error("close", e);
		}
	}
}
