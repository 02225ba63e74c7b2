/*
 * Read-only Java source viewer built on the base editor fragment. After the base view setup, it
 * gives the inherited CodeEditor a ThemeColors scheme and turns editing off. It then loads the
 * right half of the pair given at construction and sets a Java language. The pair is fixed for the
 * fragment's lifetime.
 */
package app.editor;

import android.os.Bundle;
import android.view.View;
import app.model5.Pair;
import app.rewrite.NodeRewriter;
import app.theme.ThemeColors;
import editor.lang.JavaLanguage;
import io.github.rosemoe.sora.widget.CodeEditor;

public final class EditorFragment2 extends EditorFragment {
    private static short[] ENCODED = {7559, 7564, 7579, 7564, 7594, 7554, 7577, 7554, 7593, 7560, 7563, 6328, 6311, 6315,
            6329};

    public final Pair document;

    @Override
    public void S(View view, Bundle savedInstanceState) {
        NodeRewriter.checkNotNullMessage(view, decode(11, 15, 6350));
        // The base setup runs first, and the editor returned by getEditor is configured only after
        // it.
        super.S(view, savedInstanceState);

        CodeEditor editor = getEditor();
        ThemeColors colorScheme = new ThemeColors();
        editor.setColorScheme(colorScheme);
        // Editing is disabled before the text is set, so the shown source cannot be changed by the
        // user.
        editor.setEditable(false);
        // Only the right value of the pair is shown; the left value is not used here.
        editor.setText(document.right);
        editor.setEditorLanguage(new JavaLanguage());
    }

    public EditorFragment2(Pair pair) {
        // A null pair is rejected at construction, so S can read document.right without a check.
        NodeRewriter.checkNotNullMessage(pair, decode(0, 11, 7661));
        this.document = pair;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // Builds a string of end - start chars, each the ENCODED element XORed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
