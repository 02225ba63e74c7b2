/*
 * Wraps integer literals in an explicit value expression when their target type falls in one of
 * two type categories. For a container node, the outer visitor first has the container rewrite its
 * children with the inner WrapVisitor, and only then hands the node itself to the base visitor.
 * The inner visitor looks at one node at a time. For an explicit ValueExpr it tests the operand
 * against the expression's own type info. For any other expression it tests the expression against
 * its declared kind.
 */
package rewrite;

import app.coverage.Coverage;
import app.expr.ConstantNode;
import app.expr.ContainerNode;
import app.expr.ValueExpr;
import app.model.ClassType;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import app.access.AccessMode;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;

import codec.BaseVisitor;

public class DispatchVisitor extends BaseVisitor {
    /**
     * One inner visitor per outer instance, reused for every container. WrapVisitor is a
     * non-static inner class, so it is tied to this instance.
     */
    public final WrapVisitor innerVisitor = new WrapVisitor();

    public DispatchVisitor() {
        super(8);
    }

    @Override
    public ClassType rewriteExpression(ClassType expr, ConstraintMap constraintMap,
                                     TypeMembers typeMembers, AccessMode accessMode) {
        // Children are rewritten before the base handling runs, so the base visitor already sees
        // the wrapped children.
        if (expr instanceof ContainerNode) {
            ((ContainerNode) expr).rewriteChildren(innerVisitor, constraintMap, typeMembers, accessMode);
        }
        return super.rewriteExpression(expr, constraintMap, typeMembers, accessMode);
    }

    public class WrapVisitor extends BaseVisitor {

        public WrapVisitor() {
            super(8);
        }

        // Wraps an integer literal in a value expression when the target type's category has ordinal 1 or 3.
        public final ClassType wrapIfNeeded(ClassType original, ClassType expr, TypeRef type) {
            if (expr instanceof ConstantNode && ((ConstantNode) expr).value.kind == 1) {
                // A type that is not a ColumnRef gets ordinal -1, which matches neither case, so
                // the original is returned.
                int ordinal = type.getType() instanceof ColumnRef ? ((ColumnRef) type.getType()).ordinal() : -1;
                if (ordinal == 1 || ordinal == 3) {
                    return new ValueExpr(Coverage.UNKNOWN, type, expr, true);
                }
            }
            return original;
        }

        @Override
        public ClassType rewriteExpression(ClassType original, ConstraintMap constraintMap,
                                         TypeMembers typeMembers, AccessMode accessMode) {

            ClassType typeExpr = original;

            if (original instanceof ValueExpr) {
                ValueExpr valueExpr = (ValueExpr) original;
                // A ValueExpr that is not explicit is returned as it is. An explicit one whose
                // operand is an integer literal is replaced by a new ValueExpr around that
                // operand, carrying the same info.
                if (valueExpr.explicit) {
                    typeExpr = wrapIfNeeded(original, valueExpr.operand, valueExpr.info);
                }
            } else {
                typeExpr = wrapIfNeeded(original, original, original.getDeclaredKind());
            }

            return typeExpr;
        }

    }
}
