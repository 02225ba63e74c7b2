/*
 * Represents a multi-way branch node: a condition node plus one child for each kind-2 out-edge
 * whose target is in a supplied set. Each child comes with that edge's list of flag strings and a
 * literal built from the first flag. createNodeView prints the output statements, an optional
 * labelled header, an opening line and the condition body. It then prints, for each case child, a
 * header listing the extra flag types and the case literal, followed by that child's body, and
 * ends every section with the same closing text. labels and targets run parallel to children
 * starting at index 1, which the loop reaches through i-1.
 */
package app.codegen;

import app.expr2.Literal;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import app.text.GraphNode;
import decompile.fold.CodeGenUtils;
import decompile.fold.Edge;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Dispatch  extends Node {
    /**
     * labels.get(k) holds the flags of the edge leading to children index k+1. Entries after the
     * first are printed as types before the case literal.
     */
    public final List<List<String>>    labels;
    /**
     * targets.get(k) pairs with labels.get(k). It is built from the first flag, so each flag list
     * needs at least one entry.
     */
    public final List<Literal> targets;


    /**
     * Edges whose target is not in rec are skipped, so children, labels and targets grow together
     * with one entry per accepted edge. A non-null parent becomes partner.
     */
    public Dispatch(Node condition, Node parent, Set<Node> rec){
        super();
        this.labels = new ArrayList<>();
        this.targets = new ArrayList<>();
        kind = 7;
        root = condition;
        children.put(condition, condition.label);
        List<Edge> ef = condition.getOutEdgesByKind(2);
        for (Edge e : ef) if(rec.contains(e.target)) {
            children.put(e.target, e.target.label);
            labels.add(new ArrayList<String>(e.flags));
            Literal lit = new Literal(
                    ClassRegistry.context().takeAndIncrement(2), new TypeDescriptor(8,0,e.flags.get(0)), ClassRegistry.owner(), -1);
            targets.add(lit);
        }
        if(parent != null)
            partner = parent;
    }

    /**
     * Used by duplicate. It leaves root unset and children empty.
     */
    public Dispatch() {
        kind = 7;
        labels = new ArrayList<>();
        targets = new ArrayList<>();
    }


    @Override
    public WrappingTextBuilder createNodeView(int level, IndexMap im) {
        WrappingTextBuilder IF_else = new WrappingTextBuilder();
        IF_else.append(CodeGenUtils.renderStatements(outputs, level, im));
        if(hasFlaggedEdge()){
            IF_else.pad(level);
            IF_else.buffer.append(decode(0,5,7191));
            IF_else.buffer.append(label.toString());
            IF_else.buffer.append(decode(5,6,9388));
            IF_else.newLine();
            im.increment();
        }
        IF_else.pad(level);
        IF_else.buffer.append(decode(6,11,4739));
        IF_else.newLine();
        im.increment();
        IF_else.append(CodeGenUtils.renderChild(root,  level+1, true, im));
        IF_else.pad(level);
        IF_else.buffer.append(decode(11,12,3912));
        // Starts at 1 because child 0 is the condition root, which is already rendered above.
        for (int i = 1; i < children.size(); i++) {
            Node child = children.get(i);
            GraphNode block = child.getEnclosingBlock().block;
            // a leading opcode 58 instruction registers its value with the index map
            if(!block.data.isEmpty() && block.data.insns.get(0).opcode == 58){
                // Only a position of 0 or more is recorded with the index map.
                Integer pos = block.valueAt(0);
                if(pos > -1)
                    im.putOffset(pos);
            }
            IF_else.buffer.append(decode(12,20,7956));
            List<String> names = this.labels.get(i-1);
            // The first name is already carried by the case literal, so only names from index 1
            // onward are formatted. For example, labels [A, B, C] print B and C, each followed by
            // the same separator, before the literal for A.
            if(names.size()>1){
                for (int j = 1; j < names.size(); j++) {
                    String t = CodeGenUtils.formatType(new TypeDescriptor(8,0,names.get(j)),true)  + decode(20,23,6978);
                    IF_else.buffer.append(t);
                }
            }
            IF_else.append(this.targets.get(i-1).render(level, im));
            IF_else.buffer.append(decode(23,26,9885));
            IF_else.newLine();
            im.increment();
            IF_else.append(CodeGenUtils.renderChild(child, level+1,false,im));
            IF_else.pad(level);
            IF_else.buffer.append(decode(11,12,3912));
        }
        // Ends the line that holds the final closing text.
        IF_else.newLine();
        im.increment();
        return IF_else;
    }

    /**
     * Builds to-from characters, where each character is encoded[from+i] XOR key.
     */
    private static String decode(int from, int to, int key) {
        char[] chars = new char[(to)-(from)];
        for (int i = 0; i < (to)-(from); i++) {
            chars[i] = (char) (encoded[from + i] ^ key);
        }

        return new String(chars);
    }

    private static short[] encoded =
            {7291, 7286, 7285, 7282, 7291, 9366, 4855, 4849, 4858, 4771, 4856, 3893, 7988, 8055,
                    8053, 8032, 8055, 8060, 7988, 7996, 7010, 6974, 7010, 9908, 9917, 9958};

    /**
     * Copies each label list and builds a fresh literal for it, but adds no children and no root.
     */
    @Override
    public Node duplicate()
    {
        Dispatch sw = new Dispatch();
        for(List<String> list : this.labels){
            sw.labels.add(new ArrayList<String>(list));
            Literal lit = new Literal(
                    ClassRegistry.context().takeAndIncrement(2), new TypeDescriptor(8,0,list.get(0)), ClassRegistry.owner(), -1);

            sw.targets.add(lit);
        }

        return sw;
    }
}
