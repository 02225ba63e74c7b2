package app.editor3;

import completion.CompletionItem;
import text.Content;

import java.util.List;

/**
 * Returns completion items for prefix at the given line and column.
 */
public interface CompletionProvider {
    List<CompletionItem> getCompletions(String prefix, Content content, int line, int column);
}
