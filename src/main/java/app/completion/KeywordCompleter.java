/*
 * Offers class descriptors from the last analysis as completions. Each tag whose text starts with
 * the typed prefix, with a leading L optionally skipped, becomes one item.
 */
package app.completion;

import analysis.AnalysisResult;
import app.editor3.CompletionProvider;
import app.tags.Tag;
import app.tags.TagSet;
import completion.CompletionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion for the smali text: the class descriptors the last analysis found (its TagSet), each
 * that starts with the typed prefix.
 */
public final class KeywordCompleter implements CompletionProvider {

    @Override
    public List<CompletionItem> getCompletions(String prefix, AnalysisResult analysis, int line, int column) {
        List<CompletionItem> items = new ArrayList<>();
        // Without an analysis that holds a TagSet, the list comes back empty.
        if (analysis == null || !(analysis.extra instanceof TagSet)) return items;
        for (Tag tag : ((TagSet) analysis.extra).tags) {
            String text = tag.text;
            // Example: tag Lcom/a/B; with prefix com/ matches from index 1 and is offered as
            // com/a/B;, while prefix Lcom keeps the L.
            int start = text.startsWith("L") && !prefix.startsWith("L") ? 1 : 0;
            // The length check drops a tag that equals the prefix exactly, so only longer names
            // are offered.
            if (text.startsWith(prefix, start) && text.length() > prefix.length() + start) {
                items.add(new CompletionItem(text.substring(start), "class", text.substring(start)));
            }
        }
        return items;
    }
}
