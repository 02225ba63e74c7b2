/*
 * Callback for the load path of EditorFragment3. It takes the loaded ParsedDocument, closes the
 * progress dialog and puts the document's source into the editor. When a key is set, it reads that
 * text back, asks ComponentCache for its nodes and picks the first node whose title equals the
 * key. That node's index, or 0 without a match, is passed to the editor's J.
 */
package app.editor;

import android.app.ProgressDialog;

import app.activity.ComponentCache;
import app.text3.Function1;
import app.lambda.Lambda;
import app.model5.Node;
import app.model5.ParsedDocument;
import app.rewrite.NodeRewriter;
import app.util3.Marker;

import java.util.ArrayList;
import java.util.Iterator;

public final class FileLoadHandler
        extends Lambda
        implements Function1 {

    private static short[] encoded = {9303, 9290, 6750, 6738, 6745, 6744, 6776, 6745, 6740, 6729, 6738, 6735, 6675, 6729,
            6744, 6725, 6729, 6675, 6729, 6738, 6766, 6729, 6735, 6740, 6739, 6746, 6677, 6676};

    public final ProgressDialog dialog;
    public final EditorFragment3 fragment;
    /**
     * Node title to search for; null skips the search entirely.
     */
    public final String key;

    public FileLoadHandler(ProgressDialog progressDialog, EditorFragment3 fragment, String key) {
        super(1);
        this.dialog = progressDialog;
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public Object invoke(Object arg) {
        // arg must be a ParsedDocument; any other type throws ClassCastException.
        String loadedText = ((ParsedDocument) arg).source;
        NodeRewriter.checkNotNullMessage(loadedText, FileLoadHandler.decode(0, 2, 9278));
        this.dialog.dismiss();
        this.fragment.getEditor().setText(((CharSequence) loadedText));
        EditorFragment editorFragment = this.fragment;
        String key = this.key;
        if (key != null) {
            ComponentCache cache = ComponentCache.INSTANCE;

            // The text is read back from the editor after setText, so the lookup works on what the
            // editor now holds.
            String text = editorFragment.getEditor().getText().toString();
            NodeRewriter.checkNotNullParam(text, FileLoadHandler.decode(2, 28, 6717));
            Object match = null;
            Iterator iterator = ((ArrayList) ComponentCache.lookup(text).allNodes()).iterator();
            while ((iterator.hasNext())) {
                Object candidate = iterator.next();
                // The scan stops at the first node whose title equals key.
                if (NodeRewriter.nullSafeEquals(((Node) candidate).title, key)) {
                    match = candidate;
                    break;
                }
            }

            Node node = (Node) match;
            // For nodes titled A at index 3 and B at index 10, key B gives 10, and key C matches
            // nothing and gives 0.
            int line = node == null ? 0 : node.index;
            editorFragment.getEditor().J(line);
        }
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
