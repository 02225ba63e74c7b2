/*
 * Builds the completion list for a prefix: matching keywords come first, in array order, then
 * matching identifiers from the analysis, in the order they were recorded.
 */
package completion;

import analysis.AnalysisResult;
import app.editor3.CompletionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Completion for the Java text: the language's keywords (when enabled) and the identifiers the
 * last analysis found, each that starts with the typed prefix.
 */
public class KeywordCompleter implements CompletionProvider {

    /** The identifiers of one analysis, in the order first seen. */
    public static final class Identifiers {
        public static final Object PRESENT = new Object();
        public HashMap<String, Object> seen;
        public final List<String> names = new ArrayList<>();
    }

    public String[] keywords;
    public boolean keywordsEnabled;

    @Override
    public List<CompletionItem> getCompletions(String prefix, AnalysisResult analysis, int line, int column) {
        List<CompletionItem> items = new ArrayList<>();
        // Both sides are lower-cased with Locale.ROOT, so matching ignores case and does not
        // depend on the default locale; an empty prefix matches every entry.
        String lower = prefix.toLowerCase(Locale.ROOT);
        // keywords may be null, in which case only identifiers are offered.
        if (keywordsEnabled && keywords != null) {
            for (String keyword : keywords) {
                if (keyword.toLowerCase(Locale.ROOT).startsWith(lower)) items.add(new CompletionItem(keyword, "keyword"));
            }
        }
        // Identifiers are offered only when the analysis's extra holds an Identifiers object.
        if (analysis != null && analysis.extra instanceof Identifiers) {
            for (String name : ((Identifiers) analysis.extra).names) {
                // A name spelled exactly like the prefix is left out, since choosing it would
                // change nothing; this check is case-sensitive, and keywords are not filtered this
                // way.
                if (!name.equals(prefix) && name.toLowerCase(Locale.ROOT).startsWith(lower)) {
                    items.add(new CompletionItem(name, "identifier"));
                }
            }
        }
        return items;
    }
}
