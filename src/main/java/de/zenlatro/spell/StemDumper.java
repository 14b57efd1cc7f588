/*
 * Writes a stem dictionary back out as text, either as every spelled-out word form or as one stem
 * line per casing with its inflection macros. Each entry carries separate flex masks for the
 * lowercase and the capitalised stem, and the two casings are handled independently. Output is
 * ordered by German collation whenever sorting applies.
 */
package de.zenlatro.spell;

import de.zenlatro.spell.SpellContextOld.Entry;
import de.zenlatro.spell.SpellContextOld.Flex;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StemDumper {

    // ---- Öffentliche APIs ----
    /** Erzeugt vollständige, deutsch sortierte Liste aller Einzelformen (Stammwort + Flexion). */
    public static List<String> toAllLines(Map<String, Entry> dict) {
        // The capacity is only an initial size estimate.
        List<String> out = new ArrayList<>(dict.size() * 4);
        for (Map.Entry<String, Entry> me : dict.entrySet()) {
            String stemLower = me.getKey();
            Entry e = me.getValue();

            Flex.toMacroString(e.getFlexUpperMask());

            if (e.hasLower()) {
                List<String> lower_word_list = Flex.toWordList(stemLower, e.getFlexLowerMask());
                out.addAll(lower_word_list);
            }
            if (e.hasUpper()) {
                // The capitalised stem is paired with the upper mask, so each casing yields only
                // its own forms.
                String stemUpper = capitalizeFirst(stemLower); // deutsch korrekte Großschreibung
                List<String> upper_word_list = Flex.toWordList(stemUpper, e.getFlexUpperMask());
                out.addAll(upper_word_list);
            }
        }
        // German collation places umlauts next to their base letters, whereas plain String order
        // would put them after z.
        Collator de = Collator.getInstance(Locale.GERMAN);
        out.sort(de);
        return out;
    }

    /**
     * Erzeugt eine Liste von Stammwörtern mit angehängten Flexionsmakros,
     * je eine Zeile für Klein- und Großschreibung.
     * <p>Ist das Stammwort selbst keine gültige Form, wird "\NW" angehängt.
     * <p>Optional deutsch sortiert.
     */
    public static List<String> toStemLines(Map<String, Entry> dict, boolean sort) {
        List<String> out = new ArrayList<>(dict.size() * 2);

        for (Map.Entry<String, Entry> me : dict.entrySet()) {
            String stemLower = me.getKey();    // lower
            Entry e = me.getValue();

            String macrosLower = Flex.toMacroString(e.getFlexLowerMask());
            String macrosUpper = Flex.toMacroString(e.getFlexUpperMask());

            // A line is written when the casing exists or its mask holds inflections, even if the
            // stem alone is no valid word.
            if (e.hasLower() || e.getFlexLowerMask() != 0) {
                String stemword = stemLower + macrosLower;
            	// The "\NW" suffix is the marker resolveWordForms in SpellcheckerLoader reads as
            	// leaving out the base form.
            	if ( Flex.IsNoStammword(e.getFlexLowerMask()) ) stemword += "\\NW";
                out.add( stemword );
            }

            if (e.hasUpper() || e.getFlexUpperMask() != 0) {
                String stemword = capitalizeFirst(stemLower) + macrosUpper;
            	if ( Flex.IsNoStammword(e.getFlexUpperMask()) ) stemword += "\\NW";
                out.add( stemword );
            }
        }

        if (sort) {
            Collator de = Collator.getInstance(Locale.GERMAN);
            out.sort(de);
        }
        return out;
    }

    // ---- Helfer ----

    private static String capitalizeFirst(String lower) {
        if (lower == null || lower.isEmpty()) return lower;
        // Works on code points so a first letter outside the basic plane is not split; one code
        // point maps to one, and the rest of the string is kept unchanged.
        int cp = lower.codePointAt(0);
        int up = Character.toUpperCase(cp);
        return new StringBuilder().appendCodePoint(up)
                .append(lower.substring(Character.charCount(cp)))
                .toString();
    }

}
