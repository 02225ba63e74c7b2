/*
 * Expands comparison binary expressions into nested conditionals built from equality and ordering
 * tests, then recurses into the replacement. When both operands are RefNodes to an Event, they are
 * compared directly. Otherwise the difference left minus right is stored in a fresh unnamed member
 * from the GraphBuilder and compared with a zero constant of the left operand's kind. Expressions
 * whose operator is not a comparison are only recursed into.
 */
package rewrite;

import app.coverage.Coverage;
import app.expr.Accessor;
import app.expr.BinaryExpr;
import app.expr.BinaryOp;
import app.expr.ConditionalNode;
import app.expr.ConstantNode;
import app.expr.ExprOp;
import app.expr.PairNode;
import app.expr.RefNode;
import app.graph4.GraphBuilder;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import app.event.Event;
import app.access.AccessMode;

import codec.BaseVisitor;

public class OpDecomposer extends BaseVisitor {
    /**
     * Supplies the unnamed member that holds the temporary difference.
     */
    public final GraphBuilder strategy;

    // Expands a three-way compare into nested conditionals yielding 0, -1 or 1.
    @Override
    public ClassType rewriteExpression(ClassType expr, ConstraintMap constraintMap,
                                     TypeMembers typeMembers, AccessMode accessMode) {
        ClassType result = expr;
        if (expr instanceof BinaryExpr) {
            BinaryExpr binaryExpr = (BinaryExpr) expr;
            boolean isLogicalOp = binaryExpr.op.comparison;
            if (isLogicalOp) {
                ExprOp accessOp = ExprOp.EQ;
                ClassType left = binaryExpr.first;
                ClassType right = binaryExpr.second;

                Accessor outerAccessor;

                // Two Event references are compared as they are instead of being subtracted.
                boolean bothEvent =
                        ((left instanceof RefNode) && ((RefNode) left).ref instanceof Event)
                                && ((right instanceof RefNode) && ((RefNode) right).ref instanceof Event);
                if (bothEvent) {
                    outerAccessor = new Accessor(binaryExpr.context, left, right, accessOp);
                } else {
                    MemberType tempRef = strategy.newUnnamedNode(left.getDeclaredKind());
                    // createForKind may return null when it builds no zero for that kind; the
                    // integer zero is then used instead.
                    ClassType zero = ConstantNode.createForKind(
                            left.getDeclaredKind().getKind(),
                            left.getDeclaredKind(),
                            0
                    );
                    if (zero == null) {
                        zero = ConstantNode.INT_ZERO_NODE;
                    }

                    // Compare the difference of both operands with zero.
                    outerAccessor = new Accessor(
                            binaryExpr.context,
                            new PairNode(
                                    Coverage.UNKNOWN,
                                    tempRef,
                                    new BinaryExpr(
                                            binaryExpr.context,
                                            left,
                                            right,
                                            BinaryOp.SUB
                                    )
                            ),
                            zero,
                            accessOp
                    );

                    // From here on, the ordering test compares the stored difference with zero
                    // instead of recomputing it. Example: left 7 and right 3 give a difference of
                    // 4, which is not equal to 0; under the GT form 4 > 0 holds, so the result is
                    // 1.
                    left = new RefNode(tempRef);
                    right = zero;
                }

                // Ordinals 1 and 3 test GT after equality (equal gives 0, greater gives 1,
                // otherwise -1). Ordinals 0, 2 and 4 test LT (equal gives 0, less gives -1,
                // otherwise 1). When none of EQ, GT and LT holds, the first form yields -1 and the
                // second yields 1. Any other ordinal leaves the expression unreplaced.
                switch (binaryExpr.op.ordinal()) {
                    case 1:
                    case 3:
                        result = new ConditionalNode(
                                Coverage.UNKNOWN,
                                outerAccessor,
                                ConstantNode.INT_ZERO_NODE,
                                new ConditionalNode(
                                        binaryExpr.context,
                                        new Accessor(binaryExpr.context, left, right, ExprOp.GT),
                                        ConstantNode.INT_ONE_NODE,
                                        ConstantNode.NEG_ONE_INT
                                )
                        );
                        break;
                    case 0:
                    case 2:
                    case 4:
                        result = new ConditionalNode(
                                Coverage.UNKNOWN,
                                outerAccessor,
                                ConstantNode.INT_ZERO_NODE,
                                new ConditionalNode(
                                        binaryExpr.context,
                                        new Accessor(binaryExpr.context, left, right, ExprOp.LT),
                                        ConstantNode.NEG_ONE_INT,
                                        ConstantNode.INT_ONE_NODE
                                )
                        );
                        break;
                }


            }
        }

        // Recursion runs on the replacement, so the original operands are visited inside the new
        // conditionals.
        return result.withArguments(this, constraintMap, typeMembers, accessMode);
    }

    public OpDecomposer(GraphBuilder strategy) {
        super(8);
        this.strategy = strategy;
    }
}
