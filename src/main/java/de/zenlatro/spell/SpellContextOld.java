/*
 * Checks German spelling against stems read from classpath lists, where each line holds a stem
 * followed by backslash suffix macros. CreateContextDE reads the full list, deletes listed stems,
 * adds custom stems, optionally rebuilds a Lucene index of word lines under the temp directory,
 * then loads known misspellings and ignored words. GetSpellCheck filters words through a
 * clean-word cache, the ignore list and the misspelling map. It then tests the rest against the
 * stem map and attaches fuzzy index suggestions to failures. CreateContextDE must run first,
 * because it sets the language that the index path depends on and opens the directory that
 * suggestions read from.
 */
package de.zenlatro.spell;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import de.zenlatro.config.file.CloseHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.spell.CapitalizationFixer;
import de.zenlatro.core.spell.SpellCheck;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.MMapDirectory;

public class SpellContextOld
{
	// Index-Felder: Wörter mit großem bzw. kleinem Anfangsbuchstaben
	public static final String TERM_LOWER = "termLower";
	public static final String TERM_UPPER = "termUpper";

	/**
	 * Bit flags for suffix macros, one bit per suffix; NW marks that the bare stem is not itself a
	 * valid word. IN is bit 7 and INNEN is bit 9.
	 */
	public static final class Flex
	{
		public static final int EN = 1 << 0;
		public static final int ER = 1 << 1;
		public static final int EM = 1 << 2;
		public static final int ES = 1 << 3;
		public static final int E = 1 << 4;
		public static final int N = 1 << 5;
		public static final int S = 1 << 6;
		public static final int IN = 1 << 7;
		public static final int INNEN = 1 << 9;
		public static final int NW = 1 << 10;

		private Flex()
		{
		} // do not instantiate

		/**
		 * Matches the macro name without its backslash; anything unknown maps to 0, which
		 * allowsSuffix treats as "not allowed". Example: "innen" gives 512.
		 */
		public static int flagFor(String sfx)
		{
			return switch (sfx)
			{
				case "innen" -> INNEN;
				case "in" -> IN;
				case "en" -> EN;
				case "er" -> ER;
				case "em" -> EM;
				case "es" -> ES;
				case "e" -> E;
				case "n" -> N;
				case "s" -> S;
				case "NW" -> NW;

				default -> 0;
			};
		}

		public static int add(int mask, int flag)
		{
			return mask | flag;
		}

		public static boolean has(int mask, int flag)
		{
			return (mask & flag) != 0;
		}

		/**
		 * At each backslash the candidates are tried in ORDER, where longer tokens come before
		 * their prefixes, so "\innen" sets INNEN rather than IN. Example: "Lehrer\in\innen" sets
		 * IN at the first backslash and INNEN at the second, giving 128 | 512 = 640. Text after a
		 * backslash that matches no token adds nothing.
		 */
		public static int parseMacros(String stemLine)
		{
			int mask = 0;
			final String[] ORDER = {"innen", "NW", "in", "en", "er", "em", "es", "e", "n", "s"};

			for (int i = 0; i < stemLine.length(); i++)
			{
				if (stemLine.charAt(i) == '\\')
				{
					int j = i + 1;
					boolean matched = false;
					for (String sfx : ORDER)
					{
						final int len = sfx.length();
						if (j + len <= stemLine.length() && stemLine.regionMatches(j, sfx, 0, len))
						{
							mask |= flagFor(sfx);
							// After the loop's i++, scanning resumes on the first character after
							// the token.
							i = j + len - 1; // skip over the token
							matched = true;
							break;
						}
					}
				}
			}

			return mask;
		}

		/**
		 * Writes the macros back in a fixed order; NW has no branch here, so it is not emitted.
		 */
		public static String toMacroString(int mask)
		{
			StringBuilder sb = new StringBuilder();

			if (has(mask, INNEN))
				sb.append("\\innen");
			if (has(mask, IN))
				sb.append("\\in");
			if (has(mask, EN))
				sb.append("\\en");
			if (has(mask, ER))
				sb.append("\\er");
			if (has(mask, EM))
				sb.append("\\em");
			if (has(mask, ES))
				sb.append("\\es");
			if (has(mask, E))
				sb.append("\\e");
			if (has(mask, N))
				sb.append("\\n");
			if (has(mask, S))
				sb.append("\\s");
			return sb.toString(); // e.g., "\\en\\er\\e"
		}

