/*
 * Small string helpers: a test for null or whitespace only, and a Comparator that orders strings
 * by German collation instead of by char code.
 */
package de.zenlatro.core.helper;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringHelper {

	public static boolean IsBlank(String text) {
		return text == null || text.isBlank();
	}

	// German collation, so umlauts sort beside their base letters.
	public static class GermanComparator implements Comparator<String> {
		private final Collator m_collator = Collator.getInstance(Locale.GERMAN);

		@Override
		public int compare(String a, String b) {
			return m_collator.compare(a, b);
		}
	}
}
