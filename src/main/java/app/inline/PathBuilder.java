/*
 * Walks class, loop, element and fragment nodes through their info. When it reaches a value node,
 * it sets that block's type to a GroupList built from the block's parameters, definitions and
 * terms. The list is presized to their combined size, then filled by OrderMerger.mergeSorted in
 * that order: parameters, definitions, terms.
 */
package app.inline;

import app.frames.OrderMerger;

import app.layout.tree.Block;
import app.layout.tree.Definition;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ParameterNode;
import app.layout.tree.Term;

import app.tree.ClassNode;
import app.tree.GroupList;
import app.tree.LoopNode;
import app.tree.ValueNode;

import holder.BaseVisitor;

import java.util.List;

public class PathBuilder extends BaseVisitor {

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
    public void visitValue(ValueNode node) {
        // The value node is cast to Block, so each ValueNode visited must be one.
        Block block = (Block) node;
        List<Term> terms = block.terms;
        List<ParameterNode> parameters = block.parameters;
        List<Definition> definitions = block.definitions;
        // A null list adds nothing to the capacity. For example, 2 parameters, a null definitions
        // list and 3 terms presize the list to 5.
        int size = 0;
        if (parameters != null) {
            size = 0 + parameters.size();
        }
        if (definitions != null) {
            size += definitions.size();
        }
        if (terms != null) {
            size += terms.size();
        }
        GroupList types = new GroupList(size);
        OrderMerger.mergeSorted(types, parameters);
        OrderMerger.mergeSorted(types, definitions);
        OrderMerger.mergeSorted(types, terms);
        // Replaces any type already set. This visit does not walk further into the value node.
        block.type = types;
    }

    @Override
    public void visitFragment(FragmentNode node) {
        walk(node.info);
    }
}
