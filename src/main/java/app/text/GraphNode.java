/*
 * Represents a node in a directed graph that carries an instruction list, a list of integer values
 * and an index. It keeps two separate edge sets: forward edges in successors and predecessors, and
 * back edges in backSuccessors and backPredecessors. link, linkIfAbsent, unlink, unlinkBack and
 * replaceNeighbor each update both ends so the paired lists stay mirrored. Several lookups match
 * nodes by index rather than by identity. As a hierarchy node, its children are the nodes pointing
 * into it.
 */
package app.text;

import app.remap.ClassRegistry;

import app.graph.HierarchyNode;

import java.util.ArrayList;
import java.util.List;

import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.bytecode.SimpleInsnList;

public class GraphNode implements HierarchyNode {
    private static short[] encoded = { 0x52BA,  };
    public int weight = 0;

    public InsnList data = new SimpleInsnList();

    public final List<GraphNode> predecessors = new ArrayList<>();

    public final List<GraphNode> successors = new ArrayList<>();

    public final List<Integer> values = new ArrayList<>();

    public final List<GraphNode> backPredecessors = new ArrayList<>();

    public final List<GraphNode> backSuccessors = new ArrayList<>();

    public int index;

    /**
     * Duplicates are not checked, so linking twice adds the edge twice; unlink later removes every
     * copy.
     */
    public void link(GraphNode node) {
        this.successors.add(node);
        node.predecessors.add(this);
    }

    /**
     * Only back edges are deduplicated, using contains on backSuccessors.
     */
    public void linkIfAbsent(GraphNode node) {
        if(!this.backSuccessors.contains(node)) {
            this.backSuccessors.add(node);
            node.backPredecessors.add(this);
        }
    }

    @Override
    public GraphNode clone() {
        // Edges are not copied, so the clone starts unlinked with the same index.
        GraphNode clone = new GraphNode(this.index);
        clone.data = this.data.copy();
        clone.values.addAll(this.values);
        return clone;
    }

    public void unlink(GraphNode node) {
        while(this.successors.remove(node));
        while(node.predecessors.remove(this));
    }

    public void unlinkBack(GraphNode node) {
        while(this.backSuccessors.remove(node));
        while(node.backPredecessors.remove(this));
    }

    public void replaceNeighbor(GraphNode old, GraphNode now) {
        // Matches by index, so any successor sharing old's index is replaced, even a different
        // object; every copy of this is dropped from old's predecessors.
        for(int i = 0; i < this.successors.size(); i++)
            if(this.successors.get(i).index == old.index) {
                this.successors.set(i, now);
                while(old.predecessors.remove(this));
                now.predecessors.add(this);
            }

        for(int i = 0; i < this.backSuccessors.size(); i++)
            if(this.backSuccessors.get(i).index == old.index) {
                this.backSuccessors.set(i, now);
                while(old.backPredecessors.remove(this));
                now.backPredecessors.add(this);
            }
    }

    @Override
    public String toString() {
        String sep = ClassRegistry.lineSeparator();
        return index + decryptString(0, 1, 0x5280) + sep + data.dump(0);
    }

    public GraphNode(int index) {
        this.index = index;
    }

    private static String decryptString(int start, int end, int xorKey) {
        char[] tempArray = new char[end - start];
        // XORs each entry from start up to end (exclusive) with xorKey to build the string.
        for(int i = 0; i < end - start; i++) {
            tempArray[i] = (char) (encoded[start + i] ^ xorKey);
        }
        return new String(tempArray);
    }

    @Override
    public List<? extends HierarchyNode> getChildren() {
        // Builds a new list of predecessors followed by back predecessors, so changing it leaves
        // this node's lists untouched.
        List<GraphNode> ret = new ArrayList<>(this.predecessors);
        ret.addAll(this.backPredecessors);
        return ret;
    }

    public Insn currentData() {
        if(this.data.isEmpty())
            return null;
        return this.data.last();
    }

    public Integer valueAt(int i) {
        // An index past the end gives -1; a negative index still throws from List.get.
        if(i < this.values.size())
            return this.values.get(i);
        return -1;
    }

    public boolean hasSuccessor(GraphNode ss) {
        for(GraphNode n : this.successors)
            if(n.index == ss.index)
                return true;
        return false;
    }

    /**
     * Only this node's list changes; n still lists this node among its successors.
     */
    public void removePredecessor(GraphNode n) {
        while(this.predecessors.remove(n));
    }

}
