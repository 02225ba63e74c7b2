/*
 * Node pairing an owner expression, stored under Terms.NAME_KEY, with a list of NamedTerm children
 * under Terms.SCOPE_KEY and further children typed by typeKey. The four-argument constructor
 * stores the owner and appends one NamedTerm built from the name and condition. Matching needs a
 * non-top-level ScopedNode partner whose owner, typeKey children and scope children all match.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ScopedNode extends Node {
    public static final TokenType<EnumLiteral> typeKey = Clause.NODE_TYPE2;

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T context) {
        return visitor.visitScopedNode(this, context);
    }

    public final ExprNode getOwner() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    public final TypedChildren<NamedTerm> childScope() {
        return new TypedChildren<>(this, Terms.SCOPE_KEY);
    }

    public ScopedNode() {
        super(-34);
    }

    public ScopedNode(ExprNode nameExpr, String name, int offset, Condition enumTerm) {
        // A given condition's position wins over the offset argument.
        super(enumTerm != null ? enumTerm.position : offset);
        setChildOfType(Terms.NAME_KEY, nameExpr);
        TypedChildren<NamedTerm> scope = this.childScope();
        scope.owner.appendChild(new NamedTerm(name, enumTerm), scope.nodeType);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext root) {
        boolean lhsMatch = false;

        if (evaluator instanceof ScopedNode) {
            ScopedNode otherNode = (ScopedNode) evaluator;

            // Each check runs only after the previous one passed, so the child lists are compared
            // only once the owners match.
            if (!evaluator.isTopLevel()) {
                if (getOwner().matches2(otherNode.getOwner(), root)) {
                    if (new TypedChildren<>(this, typeKey)
                            .sameShape(new TypedChildren<>(otherNode, typeKey), root))
                    {
                        if (this.childScope()
                                .sameShape(otherNode.childScope(), root)) {
                            lhsMatch = true;
                        }
                    }
                }
            }
        }

        return lhsMatch;
    }
}
