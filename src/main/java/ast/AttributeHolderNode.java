/*
 * Wraps a single Attribute, stored as its SECOND_KEY child and read back through getAttributeNode.
 * It never matches any evaluator structurally. Visitors reach it through visitAttributeHolderNode.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class AttributeHolderNode extends Node {
    public AttributeHolderNode(int type,
                               Attribute targetNode) {
        super(type);
        // The attribute is filed under SECOND_KEY, which is the same slot getAttributeNode reads
        // from.
        setChildOfType(Terms.SECOND_KEY, targetNode);
    }

    @Override
    public boolean matches2(Evaluator obj, EvalContext context) {
        // Returns false for every input, including another holder node or this node itself.
        return false;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor,
                           T key) {
        return selectorVisitor.visitAttributeHolderNode(this, key);
    }

    public final Attribute getAttributeNode() {
        return firstChildOfType(Terms.SECOND_KEY);
    }
}
