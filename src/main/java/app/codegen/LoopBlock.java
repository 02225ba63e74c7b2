/*
 * Wraps one GraphNode as a kind-8 leaf node whose label is the block's index. Construction keeps a
 * shared counter in the registry context ahead of every label and sets priority from the block's
 * current instruction. duplicate copies the instructions into a new block and wraps it again.
 * createNodeView renders the output statements followed by the input statements.
 */
package app.codegen;

import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.bytecode.SimpleInsnList;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import app.text.GraphNode;
import decompile.fold.CodeGenUtils;
import mapping.IndexMap;

public class LoopBlock extends Node {
    public final GraphNode block;


    public LoopBlock(GraphNode b) {
        kind = 8;

        block = b;
        label = block.index;

        ClassRegistry c = ClassRegistry.context();

        // keep the shared label counter ahead of this block's label
        if(label >= ((int[])c.state)[0])
            ((int[])c.state)[0] = label + 1;

        Insn p;
        // Priority becomes 0 when the current instruction has index 2 and an opcode other than
        // 167, and 1 when it has index 3. Otherwise priority keeps its default.
        if ((p = block.currentData()) != null && p.index == 2 && p.opcode != 167)
            priority = 0;
        else if (p != null && p.index == 3) priority = 1;

        updateFlags();
    }


    @Override
    public Node duplicate() {
        // The new block is numbered from counter 0 and receives a copy() of each instruction. Its
        // constructor then pushes the label counter past the new index.
        GraphNode b = new GraphNode(ClassRegistry.context().takeAndIncrement(0));

        // copy instructions
        InsnList dest = new SimpleInsnList();

        for (int i = 0; i < block.data.size(); i++)
            dest.put(block.data.get(i).copy(), -1);

        b.data = dest;

        return new LoopBlock(b);
    }


    @Override
    public WrappingTextBuilder createNodeView(int level, IndexMap indexMap) {
        WrappingTextBuilder buffer = CodeGenUtils.renderStatements(outputs, level, indexMap);

        buffer.append(CodeGenUtils.renderStatements(inputs, level, indexMap));

        return buffer;
    }
}
