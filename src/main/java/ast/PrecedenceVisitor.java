/*
 * Each visit method first checks the relevant children with parenthesizeIfBelow against a
 * threshold, then calls visitChildren, so a parent fixes its children before it descends into
 * them. precedenceOf ranks nodes: 1 for operations and relations, 2 for conditionals, 10 for
 * applications, 15 for scoped terms, 14 or 16 for combinators, a per-scope table for MapNode, and
 * 16 for everything else. A child whose rank is below its threshold is wrapped in a WrapperNode.
 */
package ast;

import app.util8.CoreUtils;
import ast.BaseVisitor;
import functional.Mapper;

// Wraps operands in parentheses where their precedence is lower than the surrounding construct requires
public final class PrecedenceVisitor extends BaseVisitor {

    public PrecedenceVisitor() {
        super(0x6);
    }

    /**
     * Example: a CombinatorSelector of kind 8 or 9 ranks 16, and any other kind ranks 14. A node
     * of none of the listed types ranks 16, so thresholds up to 16 never wrap it.
     */
    public static int precedenceOf(Condition entry) {
        int id = 0xe;
        if (entry instanceof CombinatorSelector) {
            id = ((CombinatorSelector) entry).kind;
            int count = 0x10;
            if (id != 9 && id != 8) {
                count = 0xe;
            }
            return count;
        } else {
            if (entry instanceof ScopedTerm) {
                return 0xf;
            } else if (!(entry instanceof MapNode)) {
                if (entry instanceof Application2) {
                    return 0xa;
                } else if (entry instanceof Conditional) {
                    return 2;
                } else if (!(entry instanceof OperationNode) && !(entry instanceof RelationNode)) {
                    return 0x10;
                } else {
                    return 1;
                }
            } else {
                int i;
                // The MapNode scope ordinal selects the rank; ordinal 0, or any ordinal above 19,
                // reaches default and throws.
                switch (((MapNode) entry).scope.ordinal()) {
                    case 1:
                        i = 8;
                        break;
                    case 2:
                        i = 6;
                        break;
                    case 3:
                        i = 7;
                        break;
                    case 4:
                        i = 5;
                        break;
                    case 5:
                        i = 4;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        i = 10;
                        break;
                    case 10:
                    case 11:
                        i = 9;
                        break;
                    case 12:
                    case 13:
                        i = 12;
                        break;
                    case 14:
                    case 15:
                    case 16:
                        i = 13;
                        break;
                    case 17:
                    case 18:
                    case 19:
                        i = 11;
                        break;
                    default:
                        throw CoreUtils.createUnsupportedOperationException();
                }
                return i;
            }
        }
    }

    /**
     * Wraps only when the rank is strictly below i; an equal rank is left bare.
     */
    public static void parenthesizeIfBelow(Condition node, int i) {
        if (precedenceOf(node) < i) {
            node.replaceUsing(PrecedenceVisitor.PARENTHESIZING_OP);
        }
    }

    /**
     * Replacement function used by replaceUsing; it casts its argument to Condition and wraps it
     * in a new WrapperNode.
     */
    public static final Mapper<Node2, Node2> PARENTHESIZING_OP = (Mapper<Node2, Node2>) new Mapper() {
        @Override
        public Object apply(Object x) {
            Node2 block = (Node2) x;
            return new WrapperNode((Condition) block);
        }
    };

    @Override
    public Object visitMapNode(MapNode node, Object model) {
        Void c = (Void) model;

        Node2 node2;
        int val = precedenceOf(node);
        // Example for ranks below 9: scope ordinal 2 gives rank 6, so a key that is a MapNode of
        // the same scope ranks 6, is not below 6 and stays bare. A value with that same scope is
        // wrapped, because 6 < 9.
        if (val < 0x9) {
            node2 = node.getKeyCondition();
            if ((node2 instanceof MapNode ? ((MapNode) node2).scope : null) == node.scope) {
                parenthesizeIfBelow(node.getKeyCondition(), val);
            } else {
                parenthesizeIfBelow(node.getKeyCondition(), 0x9);
            }
            parenthesizeIfBelow(node.getValueCondition(), 0x9);
        } else {
            // For ranks of 9 and above, the key needs the same rank and the value one more; e.g.
            // at rank 10 a rank-10 key stays bare and a rank-10 value is wrapped, since 10 < 11.
            int part2 = val + 1;

            parenthesizeIfBelow(node.getKeyCondition(), val);
            parenthesizeIfBelow(node.getValueCondition(), part2);
        }
        visitChildren(node, c);
        return null;
    }

