/*
 * Hooks smali editing into the editor: it hands out a KeywordCompleter and a HighlightAnalyzer,
 * decides which chars belong to a word, and supplies the editor theme. It declares no highlights,
 * reports that formatting is supported, and returns word type 0 for any input.
 */
package app.completion;

import app.rewrite.NodeRewriter;

import app.editor3.CompletionProvider;
import app.editor3.EditorLanguage;
import app.editor3.Highlight;
import app.editor3.TextAnalyzer;

public final class LanguageSupport implements EditorLanguage {

 private static short[] charTable = { 7976, 7977, 7978, 7979, 7980, 7981, 7982, 7983, 7968, 7969, 7989, 7991, 8944, 8864, 8892, 8893, 8871, 8944, 8887, 8891, 8890, 8864, 8885, 8893, 8890, 8871 }; private static String decodeString(int start, int end, int key){
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}


    @Override
    public CompletionProvider getCompletionProvider() {
        // Each call builds a new completer.
        return new KeywordCompleter();
    }

    @Override
    public TextAnalyzer getAnalyzer() {
        // A new analyzer per call, so each caller gets its own HighlightAnalyzer instance.
        return new HighlightAnalyzer();
    }

    @Override
    public boolean isIdentifierChar(char ch) {
        // A char qualifies if it can be part of an identifier, if it occurs in the decoded set, or if it is
        // '.'.
        boolean validChar = text.CharClasses.isIdentifierPart(ch);
        if (validChar) {
            return true;
        }
        // The extra chars are the first twelve table entries, decoded on every call that gets past
        // the identifier check.
        String chars = decodeString(0, 12, 7960);
        NodeRewriter.checkNotNullMessage(chars, decodeString(12, 26, 8916));
        // A non-negative index counts as a match.
        return app.text.TextSplitter.indexOf(chars, ch, 0, false, 2) >= 0 || ch == '.';
    }

    @Override
    public Highlight[] getHighlights() {
        // An empty array is returned, not null, so callers can iterate without a check.
        return new Highlight[0];
    }

    @Override
    public boolean hasFormatting() {
        return true;
    }

    @Override
    public io.github.rosemoe.sora.widget.d_2 getEditorTheme() {
        // Each call builds a new theme object.
        return new io.github.rosemoe.sora.widget.d_2.a_2();
    }

    @Override
    public int getWordType(String code) {
        return 0;
    }
}
