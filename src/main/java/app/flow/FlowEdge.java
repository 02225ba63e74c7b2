/*
 * Directed edge between two flow nodes, holding an int kind and an optional list of ComparableNode
 * items that is created on the first addItem call. The constructor rejects a null source or target
 * through CoreUtils.checkNotNull, with messages built by decodeChars.
 */
package app.flow;

import java.util.ArrayList;
import java.util.List;

import ast.ComparableNode;
import app.util8.CoreUtils;

public class FlowEdge {

    private static short[] encodedChars = new short[] {8570, 8558, 8563, 8561, 3561, 3570};

    public List<ComparableNode> items;
    public final FlowNode source;
    public final FlowNode target;
    public final int kind;

    public FlowEdge(FlowNode source, FlowNode target, int kind) {
        CoreUtils.checkNotNull(source, decodeChars(0, 4, 8476));
        this.source = source;
        CoreUtils.checkNotNull(target, decodeChars(4, 6, 3485));
        this.target = target;
        this.kind = kind;
    }

    /**
     * Builds a string by XOR-ing each short in encodedChars from start up to end with key; the
     * char cast keeps the low 16 bits of each result.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] tmp = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            tmp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(tmp);
    }

    public final void addItem(ComparableNode node) {
        // items stays null until the first call, so readers must treat null as an empty list;
        // duplicate nodes are kept.
        if (items == null) {
            items = new ArrayList<ComparableNode>();
        }
        items.add(node);
    }

}
