/*
 * In each block, removes at most one scoped entry from the sequence of each counted model
 * definition. When exactly one definition was counted and its emptied sequence has no owner
 * entries, that definition is dropped from the block.
 */
package app.inline;

import holder.BaseVisitor;
import app.layout.tree.Block;
import app.layout.tree.Definition;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.Measured;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.ValueNode;
import app.tree3.Element;
import app.tree3.Node;
import app.tree3.Sequence;
import app.util7.SingleItem;
import nodes.ExprNode;

import java.util.Iterator;
import java.util.List;

public class ListPruner extends BaseVisitor {
    /**
     * The definition to drop; it is set only when its sequence ended up empty and its owner is
     * null or empty.
     */
    public Measured removable;
    /**
     * Counts definitions without bit 0x400, whatever their meta holds.
     */
    public int removedCount;

    @Override
    public void visitClass(ClassNode node) {
        walk(node.info);
    }

    @Override
    public void visitLoop(LoopNode node) {
        walk(node.info);
    }

    @Override
    public void visitValue(ValueNode node) {
        Block entry = (Block) node;
        List<Definition> list = entry.definitions;

        removable = null;
        removedCount = 0;
        walk(list);
        // Removal needs a count of exactly 1; e.g. two counted definitions that are both emptied
        // leave the list untouched.
        if (removedCount == 1 && removable != null) {
            list.remove(removable);
        }
    }

    @Override
    public void visitCallback(VariableNode node) {
    }

    @Override
    public void visitElement(ElementNode node) {
        walk(node.info);
    }

    @Override
    public void visitExpression(ExpressionNode node) {
    }

    @Override
    public void visitFragment(FragmentNode node) {
        walk(node.info);
    }

    @Override
    public void visitModelDefinition(ModelDefinition def) {
        // Definitions with bit 0x400 set are neither pruned nor counted.
        if ((def.position & 0x400) == 0) {
            Element meta = def.meta;
            if (meta != null && meta.isSequence()) {
                Sequence seq = (Sequence) def.meta;
                Iterator<Node> iterator = seq.iterator();
                while (iterator.hasNext()) {
                    ExprNode expr2 = iterator.next().getName();
                    if (!expr2.isScoped()) {
                        continue;
                    }
                    // Without bit 0x200, a scoped entry whose scope is non-empty is kept and the
                    // search moves on; with the bit set, the first scoped entry is taken.
                    if ((def.position & 0x200) == 0) {
                        SingleItem alt = expr2.getScope();
                        if (alt != null && alt.size() != 0) {
                            continue;
                        }
                    }
                    // Removes at most one entry per definition.
                    iterator.remove();
                    break;
                }

                if (seq.isEmpty()) {
                    SingleItem owner = def.owner;
                    if (owner == null || owner.size() == 0) {
                        removable = def;
                    }
                }
            }
            removedCount++;
        }
    }

    @Override
    public void visitLink(LinkNode node) {
    }
}
