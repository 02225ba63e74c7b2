/*
 * Graph vertex holding up to two AST nodes, a LabelState kind, and lists of outgoing and incoming
 * edges that the builder's addEdge fills. The constructor requires at least one of the two nodes
 * and otherwise throws IllegalArgumentException with a message from decodeName. In the builder,
 * first is the statement a node follows and second is the element the node starts, or that
 * statement's next sibling.
 */
package app.flow;

import java.util.ArrayList;
import java.util.List;

import ast.Node;

public class FlowNode {

    private static short[] encodedNames = new short[] {
  		3740, 3742, 3721, 3738, 3717, 3715, 3737, 3743, 3775, 3736, 3725, 3736, 3721, 3713,
  		3721, 3714, 3736, 3788, 3725, 3714, 3720, 3788, 3714, 3721, 3732, 3736, 3775, 3736,
  		3725, 3736, 3721, 3713, 3721, 3714, 3736, 3788, 3713, 3737, 3743, 3736, 3788, 3714,
  		3715, 3736, 3788, 3726, 3721, 3788, 3726, 3715, 3736, 3716, 3788, 3714, 3737, 3712,
  		3712
    };

    public final List<FlowEdge> outEdges = new ArrayList<FlowEdge>();
    public final List<FlowEdge> inEdges = new ArrayList<FlowEdge>();
    public final Node first;
    public final Node second;
    public final LabelState kind;

    public FlowNode(Node first, Node second, LabelState kind) {
    	if (first == null && second == null) {
    		throw new IllegalArgumentException(decodeName(0, 57, 3820));
    	}
        this.first = first;
        this.second = second;
        this.kind = kind;
    }
    
    /**
     * XORs each short in encodedNames from start up to end with key and keeps the low 16 bits as a
     * char.
     */
    private static String decodeName(int start, int end, int key) {
        char[] tmp = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            tmp[i] = (char) (encodedNames[start + i] ^ key);
        }
        return new String(tmp);
    }
}
