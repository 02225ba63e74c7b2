/*
 * Renders a node of kind 10 as a header line followed by an indented body and a closing line. The
 * header expression is taken from the root's last input by onSetup and kept in the one-slot output
 * list. The three-argument constructor adds root, body and parent as children in that order, and
 * selectRoot relies on that order. While rendering, each emitted line is matched by an
 * offset.increment() call, which keeps the IndexMap in step with the text.
 */
package app.codegen;

import app.expr2.BaseNode;
import app.sets.WrappingTextBuilder;
import app.text.GraphNode;
import decompile.fold.CodeGenUtils;
import decompile.fold.Edge;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;

public class LoopBlock2 extends Node {
    /**
     * Encoded character table: decode XORs a slice of it with a key to produce the fixed text
     * fragments that createNodeView appends.
     */
    private static short[] DATA = {1938, 1951, 1948, 1947, 1938, 8943, 335, 276, 6417};
    public Node body;
    /**
     * Holds exactly one slot; both constructors add a null entry, so set(0, ...) in onSetup and
     * onPortsChanged never grows the list.
     */
    public final List<BaseNode> output = new ArrayList(1);

    @Override
    public void onPortsChanged(BaseNode old, BaseNode n) {
        // Reference comparison: the replacement happens only when old is the very node stored, not
        // an equal one.
        if (this.output.get(0) == old) {
            this.output.set(0, n);
        }
    }

    @Override
    public void onSetup() {
        List<BaseNode> args = this.root.inputs;
        // Moves the root's last input into output, so the root view no longer shows it; this needs
        // at least one input on the root.
        this.output.set(0, args.remove(args.size() - 1));
    }

    @Override
    public WrappingTextBuilder createNodeView(int indent, IndexMap offset) {
        WrappingTextBuilder textBuilder = new WrappingTextBuilder();
        textBuilder.append(CodeGenUtils.renderStatements(this.outputs, indent, offset));
        textBuilder.append(this.root.createNodeView(indent, offset));
        // The label line is written only when hasFlaggedEdge() is true; its increment keeps the
        // offsets counted for the header one line lower.
        if (hasFlaggedEdge()) {
            textBuilder.pad(indent);
            textBuilder.buffer.append(decode(0, 5, 2046));
            String content = this.label.toString();
            textBuilder.buffer.append(content);
            textBuilder.buffer.append(decode(5, 6, 8917));
            textBuilder.newLine();
            offset.increment();
        }
        textBuilder.pad(indent);
        textBuilder.append(this.output.get(0).render(indent, offset));
        textBuilder.buffer.append(decode(6, 8, 367));
        textBuilder.newLine();
        offset.increment();
        // The body goes one indent level deeper than the header and closing line.
        textBuilder.append(CodeGenUtils.renderChild(this.body, indent + 1, true, offset));
        textBuilder.pad(indent);
        textBuilder.buffer.append(decode(8, 9, 6508));
        textBuilder.newLine();
        GraphNode block = this.body.getEnclosingBlock().block;
        // When the body's enclosing graph node has data and its current entry has opcode 195, the
        // value stored for its last data index is recorded in offset, unless it is negative,
        // before the final increment.
        if (!block.data.isEmpty() && block.currentData().opcode == 195) {
            Integer entryAt = block.valueAt(block.data.size() - 1);
            if (entryAt.intValue() > -1) {
                offset.putOffset(entryAt);
            }
        }
        offset.increment();
        return textBuilder;
    }

    @Override
    public void selectRoot() {
        // Assumes children are ordered root, then body, as the three-argument constructor adds
        // them.
        this.root = this.children.get(0);
        this.body = this.children.get(1);
    }

    @Override
    public void mergeInto(Node old, Node nodeRepl) {
        if (this.body == old) {
            this.body = nodeRepl;
        }
        // The body field is updated first, then the base class handles the shared children.
        super.mergeInto(old, nodeRepl);
    }

    @Override
    public List<Object> asList() {
        ArrayList arrayList = new ArrayList(this.children);
        // The output expression is placed at index 1, right after the first child, and the
        // remaining children follow it.
        arrayList.add(1, this.output.get(0));
        return arrayList;
    }

    @Override
    public Node getParentOrThrow() {
        // Returns a fresh, empty instance with kind 10 and a null output slot.
        return new LoopBlock2();
    }

    public LoopBlock2() {
        this.kind = 10;
        this.output.add(null);
    }

    public LoopBlock2(Node root2, Node body2, Node parent) {
        this.kind = 10;
        this.output.add(null);
        this.root = root2;
        this.children.addWithKey(root2, root2.label);
        this.body = body2;
        this.children.addWithKey(body2, body2.label);
        this.children.addWithKey(parent, parent.label);
        // partner is set only when the body's first out-edge of this kind has edge kind 1;
        // otherwise it stays as it was.
        List<Edge> outEdges = body2.getOutEdgesByKind(1073741824);
        if (!outEdges.isEmpty()) {
            Edge firstEdge = outEdges.get(0);
            if (firstEdge.kind == 1) {
                this.partner = firstEdge.target;
            }
        }
    }

    /**
     * Result length is end - start; for example, decode(6, 8, 367) yields two characters, DATA[6]
     * ^ 367 and DATA[7] ^ 367.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (DATA[start + k] ^ key);
        }
        return new String(chars);
    }
}
