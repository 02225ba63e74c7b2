/*
 * A graph vertex identified by index and version, with sets of incoming and outgoing Edges. Node
 * does not override equals or hashCode, so edges and visited sets compare nodes by identity.
 * getChildren exposes the targets of the outgoing edges as hierarchy children.
 */
package graph;

import app.sets.SparseIntMap;
import text.Formatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Node implements app.graph.HierarchyNode {
    private static short[] encoded = {20733, 19525, 19314};
    public int visits;
    public final Set<Edge> incoming = new HashSet<>();
    public final Set<Edge> outgoing = new HashSet<>();
    public SparseIntMap bits;
    public final int index;
    public final int version;

    public Node(int index, int version) {
        this.bits = new SparseIntMap(true);
        this.index = index;
        this.version = version;
    }

    @Override
    public List<app.graph.HierarchyNode> getChildren() {
        // Children follow the iteration order of the outgoing HashSet, which is not fixed. A
        // target reached by two edges with different indices appears twice.
        ArrayList<app.graph.HierarchyNode> children = new ArrayList<>(this.outgoing.size());
        Iterator<Edge> iterator = this.outgoing.iterator();

        while (iterator.hasNext()) {
            children.add(iterator.next().to);
        }

        return children;
    }

    @Override
    public String toString() {
        // Formats index and version between three fixed pieces taken from the table.
        return Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 1, 20693)).append(this.index).append(decode(1, 2, 19482)), this.version, decode(2, 3, 19291));
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }

        return new String(chars);
    }
}
