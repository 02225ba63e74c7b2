/*
 * A visitor that walks class, loop, element and fragment nodes down into their info. For each
 * value node it merges the block's parameters, definitions and terms, in that order, into one
 * GroupList by line level, and stores the result as the node's type. The terms are walked before
 * the merge, so nested blocks are handled before the block that encloses them.
 */
package app.inline;

import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.Measured;
import app.tree.ClassNode;
import app.tree.GroupList;
import app.tree.LoopNode;
import app.tree.ValueNode;
import holder.BaseVisitor;

import java.util.List;

/**
 * Orders the members of each body: fields, methods and inner types are merged into one member
 * list by the line they come from (members without a line keep their order at the end), and the
 * body takes the first line of its members.
 */
public class Annotation extends BaseVisitor {
    @Override
    public void visitClass(ClassNode node) {
        walk(node.info);
    }

    @Override
    public void visitLoop(LoopNode node) {
        walk(node.info);
    }

    @Override
    public void visitElement(ElementNode node) {
        walk(node.info);
    }

    @Override
    public void visitFragment(FragmentNode node) {
        walk(node.info);
    }

    @Override
    public void visitValue(ValueNode node) {
        // Value nodes that reach this visitor must be Blocks, or the cast throws.
        Block block = (Block) node;
        List<? extends Measured> terms = block.terms;
        if (terms != null) {
            for (Measured term : terms) {
                walk(term);
            }
        }
        // Because a member is inserted only before a strictly later level, ties keep list order: a
        // parameter and a definition on the same line stay parameter first.
        GroupList members = new GroupList();
        merge(members, block, block.parameters);
        merge(members, block, block.definitions);
        merge(members, block, terms);
        node.type = members;
    }

    /** Inserts each member before the first member that starts on a later line. */
    private static void merge(GroupList members, Block block, List<? extends Measured> list) {
        if (list == null) {
            return;
        }
        block.updateLevel(list);
        for (Measured member : list) {
            int level = member.getLevel();
            int index = members.size();
            // A member with level 0 or below is appended at the end. Any other member goes before
            // the first member with a higher level and after any with an equal one. Example: with
            // levels [3, 7], a new 5 gives [3, 5, 7] and a new 7 gives [3, 7, 7]. Unlevelled
            // members already in the list never stop the scan, because 0 is never higher.
            if (level > 0) {
                for (int i = 0; i < members.size(); i++) {
                    int other = ((Measured) members.get(i)).getLevel();
                    if (other > level) {
                        index = i;
                        break;
                    }
                }
            }
            members.add(index, member);
        }
    }
}
