/*
 * Builds and shows a chooser dialog listing the titles of every node parsed from the owning
 * fragment's editor text. The text is read, checked for null and parsed into a node list. The node
 * titles are copied in list order, so row i of the dialog stands for nodes.get(i). A
 * ChooserListener in mode 1 gets the same list and resolves each tap by position. invoke returns
 * Marker.INSTANCE once the dialog has been started.
 */
package app.editor;

import androidx.appcompat.app.AlertController;
import app.activity.ComponentCache;
import app.collect2.IterableUtils;
import app.model5.Node;
import app.model5.ParsedDocument;
import app.rewrite.NodeRewriter;
import app.text3.Action;
import app.util3.Marker;
import app.lambda.Lambda;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import ui.dialog.RoundedAlertDialog;

public final class ChooserDialogTask extends Lambda implements Action {
    /**
     * Source of the strings built by decode; every start/end pair passed to decode must lie within
     * this array.
     */
    private static short[] ENCODED = {546, 558, 549, 548, 516, 549, 552, 565, 558, 563, 623, 565, 548, 569, 565, 623, 565,
            558, 530, 565, 563, 552, 559, 550, 617, 616, 236, 242, 254, 243, 246, 220, 240, 251, 250, 6938, 7030, 7026,
            7028, 3627, 3632, 3625, 3625, 3685, 3622, 3620, 3627, 3627, 3626, 3633, 3685, 3623, 3616, 3685, 3622, 3620,
            3638, 3633, 3685, 3633, 3626, 3685, 3627, 3626, 3627, 3688, 3627, 3632, 3625, 3625, 3685, 3633, 3644, 3637,
            3616, 3685, 3630, 3626, 3633, 3625, 3628, 3627, 3691, 3588, 3639, 3639, 3620, 3644, 3705, 3601, 3707};

    public final EditorFragment3 owner;

    @Override
    public Object invoke() {
        EditorFragment3 fragment = this.owner;
        Objects.requireNonNull(fragment);
        ComponentCache componentCache = ComponentCache.INSTANCE;
        String content = fragment.getEditor().getText().toString();
        // Both checks run on the same text before parsing, so a null editor text fails here and
        // not inside the parser.
        NodeRewriter.checkNotNullParam(content, decode(0, 26, 577));
        NodeRewriter.checkNotNullMessage(content, decode(26, 35, 159));
        // The order of this list is the contract with the listener: titles are added in the same
        // order, and a tap at position i reads element i.
        List<Node> nodes = ParsedDocument.parse(content).allNodes();
        androidx.appcompat.app.b_2.a_2 dialog = new RoundedAlertDialog(fragment.Z());
        dialog.a.d = decode(35, 39, 7472);

        // The size is only an initial capacity hint; the list still grows as titles are added.
        List<String> docNames = new ArrayList<>(IterableUtils.sizeOrDefault(nodes, 10));
        for (Node node : nodes) {
            docNames.add(node.title);
        }
        // The String[] from toArray is a CharSequence[] through array covariance, so the cast
        // below always succeeds.
        Object[] names = docNames.toArray(new String[0]);
        Objects.requireNonNull(names, decode(39, 91, 3653));
        CharSequence[] titles = (CharSequence[]) names;

        // Any mode other than 0 sends the listener down its node branch, which reads Node elements
        // from this list.
        ChooserListener listener = new ChooserListener(fragment, nodes, 1);
        AlertController.b_2 params = dialog.a;
        // Titles and listener are stored on the dialog parameters before b() is called, so they
        // are in place when it runs.
        params.h = titles;
        params.j = listener;
        dialog.b();
        return Marker.INSTANCE;
    }

    /**
     * Keeps only the owning fragment; the editor text is read on each invoke, so every dialog
     * reflects the current contents.
     */
    public ChooserDialogTask(EditorFragment3 fragment) {
        super(0);
        this.owner = fragment;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // Each output char is the array element at start + i XORed with key, giving a string of
        // end - start chars; start must not exceed end.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