		/**
		 * The bare word comes first unless NW is set, then the suffixed forms follow in this fixed
		 * order. Example: "lehrer" with IN|INNEN gives ["lehrer", "lehrerinnen", "lehrerin"].
		 */
		public static List<String> toWordList(String word, int mask)
		{
			List<String> words = new ArrayList<>();
			if (! has(mask, NW))
			{
				words.add(word);
			}
			if (has(mask, INNEN))
			{
				words.add(word + "innen");
			}
			if (has(mask, IN))
			{
				words.add(word + "in");
			}
			if (has(mask, EN))
			{
				words.add(word + "en");
			}
			if (has(mask, ER))
			{
				words.add(word + "er");
			}
			if (has(mask, EM))
			{
				words.add(word + "em");
			}
			if (has(mask, ES))
			{
				words.add(word + "es");
			}
			if (has(mask, E))
			{
				words.add(word + "e");
			}
			if (has(mask, N))
			{
				words.add(word + "n");
			}
			if (has(mask, S))
			{
				words.add(word + "s");
			}
			return words;
		}

		public static boolean IsNoStammword(int mask)
		{
			return has(mask, NW);
		}

		public static boolean IsStammword(int mask)
		{
			return ! has(mask, NW);
		}
	}

	/**
	 * Overlapping endings are ordered longest first ("innen" before "in", "en" before "n"), so a
	 * first-match loop over this array picks the longest suffix.
	 */
	public static final String[] SUFFIXES = {"innen", "in", "en", "er", "em", "es", "e", "n", "s"};

	/**
	 * One lowercase stem whose uppercase-initial and lowercase-initial dictionary lines keep
	 * separate macro masks, so one stem can carry both a capitalized and a lowercase word family.
	 */
	public static final class Entry
	{
		private final String stemLower;
		// bit0 = Lowercase-Form vorhanden, bit1 = Uppercase-Form vorhanden
		private byte caseFlags;
		// Bitmasken der gesetzten KZ-Macros im Lowercase und Uppercase
		private int flexLower;
		private int flexUpper;

		private static final byte LOWER = 1;
		private static final byte UPPER = 2;

		// Entfernt das erste passende Suffix
		public static String getStammWord(String word)
		{
			// Only the first matching suffix is stripped: "Lehrerinnen" gives "lehrer", and "in"
			// gives the empty string.
			String low = word.toLowerCase(Locale.GERMAN);
			for (String sfx : SUFFIXES)
			{
				if (low.endsWith(sfx))
				{
					return low.substring(0, low.length() - sfx.length());
				}
			}
			return low;
		}

		public static String getSuffix(String word)
		{
			String low = word.toLowerCase(Locale.GERMAN);
			for (String sfx : SUFFIXES)
			{
				if (low.endsWith(sfx))
				{
					return sfx;
				}
			}
			return "";
		}


		// aus .dic-Zeile erzeugt
		public Entry(String stemLine)
		{
			// Stammform (alles vor dem ersten Backslash)
			int bs = stemLine.indexOf('\\');
			// A line without a backslash is all stem with no macros; it still registers its case,
			// and with mask 0 allowsBase accepts the bare form.
			String stem = (bs >= 0) ? stemLine.substring(0, bs) : stemLine;

			stemLower = stem.toLowerCase(Locale.GERMAN);

			// Erster Buchstabe groß => UPPER, sonst LOWER
			boolean isUpper = ! stem.isEmpty() && Character.isUpperCase(stem.codePointAt(0));

			// KZ-Macros aus der ganzen Zeile ziehen (e.g. \en \er \innen …)
			int macros = Flex.parseMacros(stemLine);

			// The case of the line's first letter decides which mask receives the macros, so a
			// capitalized line never changes the lowercase rules.
			if (isUpper)
			{
				caseFlags |= UPPER;
				flexUpper = Flex.add(flexUpper, macros);
			}
			else
			{
				caseFlags |= LOWER;
				flexLower = Flex.add(flexLower, macros);
			}
		}

