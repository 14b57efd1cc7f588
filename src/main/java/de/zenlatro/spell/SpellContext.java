/*
 * Builds and queries a per-language Lucene index of known words, to check spelling and to propose
 * corrections. On the indexing path (IndexContextDE/EN), bundled noun lists and custom word lists
 * are merged into m_known_words. Each entry is expanded into its cased spellings, and one document
 * per spelling is written under a directory derived from the work dir and the language. On the
 * checking path (CreateContextDE/EN), that directory is opened for reading and the fixed
 * misspelling map and ignore list are loaded. GetSpellCheck then drops cached, ignored and already
 * known misspelled words before asking the index about the rest. A language must be indexed before
 * its context is created, otherwise opening the reader fails and CreateContext returns null.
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
import de.zenlatro.core.spell.SpellCheck.Lang;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.util.BytesRef;

public class SpellContext
{
    /**
     * TERM_ORIGIN stores the exact spelling for retrieval. The other three fields hold only the
     * normalized key, and each document fills exactly one of them, chosen by the word's case
     * shape.
     */
    public static final String TERM_LOWER = "termLower";
    public static final String TERM_UPPER = "termUpper";
    public static final String TERM_ORIGIN = "termOrigin";
    public static final String TERM_MIXED = "termMixed";

    /**
     * Bit flags stored per lowercase key in m_known_words: 1 means a capitalized spelling was
     * seen, 2 a lowercase one, 3 both, and 0 marks a mixed-case word kept verbatim.
     */
    public static final byte KEY_UPPER = 1;
    public static final byte KEY_LOWER = 2;

    boolean isZero(Byte bite)
    {
        return bite == null || bite == 0;
    }

    boolean isUpper(Byte bite)
    {
        return (bite & KEY_UPPER) != 0;
    }

    boolean isLower(Byte bite)
    {
        return (bite & KEY_LOWER) != 0;
    }

    boolean isBoth(Byte bite)
    {
        // True only when both bits are set: 3 & 3 gives 3, while a flag of 1 or 2 yields a value
        // below 3.
        return (bite & (KEY_LOWER | KEY_UPPER)) == 3;
    }

    Byte getCase(String word)
    {
        boolean upper = IsUpper(word);
        return getCase(upper);
    }

    Byte getCase(boolean upper)
    {
        return upper ? KEY_UPPER : KEY_LOWER;
    }

    /**
     * A null operand yields the other one; otherwise the flags are ORed, so merging 1 with 2 gives
     * 3. SetNomenList uses this as its map merge function.
     */
    Byte mergeCase(Byte bite1, Byte bite2)
    {
        if (bite1 == null)
            return bite2;
        if (bite2 == null)
            return bite1;
        return (byte) (bite1 | bite2);
    }

    /**
     * Starts at index 1 so that a capitalized first letter alone does not count: "McDonald" is
     * mixed, "Haus" is not, and single characters never are.
     */
    private boolean IsMixedCAP(String word)
    {
        if (word == null || word.length() < 2)
            return false;
        for (int i = 1; i < word.length(); i++) // Ab Index 1 prüfen!
        {
            if (Character.isUpperCase(word.charAt(i)))
                return true;
        }
        return false;
    }


    /**
     * Words that passed a check. Holds at most 10,000 entries, each expiring 30 minutes after it
     * was written. GetSpellCheck removes these words before doing any lookup.
     */
    private final Cache<String, Boolean> m_clean_cache = Caffeine.newBuilder()
            .maximumSize(10_000)
            .expireAfterWrite(30, TimeUnit.MINUTES)
            .build();

    /**
     * Seeded from the bundled spell map and extended with every error GetSpellCheck finds. A word
     * flagged once is therefore answered from this map on later calls without an index query.
     */
    private Map<String, List<String>> m_misspelled_map = new HashMap<>();

    /**
     * Words skipped by GetSpellCheck, including every suggestion from the loaded spell map.
     */
    private List<String> m_ignore_list = new ArrayList<>();

    /**
     * Maps a lowercase key, or a mixed-case word verbatim, to its case flags. Filled only on the
     * indexing path.
     */
    private HashMap<String, Byte> m_known_words = new HashMap<>();

    /**
     * m_dir is set by both OpenIndexer and OpenDirReader, but m_reader and m_searcher only by
     * OpenDirReader, so isCorrectSpellLucene needs a context built by CreateContext.
     */
    private MMapDirectory m_dir = null;
    private DirectoryReader m_reader;
    private IndexSearcher m_searcher;
    private Lang m_lang = null;

    /**
     * m_lang must be set first because GetMPath and toLowerCase read it. The directory is cleared
     * and the index rebuilt from scratch. Any failure is logged and yields null instead of this.
     */
    public SpellContext IndexContextDE()
    {
        LogHelper.Log("index context de");
        try
        {
            m_lang = Lang.de_DE;
            Files.createDirectories(GetMPath());
            Set<String> nomen_de_list = new HashSet<>(FileHelper.ReadStringSet("classpath:de/zenlatro/spell/de_full_nomen.txt"));
            Set<String> delete_list = FileHelper.ReadStringSet("classpath:de/zenlatro/spell/de_full_remove.txt");
            List<String> custom_stem_de_list = FileHelper.ReadStringList("classpath:de/zenlatro/spell/de_custom_stem.txt");
            Set<String> custom_de_list = new HashSet<>(SpellcheckerLoader.UnStemList(custom_stem_de_list));
            // Removal applies to the noun list only, so a custom word stays even if the removal
            // list names it.
            nomen_de_list.removeAll(delete_list);
            Set<String> mergedList = new HashSet<>(custom_de_list);
            mergedList.addAll(nomen_de_list);
            SetNomenList(mergedList);
            FileHelper.ClearDir(GetMPath());
            OpenIndexer();
            IndexWordList();
            LogHelper.Log("index context de finished");
        }
        catch (Exception e)
        {
            LogHelper.Error("index context de", e);
            return null;
        }
        return this;
    }


    /**
     * Sets the language, opens a reader on the existing index and loads the spell map and ignore
     * list. On failure, Close releases whatever was opened and null is returned.
     */
    public SpellContext CreateContextDE()
    {
        LogHelper.Log("create context de");
        try
        {
            m_lang = Lang.de_DE;
            OpenDirReader();
            ReadLocalSpellWords(Lang.de_DE);
            LogHelper.Log("create context de finished");
        }
        catch (Exception e)
        {
            LogHelper.Error("create context de", e);
            Close();
            return null;
        }
        return this;
    }

    /**
     * Mirrors the German indexing path with the English lists. Keys are still built by
     * normalizeGerman, so English words get the same umlaut replacement and lowercasing.
     */
    public SpellContext IndexContextEN()
    {
        LogHelper.Log("index context en");
        try
        {
            m_lang = Lang.en_GB;
            Files.createDirectories(GetMPath());
            Set<String> nomen_en_list = new HashSet<>(FileHelper.ReadStringSet("classpath:de/zenlatro/spell/en_full_nomen.txt"));
            Set<String> delete_list = FileHelper.ReadStringSet("classpath:de/zenlatro/spell/en_full_remove.txt");
            List<String> custom_stem_en_list = FileHelper.ReadStringList("classpath:de/zenlatro/spell/en_custom_stem.txt");
            Set<String> custom_en_list = new HashSet<>(SpellcheckerLoader.UnStemList(custom_stem_en_list));
            nomen_en_list.removeAll(delete_list);
            Set<String> mergedList = new HashSet<>(custom_en_list);
            mergedList.addAll(nomen_en_list);
            SetNomenList(mergedList);
            FileHelper.ClearDir(GetMPath());
            OpenIndexer();
            IndexWordList();
            LogHelper.Log("index context en finished");
        }
        catch (Exception e)
        {
            LogHelper.Error("index context en", e);
            return null;
        }
        return this;
    }

    public SpellContext CreateContextEN()
    {
        LogHelper.Log("create context en");
        try
        {
            m_lang = Lang.en_GB;
            OpenDirReader();
            ReadLocalSpellWords(Lang.en_GB);
            LogHelper.Log("create context en finished");
        }
        catch (Exception e)
        {
            LogHelper.Error("create context en", e);
            Close();
            return null;
        }
        return this;
    }

    /**
     * Only maps the directory; the writer is created later, inside IndexAllLines.
     */
    private void OpenIndexer() throws IOException
    {
        Path path = GetMPath();
        Files.createDirectories(path);
        m_dir = new MMapDirectory(path);
    }

    /**
     * The reader is a snapshot taken at open time, so m_searcher does not see an index rewritten
     * afterwards. Look opens its own reader on each call instead.
     */
    private void OpenDirReader() throws IOException
    {
        Path path = GetMPath();
        Files.createDirectories(path);
        m_dir = new MMapDirectory(path);
        m_reader = DirectoryReader.open(m_dir);
        m_searcher = new IndexSearcher(m_reader);
    }

    private Path GetMPath()
    {
        return GetMPath(m_lang);
    }

    public static Path GetMPath(Lang lang)
    {
        // Resolves to the work dir plus "/spell/index_" and the language text, so each language
        // keeps a separate index.
        return Paths.get(Config.GetLuxWorkDir() + "/spell/", "index_" + lang.GetLangText());
    }

    private void IndexWordList() throws IOException
    {
        LogHelper.Log("create index at " + GetMPath().toString());
        List<String> all_lines = GetAllLines();
        IndexAllLines(all_lines);
        LogHelper.Log("create index finished");
    }

    /**
     * Expands each key into indexable spellings by its flags. Flag 0 emits the key unchanged, 2
     * the lowercase key, and 1 the key with its first letter flipped to uppercase. For example,
     * "haus" with flag 3 yields "haus" and "Haus". The 1.5 factor allows for keys that produce two
     * entries.
     */
    List<String> GetAllLines()
    {
        ArrayList<String> all_list = new ArrayList<>((int) (m_known_words.keySet().size() * 1.5f));
        for (String key : m_known_words.keySet())
        {
            Byte caps = m_known_words.get(key);
            if (isZero(caps))
                all_list.add(key);
            if (isLower(caps))
                all_list.add(key);
            if (isUpper(caps))
                all_list.add(ChangeCaps(key));
        }

        return all_list;
    }

    /**
     * Only lowercase umlauts are replaced, and lowercasing happens afterwards. So "Straße" becomes
     * "strasse", but "Äpfel" becomes "äpfel" with its umlaut kept.
     */
    private String normalizeGerman(String word)
    {
        return word
                .replace("ä", "ae")
                .replace("ö", "oe")
                .replace("ü", "ue")
                .replace("ß", "ss")
                .toLowerCase();
    }

    /**
     * KeywordAnalyzer and StringField keep each word as one unanalyzed token, so fuzzy matching
     * compares whole words. OpenMode.CREATE replaces any existing index. An IOException is
     * rethrown unchecked, and IndexContext catches it.
     */
    private void IndexAllLines(List<String> word_list) throws IOException
    {
        assert (m_dir != null) : "Index not open";

        IndexWriterConfig cfg = new IndexWriterConfig(new KeywordAnalyzer());
        cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

        try (IndexWriter w = new IndexWriter(m_dir, cfg))
        {
            for (String word : word_list)
            {
                boolean hasUpper = IsUpper(word);
                boolean isMixed = IsMixedCAP(word);
                Document d = new Document();
                // Mixed case is tested before a leading capital, so "McDonald" lands in
                // TERM_MIXED. isCorrectSpellLucene picks its field in the same order, and the two
                // must agree or exact lookups miss.
                if (isMixed)
                {
                    d.add(new StringField(TERM_ORIGIN, word, Field.Store.YES));
                    d.add(new StringField(TERM_MIXED, normalizeGerman(word), Field.Store.NO));
                }
                else if (hasUpper)
                {
                    d.add(new StringField(TERM_ORIGIN, word, Field.Store.YES));
                    d.add(new StringField(TERM_UPPER, normalizeGerman(word), Field.Store.NO));
                }
                else
                {
                    d.add(new StringField(TERM_ORIGIN, word, Field.Store.YES));
                    d.add(new StringField(TERM_LOWER, normalizeGerman(word), Field.Store.NO));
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

    /**
     * Flag for mixed-case words, so GetAllLines emits them unchanged.
     */
    byte NULL_BYTE = 0;

    /**
     * Blank lines are skipped. Mixed-case words are stored verbatim with flag 0, overwriting any
     * earlier entry. Other words are keyed in lowercase with their flags merged, so "Haus" plus
     * "haus" gives the key "haus" with flag 3.
     */
    void SetNomenList(Set<String> nomen_list)
    {
        for (String line : nomen_list)
        {
            if (StringHelper.IsBlank(line))
                continue;
            if (IsMixedCAP(line))
            {
                m_known_words.put(line, NULL_BYTE);
                continue;
            }
            String key = toLowerCase(line);
            boolean upper = IsUpper(line);
            Byte caps = getCase(upper);
            m_known_words.merge(key, caps, (oldCaps, newCaps) -> mergeCase(oldCaps, newCaps));
        }
    }

    /**
     * Lowercases with the language's locale, and with the default locale when m_lang is neither
     * language, including null.
     */
    private String toLowerCase(String line)
    {
        if (m_lang == Lang.de_DE)
            return line.toLowerCase(Locale.GERMAN);
        else if (m_lang == Lang.en_GB)
            return line.toLowerCase(Locale.UK);
        else
            return line.toLowerCase();
    }

    /**
     * Adds to, rather than replaces, the existing map and list. The suggestions go into the ignore
     * list so that correct replacements are never flagged themselves.
     */
    private void ReadLocalSpellWords(Lang lang)
    {
        m_misspelled_map.putAll(GetSpellMap(lang));
        m_ignore_list.addAll(GetIgnoreList(lang));

        for (String word : m_misspelled_map.keySet())
        {
            List<String> suggestions = m_misspelled_map.get(word);
            m_ignore_list.addAll(suggestions);
        }
    }

    /**
     * For a language other than de_DE or en_GB, no file is loaded and the loader's set is returned
     * as it stands.
     */
    private static Set<String> GetIgnoreList(Lang lang)
    {
        SpellcheckerLoader loader = new SpellcheckerLoader();
        if (lang == Lang.de_DE)
            loader.LoadIgnoredWords("classpath:de/zenlatro/spell/de_ignore.txt");
        else if (lang == Lang.en_GB)
            loader.LoadIgnoredWords("classpath:de/zenlatro/spell/en_ignore.txt");
        return loader.getIgnoredWords();
    }

    private static Map<String, ? extends List<String>> GetSpellMap(Lang lang)
    {
        SpellcheckerLoader loader = new SpellcheckerLoader();
        if (lang == Lang.de_DE)
            loader.LoadMisspelledWords("classpath:de/zenlatro/spell/de_spellmap.txt");
        else if (lang == Lang.en_GB)
            loader.LoadMisspelledWords("classpath:de/zenlatro/spell/en_spellmap.txt");
        return loader.getMisspelledMap();
    }

    record Analysis(String orig, String lower, boolean upper, boolean atStart, String suffix, String baseLower)
    {
    }

    /**
     * Mixed-case words search the mixed field first, then the upper and lower fields combined, and
     * the result is deduplicated. Other words search the field matching their first letter,
     * falling back to the mixed field. An empty word throws at codePointAt.
     */
    List<String> GetSuggestions(String word)
    {
        List<String> sugs;

        boolean isUpper = Character.isUpperCase(word.codePointAt(0));
        boolean isMixed = IsMixedCAP(word);
        if (isMixed)
        {
            sugs = LookForMixed(word);
            if (sugs.isEmpty())
            {
                sugs = LookForUpper(word);
                sugs.addAll(LookForLower(word));
            }
            return ListHelper.RemoveDoppelte(sugs);
        }
        if (isUpper)
        {
            sugs = LookForUpper(word);
            if (sugs.isEmpty())
                sugs = LookForMixed(word);
        }
        else
        {
            sugs = LookForLower(word);
            if (sugs.isEmpty())
                sugs = LookForMixed(word);
        }
        return sugs;
    }

    List<String> LookForUpper(String word)
    {
        return Look(word, TERM_UPPER);
    }

    List<String> LookForLower(String word)
    {
        return Look(word, TERM_LOWER);
    }

    List<String> LookForMixed(String word)
    {
        return Look(word, TERM_MIXED);
    }

    /**
     * Each call opens and closes its own reader on m_dir. The FuzzyQuery allows up to two edits on
     * the normalized word, with a prefix length from GetPrefixLen. From the top 32 hits, at most 8
     * stored originals are kept and then deduplicated. Errors are logged and give an empty list.
     */
    List<String> Look(String word, String search_field)
    {
        try (DirectoryReader r = DirectoryReader.open(m_dir))
        {
            IndexSearcher s = new IndexSearcher(r);
            int prefix_len = GetPrefixLen(word);
            Query q = new FuzzyQuery(new Term(search_field, normalizeGerman(word)), 2, prefix_len);
            TopDocs td = s.search(q, 32);

            List<String> sugs = new ArrayList<>();
            for (ScoreDoc sd : td.scoreDocs)
            {
                String cand = s.doc(sd.doc).get(TERM_ORIGIN);
                sugs.add(cand);
                if (sugs.size() >= 8) break;
            }
            return ListHelper.RemoveDoppelte(sugs);
        }
        catch (Exception e)
        {
            LogHelper.Error("GetSuggestions", e);
            return new ArrayList<>();
        }
    }

    /**
     * A word containing any of ä, ö, ü, a, o, u, or their listed capitals, gets prefix 0, so its
     * first letter may differ. "Haus" gives 0 and can match "maus"; "Tisch" gives 1, so candidates
     * must also start with "t".
     */
    private int GetPrefixLen(String word)
    {
        if (word == null || word.isEmpty())
            return 1;
        if (word.matches(".*[äöüÄÖÜaouAUO].*"))
            return 0;
        return 1;
    }

    /**
     * An all-caps original, including one with no letters such as "123", uppercases the
     * suggestion. A capitalized original capitalizes its first letter, and anything else returns
     * the suggestion unchanged.
     */
    private static String mapCase(String orig, String suggestionLower)
    {
        if (orig.equals(orig.toUpperCase(Locale.GERMAN)))
            return suggestionLower.toUpperCase(Locale.GERMAN);

        if (!orig.isEmpty() && Character.isUpperCase(orig.codePointAt(0)))
            return capitalizeFirst(suggestionLower);

        return suggestionLower;
    }

    private static String mapCaseToLower(String orig, String lower)
    {
        return lower;
    }

    /**
     * Works on code points, so a leading surrogate pair is uppercased as a whole.
     */
    private static String capitalizeFirst(String lower)
    {
        if (lower == null || lower.isEmpty())
            return lower;
        int cp = lower.codePointAt(0);
        int up = Character.toUpperCase(cp);
        return new StringBuilder()
                .appendCodePoint(up)
                .append(lower.substring(Character.charCount(cp)))
                .toString();
    }

    boolean IsCorrectSpell(String word)
    {
        return isCorrectSpellLucene(word);
    }

    /**
     * MultiTerms merges all segments of m_reader, and it returns null when no segment has the
     * field, for instance when no mixed-case word was indexed. seekExact is a cheap exact byte
     * match done before the full query.
     */
    private boolean termsContains(String field, String termLower) throws IOException
    {
        Terms terms = MultiTerms.getTerms(m_reader, field);
        if (terms == null)
            return false;
        TermsEnum te = terms.iterator();
        return te.seekExact(new BytesRef(termLower)); // exakter Lookup
    }

    /**
     * A word is accepted only if its normalized key exists in the field chosen by its case shape
     * and a document with that key stores the word exactly as its original. "Strasse" and "Straße"
     * share the key "strasse", but only the indexed spelling passes. An IOException counts as
     * misspelled, and an empty word throws.
     */
    public boolean isCorrectSpellLucene(String word)
    {
        final String normalized = normalizeGerman(word);

        boolean isUpper = Character.isUpperCase(word.codePointAt(0));
        boolean isMixed = IsMixedCAP(word);
        final String field = isMixed ? TERM_MIXED : (isUpper ? TERM_UPPER : TERM_LOWER);
        try
        {
            if (!termsContains(field, normalized))
                return false;
            // The word's own spelling joins the key, so each spelling of a shared key finds its document.
            BooleanQuery q = new BooleanQuery.Builder()
                    .add(new TermQuery(new Term(field, normalized)), BooleanClause.Occur.FILTER)
                    .add(new TermQuery(new Term(TERM_ORIGIN, word)), BooleanClause.Occur.FILTER)
                    .build();
            TopDocs td = m_searcher.search(q, 1);
            return td.totalHits.value > 0;

        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The clean cache is left intact; ClearCache empties it separately. A new CreateContext call
     * is needed before checking again.
     */
    public void Close()
    {
        CloseHelper.Close(m_reader);
        CloseHelper.Close(m_dir);
        m_reader = null;
        m_dir = null;
        m_searcher = null;
        m_known_words.clear();
        m_misspelled_map.clear();
        m_ignore_list.clear();
    }

    /**
     * Synchronized because every call reads and extends m_misspelled_map and the clean cache.
     * removeAll drops every occurrence of cached and ignored words. Known misspellings are then
     * reported with their stored suggestions, and only the remaining words reach the index.
     */
    public synchronized SpellCheck GetSpellCheck(SpellCheck check)
    {
        List<String> word_list = new LinkedList<>(check.GetWordList());

        word_list.removeAll(GetCachedList());
        word_list.removeAll(GetIgnoreList());

        List<String> error_word_list = new LinkedList<>(m_misspelled_map.keySet());

        for (String word : error_word_list)
        {
            if (word_list.contains(word))
            {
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
                String fix_word = word;
                // The word is first checked as it stands. If that fails, the CapitalizationFixer
                // variant is tried, and when that variant passes, the word is reported with the
                // fixed spelling as its single suggestion.
                boolean correct_spelled = IsCorrectSpell(word);

                // See if "fix_word" looks like a proper sentence-case or uppercase variant
                if (!correct_spelled)
                {
                    fix_word = CapitalizationFixer.fixCapitalization(word);
                    correct_spelled = IsCorrectSpell(fix_word);
                }

                // Next the first letter is flipped. If only "Haus" is indexed, "haus" fails but
                // "Haus" passes, so ["Haus"] becomes the only suggestion. Only when both variants
                // fail is the fuzzy search used.
                if (!correct_spelled)
                {
                    String change_caps_word = ChangeCaps(word);
                    if (IsCorrectSpell(change_caps_word))
                    {
                        error_map.put(word, List.of(change_caps_word));
                        continue;
                    }
                    List<String> suggestions = GetSuggestions(word);
                    error_map.put(word, suggestions);
                }
                else if (!fix_word.equals(word))
                    error_map.put(word, List.of(fix_word));
            }
            catch (Exception e)
            {
                LogHelper.LogError("error check word: " + word + " - " + e.getLocalizedMessage());
            }
        }

        // Words without an entry in error_map are cached as clean, so repeat calls skip them until
        // their entries expire.
        word_list.removeAll(error_map.keySet());
        for (String word : word_list)
            m_clean_cache.put(word, true);

        // Errors join the misspelling map, so later calls report them at the pre-filter step
        // without a lookup.
        m_misspelled_map.putAll(error_map);

        check.AddErrorMap(error_map);

        return check;
    }

    /**
     * Flips only the first char and leaves the rest untouched: "Haus" and "haus" map to each
     * other. A null or blank word is returned unchanged.
     */
    String ChangeCaps(String word)
    {
        if (word == null || word.isBlank())
            return word;

        char firstChar = word.charAt(0);
        String restOfWord = word.substring(1);

        if (Character.isUpperCase(firstChar))
            return Character.toLowerCase(firstChar) + restOfWord;
        else
            return Character.toUpperCase(firstChar) + restOfWord;
    }

    /**
     * Null or empty gives false; otherwise only the first code point decides.
     */
    static boolean IsUpper(String line)
    {
        if (line == null || line.isEmpty())
            return false;
        return Character.isUpperCase(line.codePointAt(0));
    }

    private List<String> GetIgnoreList()
    {
        return m_ignore_list;
    }

    /**
     * Takes a copy of the current keys, so entries expiring during removeAll do not affect the
     * list.
     */
    private List<String> GetCachedList()
    {
        return m_clean_cache.asMap().keySet().stream().collect(Collectors.toList());
    }

    /**
     * Empties the clean cache, so every word is checked against the index again.
     */
    public void ClearCache()
    {
        m_clean_cache.invalidateAll();
    }
}
