/*
 * Captures one LocalDateTime when created and formats it day first with a 24-hour clock for log
 * stamps. One formatter is shared, since DateTimeFormatter is immutable and thread-safe.
 */
package de.zenlatro.core.helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MyCalendar {
	private static final DateTimeFormatter DATUM_ZEIT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

	private final LocalDateTime m_date_time;

	private MyCalendar(LocalDateTime date_time) {
		m_date_time = date_time;
	}

	public static MyCalendar currentDateTime() {
		return new MyCalendar(LocalDateTime.now());
	}

	public String GetDatumZeit() {
		return m_date_time.format(DATUM_ZEIT);
	}
}
