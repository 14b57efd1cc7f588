/*
 * One object carries both the request and its answer: the caller fills the word list, and the
 * checker adds the errors. Gson maps the private fields by name, which is why the JSON keys are
 * m_lang, m_word_list and m_error_map.
 */
package de.zenlatro.core.spell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A spell-check request and its answer, sent as JSON: the language, the words to check, and each
 * word found wrong with its suggestions. A language Gson cannot map arrives as null.
 */
public class SpellCheck {

	public enum Lang {
		de_DE, en_GB, unsupported;

		// Names the language's index folder.
		public String GetLangText() {
			return name();
		}
	}

	/**
	 * Stays null until SetLang or the JSON sets it; while it is null, both IsDE and IsEN are
	 * false.
	 */
	private Lang m_lang = null;
	private List<String> m_word_list = new ArrayList<>();
	/**
	 * Keeps the errors in insertion order, and the JSON follows that order. A word added twice
	 * keeps its first position but takes the later suggestions.
	 */
	private Map<String, List<String>> m_error_map = new LinkedHashMap<>();

	public List<String> GetWordList() {
		return m_word_list;
	}

	public void AddError(String word, List<String> suggestions) {
		m_error_map.put(word, suggestions);
	}

	public void AddErrorMap(Map<String, List<String>> error_map) {
		m_error_map.putAll(error_map);
	}

	public boolean IsDE() {
		return m_lang == Lang.de_DE;
	}

	public boolean IsEN() {
		return m_lang == Lang.en_GB;
	}

	public SpellCheck SetLang(Lang lang) {
		m_lang = lang;
		return this;
	}
}
