/*
 * Fixes mixed case by counting the upper and lower case letters after the first letter, then
 * choosing all upper case, sentence case or no change.
 */
package de.zenlatro.core.spell;

import java.util.Locale;

public class CapitalizationFixer {

	/**
	 * A word with stray capitals after its first letter becomes upper case when it starts upper
	 * case and most of the rest is upper case ("NASa" to "NASA"), otherwise sentence case ("HAus"
	 * and "hAUS" to "Haus"). Any other word, all-capital ones included, comes back unchanged.
	 */
	public static String fixCapitalization(String word) {
		if (word == null || word.length() < 2)
			return word;
		String rest = word.substring(1);
		long upper = rest.chars().filter(Character::isUpperCase).count();
		long lower = rest.chars().filter(Character::isLowerCase).count();
		// upper == 0 keeps "Haus" and "haus"; lower == 0 keeps "HAUS". "aBC" has lower == 0 but
		// starts lower case, so it falls through and becomes "Abc".
		if (upper == 0 || (lower == 0 && !Character.isLowerCase(word.charAt(0))))
			return word;
		// For "NASa" the rest "ASa" has 2 upper and 1 lower letter, so the whole word becomes
		// upper case.
		if (Character.isUpperCase(word.charAt(0)) && upper > lower)
			return word.toUpperCase(Locale.GERMAN);
		return word.substring(0, 1).toUpperCase(Locale.GERMAN) + rest.toLowerCase(Locale.GERMAN);
	}
}
