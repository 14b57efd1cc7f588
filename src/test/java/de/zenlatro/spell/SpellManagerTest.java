/*
 * Tests SpellManager inside this JVM, using indexes built by a separate JVM. The work folder is
 * wiped and LaunchIndexer runs once for the class; every test then checks words against those
 * fresh indexes. The German and English tests cover accepted words, typos, casing fixes and fixed
 * suggestion lists. A language code with no enum constant comes back marked unsupported, with no
 * errors.
 */
package de.zenlatro.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.config.local.Config;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.spell.SpellCheck;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpellManagerTest {
	static int s_indexer_exit;
	/**
	 * Created when the class loads, so before LaunchIndexer runs, and closed once in Exit after
	 * all tests.
	 */
	static SpellManager s_manager = new SpellManager();

	// The indexes the checks read are the ones the indexer's own JVM builds here.
	@BeforeAll
	static void LaunchIndexer() throws Exception {
		// Clearing first removes indexes and logs from earlier runs, so the log checked below
		// holds only this run's lines.
		FileHelper.ClearDir(Paths.get(Config.GetLuxWorkDir()));
		// The exit code is stored and asserted in a test, so a failing indexer shows as one failed
		// test rather than a failed setup.
		s_indexer_exit = SpellManager.LaunchIndexer();
	}

	@AfterAll
	static void Exit() {
		s_manager.Exit();
	}

	// A request as the service reads it from JSON, checked by SpellManager; gives the answer as JSON.
	static JsonObject Check(String lang, String... words) {
		// Only m_lang goes through JSON, so Gson's enum mapping decides the language, and fr_FR
		// becomes null. The words are added directly afterwards.
		SpellCheck check = (SpellCheck) GsonHelper.GetGsonObject("{\"m_lang\":\"" + lang + "\"}", SpellCheck.class);
		check.GetWordList().addAll(List.of(words));
		return JsonParser.parseString(GsonHelper.GetGsonString(s_manager.GetSpellCheck(check))).getAsJsonObject();
	}

	static Map<String, List<String>> Errors(JsonObject answer) {
		// A fresh Gson with a TypeToken keeps the generic map type, so each value comes back as a
		// list of strings.
		return new Gson().fromJson(answer.get("m_error_map"), new TypeToken<Map<String, List<String>>>() {}.getType());
	}

	@Test
	void LaunchIndexerBuildsBothIndexesInItsOwnJvm() throws Exception {
		assertEquals(0, s_indexer_exit);
		String log = Files.readString(Paths.get(Config.GetLuxWorkDir(), "log/spell_service.log"));
		// Both language lines and the closing line must appear, which shows the child ran to its
		// end and did more than exit with 0.
		assertTrue(log.contains("index context de finished") && log.contains("index context en finished"), log);
		assertTrue(log.contains("<- finished SpellManager"), log);
	}

	@Test
	void GermanCheck() {
		Map<String, List<String>> errors = Errors(Check("de_DE", "Haus", "Straße", "iPhone", "NASA", "Zenlatro", "APIs",
				"Ärztin", "Lehrerinnen", "Masse", "Maße", "Hasu", "haus", "HAus", "NASa", "seperat", "Standart", "daß", "Ärzt", "Strasse"));
		// Comparing the whole key set also proves that every other word passed.
		assertEquals(Set.of("Hasu", "haus", "HAus", "NASa", "seperat", "Standart", "daß", "Ärzt", "Strasse"), errors.keySet());
		assertTrue(errors.get("Hasu").contains("Haus"), errors.toString());
		assertEquals(List.of("Haus"), errors.get("haus"));
		assertEquals(List.of("Haus"), errors.get("HAus"));
		assertEquals(List.of("NASA"), errors.get("NASa"));
		assertEquals(List.of("separat"), errors.get("seperat"));
		// Compared as a whole list, so both the suggestions and their order are fixed.
		assertEquals(List.of("Standard", "Standarte"), errors.get("Standart"));
		// on the remove list; the custom stem "Ärzt\...\NW" gives no form "Ärzt"
		assertTrue(errors.get("daß").contains("dass"), errors.toString());
		assertTrue(errors.get("Ärzt").contains("Ärzte"), errors.toString());
		// only an indexed spelling of a shared key passes; "Masse" and "Maße" both are
		assertTrue(errors.get("Strasse").contains("Straße"), errors.toString());
	}

	@Test
	void EnglishCheck() {
		Map<String, List<String>> errors = Errors(Check("en_GB", "house", "London", "JSON", "APIs", "teachers", "analyses",
				"hosue", "london", "LONdon", "recieve", "color", "analys"));
		assertEquals(Set.of("hosue", "london", "LONdon", "recieve", "color", "analys"), errors.keySet());
		assertTrue(errors.get("hosue").contains("house"), errors.toString());
		// A wrongly cased name gets the name itself as its only suggestion, whether it is all
		// lower case or mixed case.
		assertEquals(List.of("London"), errors.get("london"));
		assertEquals(List.of("London"), errors.get("LONdon"));
		assertEquals(List.of("receive"), errors.get("recieve"));
		assertTrue(errors.get("color").contains("colour"), errors.toString());
		assertTrue(errors.get("analys").contains("analyse"), errors.toString());
	}

	@Test
	void OtherLanguageIsMarkedUnsupportedAndNotChecked() {
		JsonObject answer = Check("fr_FR", "maison", "Hasu");
		// The answer carries unsupported, not the fr_FR of the request, because Gson writes the
		// enum constant's name.
		assertEquals("unsupported", answer.get("m_lang").getAsString());
		// No word is checked, not even the typo Hasu.
		assertEquals(Map.of(), Errors(answer));
	}
}