    @Override
    public Object visitTaggedPair(TaggedPair node4, Object model) {
        Void c = (Void) model;
        // The left side must rank 16. A Conjunction left is then wrapped regardless of its rank;
        // if the first call already wrapped it, getLeft returns the WrapperNode and the check
        // fails.
        parenthesizeIfBelow(node4.getLeft(), 0x10);
        if (node4.getLeft() instanceof Conjunction) {
            Condition left = node4.getLeft();
            ((Conjunction) left).replaceUsing(PARENTHESIZING_OP);
        }
        visitChildren(node4, c);
        return null;
    }

    @Override
    public Object visitConditional(Conditional node3, Object model) {
        Void c = (Void) model;
        // All three parts need rank 16, so operations, conditionals, applications, maps and
        // combinators of kinds other than 8 and 9 are wrapped there.
        parenthesizeIfBelow(node3.getFirst(), 0x10);
        parenthesizeIfBelow(node3.getSecond(), 0x10);
        parenthesizeIfBelow(node3.getThird(), 0x10);
        visitChildren(node3, c);
        return null;
    }

    @Override
    public Object visitNamedGroupNode(NamedGroupNode node2, Object model) {
        Void c = (Void) model;
        parenthesizeIfBelow(node2.getBase(), 0x10);
        visitChildren(node2, c);
        return null;
    }

    @Override
    public Object visitScopedTerm(ScopedTerm node, Object model) {
        Void c = (Void) model;
        Condition inner = node.getInner();

        // The inner part needs at least 14.
        parenthesizeIfBelow(inner, 0xe);
        boolean zero = inner instanceof CombinatorSelector;
        // Combinators other than kinds 2 and 3 are also wrapped when the scope is Parameterized.
        if (zero && ((CombinatorSelector) inner).kind != 0x3 && ((CombinatorSelector) inner).kind != 0x2 && node.getScope() instanceof Parameterized) {
            inner.replaceUsing(PARENTHESIZING_OP);
        }

        // negative numeric constants need parentheses
        if (inner instanceof ConstantNode) {
            Object children = ((ConstantNode) inner).value;
            zero = children instanceof Number;
            if (zero) {
                Number number = (Number) children;
                // Float and Double are tested with doubleValue, other numbers with longValue. For
                // example, -1.5 and -3 count as negative, while 0 and -0.0 do not.
                if (children instanceof Float | children instanceof Double) {
                    zero = number.doubleValue() < 0.0;
                } else {
                    zero = number.longValue() < 0x0;
                }

                if (zero) {
                    inner.replaceUsing(PARENTHESIZING_OP);
                }
            }
        }

        visitChildren(node, c);
        return null;
    }

    @Override
    public Object visitCombinator(CombinatorSelector node, Object model) {
        Void c = (Void) model;
        Condition right = node.target();
        // The target needs the combinator's own rank; a target that is itself a combinator is
        // wrapped in any case.
        parenthesizeIfBelow(right, precedenceOf(node));
        if (right instanceof CombinatorSelector) {
            right.replaceUsing(PARENTHESIZING_OP);
        }

        visitChildren(node, c);
        return null;
    }

    @Override
    public Object visitOperation(OperationNode node3, Object model) {
        Void c = (Void) model;
        // The left operand needs only 2 and the right needs 11, so an Application2 (rank 10) stays
        // bare on the left but is wrapped on the right.
        parenthesizeIfBelow(node3.leftOperand(), 0x2);
        parenthesizeIfBelow(node3.rightOperand(), 0xb);
        visitChildren(node3, c);
        return null;
    }


    @Override
    public Object visitApplication(Application2 node3, Object model) {
        Void c = (Void) model;
        // The function position must rank 16.
        parenthesizeIfBelow(node3.getFunction(), 0x10);
        visitChildren(node3, c);
        return null;
    }

    @Override
    public Object visitCall(Call node4, Object model) {
        Void c = (Void) model;
        // The callee must rank 16.
        parenthesizeIfBelow(node4.getCallee(), 0x10);
        visitChildren(node4, c);
        return null;
    }
}
