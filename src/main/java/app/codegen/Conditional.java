/*
 * Holds a node with a primary child (root) and a second child (elseBranch), both registered in
 * children, and renders them as nested text. createNodeView writes the node's own output
 * statements, an optional labelled header, the root body, a separator line, an optional guard
 * line, the second body and closing text. indexMap is advanced once per emitted line so its count
 * stays in step with the text. duplicate builds a childless copy that keeps only the flags and
 * freshly numbered literals, and selectRoot later restores root and elseBranch from the first two
 * children.
 */
package app.codegen;

import app.expr2.Literal;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import decompile.fold.Edge;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;

public final class Conditional extends Node {
    /**
     * Optional. When non-null, createNodeView indents the second body one extra level and brackets
     * it with a rendered guard line before it and a closing line after it.
     */
    public Literal  guard;
    /**
     * Only element 0 is read, and only when simple is false, to build the separator line. The
     * two-argument constructor adds exactly one entry.
     */
    public final List<Literal> alternatives = new ArrayList<Literal>();

    /**
     * When true, the separator uses fixed text instead of alternatives.get(0). It is also one of
     * the conditions that allow the root body to be inlined without its own open and close text.
     */
    public boolean simple;

    /**
     * Kept in step with children by mergeInto and selectRoot.
     */
    public Node       elseBranch;


    /**
     * Registers branch first and fall second, so selectRoot can rebuild root and elseBranch from
     * indices 0 and 1. If the first out-edge of branch with kind 1073741824 itself has kind 1, its
     * target becomes partner; otherwise partner is left as it was. A literal numbered from
     * ClassRegistry.context().takeAndIncrement(2) becomes the single alternative.
     */
    public Conditional(Node branch, Node fall){
        super();
        kind = 12;
        root = branch;
        children.put(branch, branch.label);
        elseBranch = fall;
        children.put(fall, fall.label);

        List<Edge> outEdges = branch.getOutEdgesByKind(1073741824);
        if(!outEdges.isEmpty()){
            Edge e = outEdges.get(0);
            if(e.kind == 1)
                partner = e.target;
        }
        Literal lit = new Literal(
                ClassRegistry.context().takeAndIncrement(2), new TypeDescriptor(8,0,decode(0,19,6146)), ClassRegistry.owner(), -1);
        alternatives.add(lit);
    }

    /**
     * Used by duplicate. It leaves root, elseBranch and guard null and alternatives empty.
     */
    public Conditional(){
        super();
        kind = 12;
    }