		// Mehrfache Vorkommen desselben Stamms vereinigen
		public void mergeStemLine(String stemLine)
		{
			// Stammform (alles vor dem ersten Backslash)
			int bs = stemLine.indexOf('\\');
			// Parses like the constructor but leaves stemLower alone; the caller must pass a line
			// with the same lowercase stem. Masks are only ORed, so once any line of a case
			// carries NW, the bare form of that case stays rejected.
			String stem = (bs >= 0) ? stemLine.substring(0, bs) : stemLine;

			boolean isUpper = ! stem.isEmpty() && Character.isUpperCase(stem.codePointAt(0));
			int macros = Flex.parseMacros(stemLine);

			if (isUpper)
			{
				caseFlags |= UPPER;
				flexUpper = Flex.add(flexUpper, macros);
			}
			else
			{
				caseFlags |= LOWER;
				flexLower = Flex.add(flexLower, macros);
			}
		}

		public String GetStammword()
		{
			return stemLower;
		}


		public String macrosLower()
		{
			return Flex.toMacroString(flexLower);
		}

		public String macrosUpper()
		{
			return Flex.toMacroString(flexUpper);
		}

		// „gibt es bei diesem Wort wenigstens eine lower/UPPER-Form?“
		public boolean hasLower()
		{
			return (caseFlags & LOWER) != 0;
		}

		public boolean hasUpper()
		{
			return (caseFlags & UPPER) != 0;
		}

		// Hilfsfunktionen für Suffixprüfung
		public boolean allowsSuffixLower(String sfx)
		{
			return Flex.has(flexLower, Flex.flagFor(sfx));
		}

		public boolean allowsSuffixUpper(String sfx)
		{
			return Flex.has(flexUpper, Flex.flagFor(sfx));
		}


		public boolean checkWord(String word)
		{
			return checkWord(word, false);
		}

		/**
		 * Needs a dictionary line of the input's case and no NW in that case's mask. Example: from
		 * "Lehrer\in", allowsBase(true) is true and allowsBase(false) is false.
		 */
		public boolean allowsBase(boolean uppercaseInput)
		{
			if (uppercaseInput)
			{
				return hasUpper() && Flex.IsStammword(flexUpper);
			}
			else
			{
				return hasLower() && Flex.IsStammword(flexLower);
			}
		}

		public boolean allowsSuffix(String sfx, boolean uppercaseInput)
		{
			int flag = Flex.flagFor(sfx);
			if (flag == 0)
			{
				return false;
			}
			if (uppercaseInput)
			{
				return allowsSuffixUpper(sfx);
			}
			else
			{
				return allowsSuffixLower(sfx);
			}
		}


		// mit explizitem „SatzAnfangs“-Flag: am Satzanfang ist ein großer Anfangsbuchstabe immer erlaubt
		public boolean checkWord(String word, boolean atSentenceStart)
		{
			// The word's stem is never compared with stemLower, so the caller must pick the
			// matching entry. Only the first suffix from getSuffix is examined. At sentence start
			// a capital letter also passes on the lowercase mask.
			String stamm = word.toLowerCase(Locale.GERMAN);
			boolean upper = ! word.isEmpty() && Character.isUpperCase(word.codePointAt(0));

			String sfx = getSuffix(word);
			if (sfx.isEmpty())
			{
				// Basis-Schreibform muss gültig sein
				if (upper)
				{
					return atSentenceStart || hasUpper();
				}
				else
				{
					return hasLower();
				}
			}
			else
			{
				if (upper && ! atSentenceStart)
				{
					// innerhalb des Satzes nur UPPER-Suffix zulässig
					return allowsSuffixUpper(sfx);
				}
				return allowsSuffixLower(sfx) || (upper && atSentenceStart && allowsSuffixUpper(sfx));
			}
		}

		public int getFlexLowerMask()
		{
			return flexLower;
		}

		public int getFlexUpperMask()
		{
			return flexUpper;
		}

	}

