/*
 * Covers each branch of fixCapitalization: sentence case for two mixed words, all caps for a
 * mostly upper one, and no change for plain, all-caps, one-letter and empty words.
 */
package de.zenlatro.core.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CapitalizationFixerTest {

	@Test
	void FixesStrayCapitalsOnly() {
		assertEquals("Haus", CapitalizationFixer.fixCapitalization("HAus"));
		assertEquals("Haus", CapitalizationFixer.fixCapitalization("hAUS"));
		assertEquals("NASA", CapitalizationFixer.fixCapitalization("NASa"));
		for (String word : new String[] { "Haus", "haus", "HAUS", "A", "" })
			assertEquals(word, CapitalizationFixer.fixCapitalization(word));
	}
}
