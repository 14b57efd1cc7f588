/*
 * Exercises SpellContextOld directly, without messaging. It covers a German context that builds
 * its index, a second one that reads that index from disk, an English context, and the form and
 * stem lists the context writes. Each answer goes to JSON and back, so the error map is read just
 * as a client sees it.
 */
package de.zenlatro.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.spell.SpellCheck;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SpellContextOldTest {

	/**
	 * Builds a de_DE request, lets the context answer it, and converts the answer to JSON and back
	 * to reuse SpellManagerTest's parsing of m_error_map.
	 */
	static Map<String, List<String>> Errors(SpellContextOld context, String... words) {
		SpellCheck check = new SpellCheck().SetLang(SpellCheck.Lang.de_DE);
		check.GetWordList().addAll(List.of(words));
		return SpellManagerTest.Errors(JsonParser.parseString(GsonHelper.GetGsonString(context.GetSpellCheck(check))).getAsJsonObject());
	}

	@Test
	void StemCheckAcceptsTheFormsOfTheMacrosOnly() {
		// Passing true builds the index that the later context created with false reads from disk.
		SpellContextOld context = new SpellContextOld().CreateContextDE(true);
		Map<String, List<String>> errors = Errors(context, "Haus", "Hauses", "Hause", "kleinem", "Essens", "Lehrerinnen",
				"Ärztin", "Kinden", "Ärzt", "Photograph", "Tich", "essens", "HAus", "seperat", "Zenlatro");
		context.Close();
		// Inflected forms such as Hauses and Lehrerinnen pass; Kinden, the bare stem Ärzt and the
		// wrongly cased essens and HAus are reported. keySet equality also proves every other word
		// passed.
		assertEquals(Set.of("Kinden", "Ärzt", "Photograph", "Tich", "essens", "HAus", "seperat"), errors.keySet());
		assertTrue(errors.get("Kinden").containsAll(List.of("Kinder", "Kindes")), errors.toString());
		assertTrue(errors.get("Tich").contains("Tisch"), errors.toString());
		// A lower-cased noun gets its capitalized form as its only suggestion.
		assertEquals(List.of("Essens"), errors.get("essens"));
		assertEquals(List.of("Haus"), errors.get("HAus"));
		assertEquals(List.of("separat"), errors.get("seperat"));

		// Without indexing, the suggestions come from the index already on disk.
		SpellContextOld reused = new SpellContextOld().CreateContextDE(false);
		assertTrue(Errors(reused, "Tich").get("Tich").contains("Tisch"));
		reused.Close();

		// The English context offers no suggestion at all for a German word.
		assertEquals(Map.of("Haus", List.of()), Errors(SpellContextOld.CreateContextEN(), "Haus"));
	}

	@Test
	void StemDumperWritesFormsAndStemLines() {
		SpellContextOld context = new SpellContextOld().CreateContextDE(true);
		// The lists below are read after Close, so they must remain available once the context is
		// closed.
		context.Close();
		List<String> all_lines = context.GetAllLines();
		// The forms list holds every generated form, including both essen and Essen.
		assertTrue(all_lines.containsAll(List.of("Haus", "Hauses", "Hause", "essen", "Essen", "Essens", "Ärzte", "Ärztin")));
		// The bare stem and Photograph are missing from the forms, in line with their being
		// reported as errors above.
		assertFalse(all_lines.contains("Ärzt") || all_lines.contains("Photograph"), all_lines.toString());
		// German order puts "Ärzte" before "Auto"
		assertTrue(all_lines.indexOf("Ärzte") < all_lines.indexOf("Auto"), all_lines.toString());

		List<String> stem_lines = context.GetStemLines();
		// A stem line joins a stem and its endings with backslashes; for example, Haus\es\e
		// matches the forms Haus, Hauses and Hause listed above.
		assertTrue(stem_lines.containsAll(List.of("Haus\\es\\e", "essen", "Essen\\s", "Ärzt\\innen\\in\\e\\NW")), stem_lines.toString());
	}
}