	/**
	 * Words found clean by GetSpellCheck; at most 10,000 entries, each dropped 30 minutes after
	 * writing, after which the word is checked again.
	 */
	private final Cache<String, Boolean> m_clean_cache = Caffeine.newBuilder()
			.maximumSize(10_000)
			.expireAfterWrite(30, TimeUnit.MINUTES)
			.build();
	/**
	 * Misspelling to suggestion list; loaded from the spell map and extended with every check's
	 * error map, so later checks report those words without a lookup.
	 */
	private Map<String, List<String>> m_misspelled_map = new HashMap<>();
	/**
	 * Words skipped by GetSpellCheck, including every suggestion value from the spell map.
	 */
	private List<String> m_ignore_list = new ArrayList<>();
	/**
	 * Lowercase stem to Entry, filled by ReadStemList.
	 */
	private HashMap<String, Entry> m_known_words_de = new HashMap<>();

	private MMapDirectory m_dir = null;
	/**
	 * Set by CreateContextDE; the instance GetMPath reads it, so it must be set before any index
	 * path is built.
	 */
	private SpellCheck.Lang m_lang = null;

	/**
	 * Runs on this instance and adds to whatever the maps already hold. Any exception is logged
	 * and turned into a null return, so callers must check for null.
	 */
	public SpellContextOld CreateContextDE(boolean index)
	{
		LogHelper.Log("create context de");
		try
		{
			m_lang = SpellCheck.Lang.de_DE;
			Files.createDirectories(GetMPath());
			List<String> stem_de_list = FileHelper.ReadStringList("classpath:de/zenlatro/spell/de_full_stem.txt");
			List<String> delete_list = FileHelper.ReadStringList("classpath:de/zenlatro/spell/de_remove_stem.txt");
			List<String> custom_stem_de_list = FileHelper.ReadStringList("classpath:de/zenlatro/spell/de_custom_stem.txt");

			ReadStemList(stem_de_list);
			// Removal runs between the two reads, so a stem deleted from the full list can come
			// back through the custom list.
			RemoveStemList(delete_list);
			ReadStemList(custom_stem_de_list);
			OpenIndexer();
			if (index)
			{
				// Rebuilding clears the index folder, reopens the directory, and writes a fresh
				// index; without the flag the index already on disk is used as is.
				FileHelper.ClearDir(GetMPath());
				OpenIndexer();
				IndexStemList();
			}
			else
			{
				OpenIndexer();
			}
			ReadLocalSpellWords(SpellCheck.Lang.de_DE);
			LogHelper.Log("create context de finished");
			return this;
		}
		catch (Exception e)
		{
			LogHelper.Error("create context de", e);
			return null;
		}
	}

	/**
	 * The previous directory (null on the first call) goes to CloseHelper.Close before it is
	 * replaced.
	 */
	private void OpenIndexer() throws IOException
	{
		Path path = GetMPath();
		Files.createDirectories(path);
		CloseHelper.Close(m_dir);
		m_dir = new MMapDirectory(path);
	}

	private Path GetMPath()
	{
		return GetMPath(m_lang);
	}

	public static Path GetMPath(SpellCheck.Lang lang)
	{
		return Paths.get(Config.GetTempDir(), "index_" + lang.GetLangText());
	}

	private void IndexStemList() throws IOException
	{
		LogHelper.Log("create index at " + GetMPath().toString());
		// über alle gelernten Stammwörter iterieren
		List<String> all_lines = GetAllLines();
		IndexAllLines(all_lines);
		LogHelper.Log("create index finished");
	}

	List<String> GetStemLines()
	{
		return StemDumper.toStemLines(m_known_words_de, true);
	}

	List<String> GetAllLines()
	{
		return StemDumper.toAllLines(m_known_words_de);
	}

