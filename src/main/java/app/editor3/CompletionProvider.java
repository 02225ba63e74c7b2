package app.editor3;

import analysis.AnalysisResult;
import completion.CompletionItem;

import java.util.List;

/**
 * Returns completion items for prefix at the given line and column, given the last analysis.
 */
public interface CompletionProvider {
    List<CompletionItem> getCompletions(String prefix, AnalysisResult analysis, int line, int column);
}
