/*
 * Owns the blocks of one method graph and hands out their ids. Each factory appends to nodes, so a
 * block's id equals its index as long as nothing is removed. lineNumbers is indexed by bytecode
 * offset and read through get, which Node calls for its source lines.
 */
package app.model3;

import classfile.ClassFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The control flow graph of one method: its blocks (a block's id is its index in nodes) and the
 * source line of each bytecode offset.
 */
public class NodeList {
    public ClassFile group;
    public List<Node> nodes = new ArrayList<>();
    public int[] lineNumbers;

    public NodeList(ClassFile group) {
        this.group = group;
    }

    public Node createNode(int kind, int from, int to) {
        // kind, from and to fill start, length and end; every new block starts with flagged true.
        Node node = new Node(this, this.nodes.size(), kind, from, to, true);
        this.nodes.add(node);
        return node;
    }

    public Node createNodeWithDependents(int kind, int from, int to, Set<Node> dependents) {
        Node node = createNode(kind, from, to);
        // The given set is copied into the block's own set, so later changes to the caller's set
        // do not reach the block.
        node.dependents.addAll(dependents);
        return node;
    }

    public Node copyNode(Node original) {
        // The copy gets the next id and is appended like any new block.
        Node node = new Node(this, this.nodes.size(), original);
        this.nodes.add(node);
        return node;
    }

    /** The source line of a bytecode offset, 0 when the method has no line numbers. */
    public int get(int offset) {
        // No range check is made, so offset must lie inside lineNumbers whenever the table is set.
        return this.lineNumbers == null ? 0 : this.lineNumbers[offset];
    }
}
