/*
 * Loads two word sources for the spell checker: an ignore list whose lines may carry
 * backslash-separated suffixes, expanded into every spelled-out form, and a map from misspellings
 * to suggestions read from "word:suggestion,suggestion" lines. AddCapitalizationEntries adds the
 * opposite-case variant of each map key, so it only covers keys loaded before it is called. Both
 * collections grow with each load call, and the getters hand out the live collections.
 */
package de.zenlatro.spell;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.spell.WordHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Klasse zum Laden der Daten für den SpellChecker.
 */
public class SpellcheckerLoader {

	/**
	 * Collecting into a set drops duplicate forms across lines before sorting with the German
	 * comparator.
	 */
	public static List<String> UnStemList(List<String> stem_list) {

		Set<String> unstem_set = new HashSet<String>();

		for (String word : stem_list) {
			unstem_set.addAll(resolveWordForms(word));
		}

		List<String> unstem_list = new LinkedList<>(unstem_set);
		unstem_list.sort(new StringHelper.GermanComparator());
		return unstem_list;
	}

	private Map<String, List<String>> m_misspelled_map = new HashMap<>();
	private Set<String> m_ignored_words = new HashSet<>();

	public void LoadIgnoredWords(String filepath) {
		
		try {
			List<String> words = FileHelper.ReadStringList(filepath);			
			// Files accumulate; a failed read is logged and adds nothing.
			m_ignored_words.addAll(UnStemList(words));
		} catch (Exception e) {
			LogHelper.Error("load ignored words: " + filepath, e);
		}
	}

	

	public void LoadMisspelledWords(String filePath) {

		try {

			List<String> file_list = FileHelper.ReadLines(filePath);

			for (String line : file_list) {

				line = line.trim();

				// A line starting with // is a whole-line comment; a // later in the line cuts off
				// a trailing comment.
				if (line.isEmpty() || line.startsWith("//")) {
					continue;
				}

				int commentIndex = line.indexOf("//");
				if (commentIndex != -1) {
					line = line.substring(0, commentIndex).trim();
				}

				// Splits at the first colon only. Example: "teh: the , tea // x" becomes key "teh"
				// with suggestions " the " and " tea", which stay untrimmed; a later line with the
				// same key replaces the earlier one.
				String[] parts = line.split(":", 2);
				if (parts.length == 2) {
					String misspelledWord = parts[0].trim();
					String[] suggestions = parts[1].split(",");
					m_misspelled_map.put(misspelledWord, Arrays.asList(suggestions));
				} else {
					LogHelper.Log1("Ungültige Zeile ignoriert: " + line);
				}

			}

		} catch (IOException e) {
			// Only read errors are caught here; other exceptions propagate.
			LogHelper.Error("load spellmap: " + filePath,e);
		}
	}

	public void AddCapitalizationEntries() {

		// Iterates over a copy of the keys because entries are added to the map inside the loop.
		Set<String> keys = new HashSet<>(m_misspelled_map.keySet());

		for (String word : keys) {
			List<String> suggestions = m_misspelled_map.get(word);

			// f -> F
			if (isLowerCaseStart(word)) {
				String capitalized = capitalizeFirstLetter(word);
				// Existing entries win, and no variant is added if it is one of its own
				// suggestions: a key "ihr" suggesting "Ihr" gets no "Ihr" entry. Suggestions are
				// copied without recasing.
				if (!m_misspelled_map.containsKey(capitalized) && !suggestions.contains(capitalized)) {
					m_misspelled_map.put(capitalized, new ArrayList<>(suggestions));
				}
			}

			// F -> f
			if (WordHelper.IsCaptialWord(word)) {
				String lowerCase = decapitalizeFirstLetter(word);
				if (!m_misspelled_map.containsKey(lowerCase) && !suggestions.contains(lowerCase)) {
					m_misspelled_map.put(lowerCase, new ArrayList<>(suggestions));
				}
			}
		}
	}

	public Map<String, List<String>> getMisspelledMap() {
		return m_misspelled_map;
	}

	public Set<String> getIgnoredWords() {
		return m_ignored_words;
	}

	private static Set<String> resolveWordForms(String word) {

		Set<String> forms = new HashSet<>();

		// Example: "Haus\es\er" yields Haus, Hauses and Hauser; "geh\e\st\NW" yields gehe and
		// gehst but not geh.
		int first_slash = word.indexOf("\\");
		if (first_slash == -1) {
			forms.add(word); // Kein Backslash, direkt hinzufügen
			return forms;
		}

		// Basisform extrahieren
		String baseword = word.substring(0, first_slash);

		// Suffixe extrahieren
		String last_part = word.substring(first_slash + 1);
		// The regex matches one literal backslash.
		String[] parts = last_part.split("\\\\");

		boolean no_base_word = false;

		for (String part : parts) {
			// NW only suppresses the base form and may appear anywhere among the suffixes.
			if (part.equals("NW")) {
				no_base_word = true; // Spezielles Flag für "NW"
			} else {
				forms.add(baseword + part); // Kombiniere Basis mit Suffix
			}
		}

		// Basisform hinzufügen, wenn kein "NW"
		if (!no_base_word) {
			forms.add(baseword);
		}

		return forms;
	}

	private boolean isLowerCaseStart(String word) {
		return !word.isEmpty() && Character.isLowerCase(word.charAt(0));
	}

	private String capitalizeFirstLetter(String word) {
		if (word.isEmpty()) {
			return word;
		}
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}

	private String decapitalizeFirstLetter(String word) {
		if (word.isEmpty()) {
			return word;
		}
		return Character.toLowerCase(word.charAt(0)) + word.substring(1);
	}

}
