/*
 * Checks SpellcheckerLoader's three inputs. The first is the spell map file, where comment lines,
 * blank lines, lines without a colon and trailing // comments are skipped. The second is the case
 * variants added afterwards, and the third is the ignore list read from the class path.
 */
package de.zenlatro.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellcheckerLoaderTest {

	@Test
	void LoadsSpellMapWithCaseVariantsAndIgnoreList(@TempDir Path dir) throws Exception {
		Path spellmap = dir.resolve("spellmap.txt");
		// Each kept line has the form word:suggestion,suggestion, and the suggestions stay in file
		// order.
		Files.write(spellmap, List.of("// comment", "", "seperat:separat", "Standart:Standard,Standarte // cut", "no colon",
				"berlin:Berlin"));
		SpellcheckerLoader loader = new SpellcheckerLoader();
		loader.LoadMisspelledWords(spellmap.toString());
		assertEquals(Map.of("seperat", List.of("separat"), "Standart", List.of("Standard", "Standarte"), "berlin",
				List.of("Berlin")), loader.getMisspelledMap());

		// no variant that is itself a suggestion ("Berlin")
		loader.AddCapitalizationEntries();
		assertEquals(Set.of("seperat", "Seperat", "Standart", "standart", "berlin"), loader.getMisspelledMap().keySet());
		// A variant shares the suggestions of the word it was made from.
		assertEquals(List.of("separat"), loader.getMisspelledMap().get("Seperat"));

		loader.LoadIgnoredWords("classpath:de/zenlatro/spell/de_ignore.txt");
		assertEquals(Set.of("Zenlatro", "API", "APIs", "usw"), loader.getIgnoredWords());
	}
}
