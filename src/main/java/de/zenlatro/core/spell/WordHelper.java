/*
 * Tests whether a word starts with an upper-case letter by checking its first code point.
 */
package de.zenlatro.core.spell;

public class WordHelper {

	// True when the first letter is upper case.
	public static boolean IsCaptialWord(String word) {
		return word != null && !word.isEmpty() && Character.isUpperCase(word.codePointAt(0));
	}
}