    @Override
    public WrappingTextBuilder createNodeView(int level, IndexMap indexMap)
    {
        String obr = ClassRegistry.lineSeparator();
        WrappingTextBuilder IF_else = new WrappingTextBuilder();

        IF_else.append(CodeGenUtils.renderStatements(outputs, level, indexMap));

        // A labelled header is written only when this node has a flagged edge. The same flag also
        // rules out the inline path below.
        boolean parentIfSuffix = hasFlaggedEdge();
        if (parentIfSuffix)
        {
            IF_else.pad(level);
            IF_else.buffer.append(decode(19,24,6649));
            IF_else.buffer.append(label.toString());
            IF_else.buffer.append(decode(24,25,4907));
            IF_else.newLine();
            indexMap.increment();
        }
        final List<Edge> edges = root.getOutEdgesByKind(1073741824);
        String close = decode(25,26,5664);
        // The root body is inlined only when all of these hold: root has kind 7, root has no
        // output statements, simple is set, neither this node nor root has a flagged edge, and
        // root's first kind-1073741824 out-edge, if there is one, is unflagged.
        if(root.kind == 7 && root.outputs.isEmpty() && simple && !parentIfSuffix && !root.hasFlaggedEdge() && (edges.isEmpty() || !edges.get(0).flagged)){
            WrappingTextBuilder lol = CodeGenUtils.renderChild(root, level, true,indexMap);
            // drop the trailing block suffix
            lol.truncate(lol.length() - obr.length());
            // The child renderer had counted the line separator that was just cut off. Subtracting
            // one keeps indexMap aligned now that the separator text continues that same line.
            indexMap.add(-1);
            IF_else.append(lol);
        }else{
            IF_else.pad(level);
            IF_else.buffer.append(decode(26,31,7353));
            IF_else.newLine();
            indexMap.increment();
            // The body is rendered one level deeper than the open and close text that surround it.
            IF_else.append(CodeGenUtils.renderChild(root,  level+1, true, indexMap));
            IF_else.pad(level);
            IF_else.buffer.append(close);
        }

        // Fixed text is used when simple is set; otherwise the first alternative literal is
        // rendered between two fixed pieces.
        IF_else.buffer.append(simple ? decode(31,39,7196) : androidx.activity.result.a_2.a(decode(39,47,4043)).append(alternatives.get(0).render(level, indexMap)).append(decode(47,48,3023)).toString());
        IF_else.buffer.append(decode(48,50,2366));
        IF_else.newLine();
        indexMap.increment();

        if(guard != null){
            IF_else.pad(level+1);
            IF_else.buffer.append(decode(50,54,941));
            IF_else.append(guard.render(level, indexMap));
            IF_else.buffer.append(decode(54,57,3846));
            IF_else.newLine();
            indexMap.increment();
        }

        // For example, with a guard at level 2, the guard line is padded to 3 and the second body
        // is rendered at level 4. Without a guard, the body is at level 3.
        int off = (guard != null ? 1 : 0);
        IF_else.append(CodeGenUtils.renderChild(elseBranch, level+1+off, true, indexMap));

        if(guard != null){
            IF_else.pad(level+1);
            IF_else.buffer.append(close);
            IF_else.newLine();
            indexMap.increment();
        }

        IF_else.pad(level);
        IF_else.buffer.append(close);
        IF_else.newLine();
        indexMap.increment();

        return IF_else;
    }
    /**
     * Character table read by decode. Each caller's range is XORed with its own key.
     */
    private static short[] encoded =
            {6248, 6243, 6260, 6243, 6189, 6254, 6243, 6252, 6245, 6189, 6230, 6250, 6256, 6253,
                    6261, 6243, 6240, 6254, 6247, 6549, 6552, 6555, 6556, 6549, 4881, 5725, 7373, 7371, 7360, 7321, 7362, 7228,
                    7290, 7285, 7282, 7293, 7280, 7280, 7269, 4075, 4008, 4010, 4031, 4008, 4003, 4075, 4067, 3046, 2334, 2373,
                    964, 971, 909, 901, 3887, 3878, 3965, 146, 153, 142, 153, 215, 148, 153, 150, 159, 215, 172, 144, 138, 151,
                    143, 153, 154, 148, 157};

    /**
     * Builds a string of to-from characters, where each character is encoded[from+i] XOR key.
     */
    private static String decode(int from, int to, int key)
    {
        char[] chars = new char[(to)-(from)];
        for (int i = 0; i < (to)-(from); i++) {
            chars[i] = (char) (encoded[from + i] ^ key);
        }

        return new String(chars);
    }



    /**
     * The copy has no children, root or elseBranch. Any guard is replaced by a fresh INT literal
     * rather than copied, and one fresh alternative is created when this node has any.
     */
    @Override
    public Node duplicate()
    {
        Conditional clone = new Conditional();
        clone.simple = simple;
        if(guard != null)
            clone.guard = new Literal(ClassRegistry.context().takeAndIncrement(2), TypeDescriptor.INT, ClassRegistry.owner(), -1);
        if(!alternatives.isEmpty()){
            Literal lit = new Literal(
                    ClassRegistry.context().takeAndIncrement(2), new TypeDescriptor(8,0,decode(57,76,248)), ClassRegistry.owner(), -1);
            clone.alternatives.add(lit);
        }
        return clone;
    }


    /**
     * Assumes the first two entries of children are the branch and the fall-through, in the order
     * the two-argument constructor added them.
     */
    @Override
    public void selectRoot()
    {
        root = children.get(0);
        elseBranch = children.get(1);
    }


    /**
     * Redirects elseBranch first, so a replaced second child is not left pointing at the old node,
     * and then defers to the superclass.
     */
    @Override
    public void mergeInto(Node from, Node to)
    {
        if( elseBranch == from )
            elseBranch = to;
        super.mergeInto(from, to);
    }
}
