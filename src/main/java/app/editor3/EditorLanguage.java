/*
 * Bundles what the editor needs for one language: completion provider, analyzer, highlights,
 * theme, word classification, identifier characters and whether formatting is offered.
 */
package app.editor3;

import io.github.rosemoe.sora.widget.d_2;

public interface EditorLanguage {
    CompletionProvider getCompletionProvider();

    int getWordType(String token);

    Highlight[] getHighlights();

    d_2 getEditorTheme();

    boolean hasFormatting();

    boolean isIdentifierChar(char c);

    TextAnalyzer getAnalyzer();
}
