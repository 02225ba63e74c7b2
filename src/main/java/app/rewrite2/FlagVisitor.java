/*
 * Rewrites operations that sit inside an equality. evaluateSimple turns on the enabled flag, and
 * visitEquality sends every equality through evaluateSimple. visitOperation first visits an
 * operation's children. Then, while the flag is on, it checks the operation's left operand. That
 * operand must be a named group over a value node, and its CLASS_KEY attribute must yield an owned
 * edge. When all of this holds, either the enclosing LinkNode is detached or the named group takes
 * the operation's place.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.types.AbstractClassType;
import app.types.Attribute;
import app.types.Edge;
import ast.Condition;
import ast.ContextVisitor;
import ast.Equality;
import ast.LinkNode;
import ast.NamedGroupNode;
import ast.Node2;
import ast.OperationNode;
import ast.TypeKeys;
import ast.ValueNode;

public class FlagVisitor extends ContextVisitor<Void> {

    // Set while an equality is being evaluated.
    public boolean enabled;

    public FlagVisitor(ConnectionState context) {
        super(context);
    }

    @Override
    public Void evaluateSimple(Equality node, Void arg) {
        // The previous value is saved and then restored in finally. Leaving an inner equality
        // nested in an outer one therefore keeps enabled true, and an exception still resets it.
        boolean prev = enabled;
        enabled = true;
        try {
            return super.evaluateSimple(node, arg);
        } finally {
            enabled = prev;
        }
    }

    @Override
    public Void visitOperation(OperationNode term, Void arg) {
        // Children are visited first, so nested operations are rewritten before this one's left
        // operand is examined.
        visitChildren(term, (Void) arg);
        if (enabled) {
            Condition left = term.leftOperand();
            if (left instanceof NamedGroupNode) {
                NamedGroupNode namedGroupNode = (NamedGroupNode) left;
                if (namedGroupNode.getBase() instanceof ValueNode) {
                    Attribute attribute = namedGroupNode.getValue(TypeKeys.CLASS_KEY);
                    if (attribute instanceof AbstractClassType) {
                        Edge classType = ((AbstractClassType) attribute).toClassType();
                        // A null edge, or an edge without an owner, leaves the tree unchanged.
                        if (classType != null && classType.hasOwner()) {
                            Node2 parent = term.parent;
                            // A LinkNode parent is detached as a whole. Otherwise the named group
                            // is moved out and takes this operation's place, leaving the operation
                            // detached.
                            if (parent instanceof LinkNode) {
                                parent.detach();
                            } else {
                                namedGroupNode.detach();
                                term.insertBefore(namedGroupNode);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Void visitEquality(Equality node, Void arg) {
        return evaluateSimple(node, (Void) arg);
    }
}