	/**
	 * Writes one document per line, holding the lowercased word in TERM_UPPER or TERM_LOWER by its
	 * first letter. KeywordAnalyzer and StringField keep each word as a single term, so FuzzyQuery
	 * compares whole words. CREATE mode replaces any existing index; IOException is rethrown
	 * unchecked.
	 */
	private void IndexAllLines(List<String> unstemList) throws IOException
	{
		assert m_dir != null : "Index not open";

		IndexWriterConfig cfg = new IndexWriterConfig(new KeywordAnalyzer());
		cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

		try (IndexWriter w = new IndexWriter(m_dir, cfg))
		{
			for (String word : unstemList)
			{
				boolean hasUpper = !word.isEmpty() && Character.isUpperCase(word.codePointAt(0));
				Document d = new Document();
				if (hasUpper)
				{
					d.add(new StringField(TERM_UPPER, word.toLowerCase(Locale.GERMAN), Field.Store.YES));
				}
				else
				{
					d.add(new StringField(TERM_LOWER, word.toLowerCase(Locale.GERMAN), Field.Store.YES));
				}
				w.addDocument(d);
			}

			w.commit();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}


	// STEM-Lines lesen
	void ReadStemList(List<String> stem_list)
	{
		// Blank lines are skipped. The first line of a stem creates its entry; later lines with
		// the same lowercase stem are merged into it, and their new Entry is discarded.
		for (String stem_line : stem_list)
		{
			if (StringHelper.IsBlank(stem_line))
			{
				continue;
			}

			Entry entry = new Entry(stem_line);
			String key = entry.GetStammword();
			m_known_words_de.merge(key, entry, (oldE, newE) ->
			{
				oldE.mergeStemLine(stem_line);
				return oldE;
			});
		}

		Map<String, Long> unigrams = new HashMap<>();
		for (String stem : m_known_words_de.keySet())
		{
			unigrams.put(stem, 1L);
		}
	}

	private void RemoveStemList(List<String> remove_list)
	{
		// Each line is used as a map key exactly as read, with no lowercasing or macro parsing, so
		// it only matches a lowercase bare stem.
		for (String stem_line : remove_list)
		{
			if (StringHelper.IsBlank(stem_line))
			{
				continue;
			}

			m_known_words_de.remove(stem_line);
		}
	}

	private void ReadLocalSpellWords(SpellCheck.Lang lang)
	{
		// Suggestions join the ignore list, so corrected forms are not flagged themselves.
		m_misspelled_map.putAll(GetSpellMap(lang));
		m_ignore_list.addAll(GetIgnoreList(lang));

		for (String word : m_misspelled_map.keySet())
		{
			List<String> suggestions = m_misspelled_map.get(word);
			m_ignore_list.addAll(suggestions);
		}
	}

	/**
	 * Only de_DE and en_GB load a file; any other language loads nothing before the set is
	 * returned.
	 */
	private static Set<String> GetIgnoreList(SpellCheck.Lang lang)
	{
		SpellcheckerLoader loader = new SpellcheckerLoader();
		if (lang == SpellCheck.Lang.de_DE)
		{
			loader.LoadIgnoredWords("classpath:de/zenlatro/spell/de_ignore.txt");
		}
		else if (lang == SpellCheck.Lang.en_GB)
		{
			loader.LoadIgnoredWords("classpath:de/zenlatro/spell/en_ignore.txt");
		}
		return loader.getIgnoredWords();
	}

	private static Map<String, ? extends List<String>> GetSpellMap(SpellCheck.Lang lang)
	{
		SpellcheckerLoader loader = new SpellcheckerLoader();
		if (lang == SpellCheck.Lang.de_DE)
		{
			loader.LoadMisspelledWords("classpath:de/zenlatro/spell/de_spellmap.txt");
		}
		else if (lang == SpellCheck.Lang.en_GB)
		{
			loader.LoadMisspelledWords("classpath:de/zenlatro/spell/en_spellmap.txt");
		}
		return loader.getMisspelledMap();
	}


	/**
	 * Sets no language, stems or index directory.
	 */
	public static SpellContextOld CreateContextEN()
	{
		return new SpellContextOld();
	}

	private static SpellContextOld CreateSpellContext() throws Exception
	{
		return new SpellContextOld();
	}

	record Analysis(String orig, String lower, boolean upper, boolean atStart, String suffix, String baseLower)
	{
	}

	/**
	 * Unlike getSuffix, a word without a suffix yields null for both suffix and base. Example:
	 * "Häuser" gives lower "häuser", suffix "er", base "häus".
	 */
	static Analysis analyze(String word, boolean atSentenceStart)
	{
		String lower = word.toLowerCase(Locale.GERMAN);
		boolean upper = !word.isEmpty() && Character.isUpperCase(word.codePointAt(0));
		String sfx = null;
		for (String suf : SUFFIXES)
		{
			if (lower.endsWith(suf))
			{
				sfx = suf;
				break;
			}
		}
		String base = (sfx == null) ? null : lower.substring(0, lower.length() - sfx.length());
		return new Analysis(word, lower, upper, atSentenceStart, sfx, base);
	}

	List<String> GetSuggestions(String word)
	{
		// Runs before the try block, so an empty word throws to the caller instead of returning an
		// empty list.
		boolean isUpper = Character.isUpperCase(word.codePointAt(0));
		String wordLower = word.toLowerCase(Locale.GERMAN);
		String field = isUpper ? TERM_UPPER : TERM_LOWER;

		// fuzzy (ed ≤ 2), die ersten 2 Zeichen müssen übereinstimmen
		try (DirectoryReader r = DirectoryReader.open(m_dir))
		{
			IndexSearcher s = new IndexSearcher(r);
			// Allows up to two edits, with the first two characters fixed. Only the field of the
			// input's case is searched, so a lowercase word is only matched against lowercase
			// dictionary lines. Of 32 hits, at most 8 are kept before duplicates are removed.
			Query q = new FuzzyQuery(new Term(field, wordLower), 2, 2);
			// term, maxEdits, prefixLength
			TopDocs td = s.search(q, 32);
			List<String> sugs = new ArrayList<>();
			for (ScoreDoc sd : td.scoreDocs)
			{
				Document doc = s.doc(sd.doc);
				String cand = doc.get(field);
				sugs.add(mapCase(word, cand));
				if (sugs.size() >= 8)
				{
					break;
				}
			}
			return ListHelper.RemoveDoppelte(sugs);
		}
		catch (Exception e)
		{
			LogHelper.Error("GetSuggestions", e);
			return new ArrayList<>();
		}
	}

	// -----------------------------------------------------------
	// case mapping
	// -----------------------------------------------------------
	private static String mapCase(String orig, String suggestionLower)
	{
		// An all-caps input, or an empty one, gives an all-caps suggestion: "HAUSS" with "haus"
		// gives "HAUS". A capitalized input gives "Haus"; anything else stays lowercase.
		if (orig.equals(orig.toUpperCase(Locale.GERMAN)))
		{
			return suggestionLower.toUpperCase(Locale.GERMAN);
		}
		if (!orig.isEmpty() && Character.isUpperCase(orig.codePointAt(0)))
		{
			return capitalizeFirst(suggestionLower);
		}
		return suggestionLower;
	}

	private static String mapCaseToLower(String orig, String lower)
	{
		return lower;
	}

	// mach erstes Zeichen UpperCase
	private static String capitalizeFirst(String lower)
	{
		if (lower == null || lower.isEmpty())
		{
			return lower;
		}
		// Works on code points, so a first letter outside the BMP is uppercased as a whole.
		int cp = lower.codePointAt(0);
		int up = Character.toUpperCase(cp);
		return new StringBuilder().appendCodePoint(up).append(lower.substring(Character.charCount(cp))).toString();
	}

	private static List<String> dedup(List<String> in)
	{
		// Keeps the first occurrence of each string in its original order.
		LinkedHashSet<String> set = new LinkedHashSet<>(in);
		return new ArrayList<>(set);
	}

	boolean IsCorrectSpell(String word)
	{
		return isCorrectSpell(word);
	}

	// Morphologische Prüfung(inkl.Flexionen)
	boolean isCorrectSpell(String word)
	{
		// First the whole lowercased word is tried as a stem, then every suffix it ends with, not
		// just the first. There is no sentence-start exception, so the first letter must match a
		// dictionary line's case. Example: "Lehrerinnen" has no direct entry; "innen" leaves
		// "lehrer", whose uppercase mask holds INNEN, so it passes.
		String low = word.toLowerCase(Locale.GERMAN);
		boolean upper = !word.isEmpty() && Character.isUpperCase(word.codePointAt(0));

		// 1) exaktes Vollwort als Basis (manche .dic enthalten Vollformen)
		Entry direct = m_known_words_de.get(low);
		if (direct != null && direct.allowsBase(upper))
		{
			return true;
		}

		// 2) versuche jede Suffixendung exakt zu matchen (kein Mindestrest)
		for (String sfx : SUFFIXES)
		{
			if (low.endsWith(sfx))
			{
				String stem = low.substring(0, low.length() - sfx.length());
				Entry e = m_known_words_de.get(stem);
				if (e != null && e.allowsSuffix(sfx, upper))
				{
					return true;
				}
			}
		}
		return false;
	}

	public void Close()
	{
		CloseHelper.Close(m_dir);
	}


	public synchronized SpellCheck GetSpellCheck(SpellCheck check)
	{
		// Works on a copy; synchronization guards the cache and misspelling map, which every call
		// updates.
		List<String> word_list = new LinkedList<>(check.GetWordList());

		// # get from cache CLEAN words
		word_list.removeAll(GetCachedList());
		word_list.removeAll(GetIgnoreList());

		// # known errors from the local spell map
		List<String> error_word_list = new LinkedList<>(m_misspelled_map.keySet());
		for (String word : error_word_list)
		{
			if (word_list.contains(word))
			{
				// remove(Object) drops only the first occurrence, so a repeated word is still
				// checked later.
				word_list.remove(word);
				List<String> suggestions = m_misspelled_map.get(word);
				check.AddError(word, suggestions);
			}
		}
		Map<String, List<String>> error_map = new LinkedHashMap<>();
		for (String word : word_list)
		{
			LogHelper.Log1("check word: " + word);
			try
			{
				// If the fixed form fails, the first-letter flip of the original is tried and
				// becomes the only suggestion when it passes. Otherwise fuzzy suggestions for the
				// fixed form are used. Example: if "haus" fails but "Haus" passes, the error is
				// "haus" → ["Haus"], assuming the fixer leaves the word unchanged.
				String fix_word = CapitalizationFixer.fixCapitalization(word);
				boolean correct_spelled = IsCorrectSpell(fix_word);
				if (!correct_spelled)
				{
					String change_caps_word = ChangeCaps(word);
					if (IsCorrectSpell(change_caps_word))
					{
						error_map.put(word, List.of(change_caps_word));
					}
					else
					{
						List<String> suggestions = GetSuggestions(fix_word);
						error_map.put(word, suggestions);
					}
				}
				else
				{
					// Suggest the fixed capitalization if different
					if (!fix_word.equals(word))
					{
						error_map.put(word, List.of(fix_word));
					}
				}
			}
			catch (Exception e)
			{
				// A word that throws is only logged; it does not enter the error map, so it is
				// cached as clean below.
				LogHelper.LogError("error check word: " + word + " - " + e.getLocalizedMessage());
			}
		}
		// Every remaining word is cached as clean, and this run's errors join the misspelling map
		// so the next call reports them directly.
		word_list.removeAll(error_map.keySet());
		for (String word : word_list)
		{
			m_clean_cache.put(word, Boolean.TRUE);
		}

		m_misspelled_map.putAll(error_map);
		check.AddErrorMap(error_map);
		return check;
	}

	// Groß-/Kleinschreibung des ersten Zeichens umkehren
	private String ChangeCaps(String word)
	{
		// Works on the first char, not the first code point; null or blank input comes back
		// unchanged.
		if ((word == null) || (word.isBlank()))
		{
			return word;
		}

		char firstChar = word.charAt(0);
		String restOfWord = word.substring(1);

		if (Character.isUpperCase(firstChar))
		{
			return Character.toLowerCase(firstChar) + restOfWord;
		}
		else
		{
			return Character.toUpperCase(firstChar) + restOfWord;
		}
	}

	private List<String> GetIgnoreList()
	{
		return m_ignore_list;
	}

	private List<String> GetCachedList()
	{
		// Copies the cache's current keys into a new list for removeAll.
		return m_clean_cache.asMap().keySet().stream().collect(Collectors.toList());
	}

	public void ClearCache()
	{
		// Clears only the clean-word cache; misspellings learned by earlier checks stay in the
		// map.
		m_clean_cache.invalidateAll();
	}
}
