/*
 * Simplifies boolean-valued tree shapes in place. It rewrites comparisons against true or false
 * literals, conditionals whose branches are those literals, and kind-2 selectors over MapNodes.
 * Each rewrite replaces the node in its parent and then visits the replacement, so chained
 * simplifications collapse in one pass. OperationNode handling folds a right-hand MapNode that
 * repeats the left operand into the operation code, and turns operation 2 or 3 with a right
 * operand of 1 or -1 into a kind-6 or kind-7 selector. Each in-place field change is preceded by
 * that node's beforeModify call.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.types.AbstractScopedResolver;
import app.types.EmptyValue;
import app.types.TypeNode;

import ast.CombinatorSelector;
import ast.Conditional;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.Condition;
import ast.ExprResolver;
import ast.MapNode;
import ast.Node2;
import ast.OperationNode;
import ast.Operator;
import ast.ScopedTerm;

import analysis.simplify.ExprRewriter;
import functional.Mapper;
import eval.EvalResult;

public class BooleanSimplifier extends ContextVisitor<Node2> {
    /**
     * Resolves an operand to an EvalResult whose type drives the primitive-scope and string
     * checks; apply may return null, and both direct call sites here check for it.
     */
    public final ExprResolver mapper;
    // Strips an existing kind-2 unary node, or wraps the node in a new one.
    public static final Mapper<Node2, Node2> doubleNegation = new Mapper<Node2, Node2>() {
        @Override
        public Node2 apply(Node2 l) {
            Node2 c;
            if (l instanceof CombinatorSelector &&
                    ((CombinatorSelector) l).kind == 2) {
                c = ((CombinatorSelector) l).target();
                // Detached so that replaceUsing can put the inner node where the selector stood;
                // the selector itself is dropped.
                c.detach();
                return c;
            }
            // Any other node gets a new kind-2 wrapper; a node that is not a Condition fails this
            // cast.
            return new CombinatorSelector(2, (Condition) l);
        }
    };
    /**
     * Both constants serve only as patterns for matchesStandalone; rewrites build fresh
     * ConstantNodes rather than inserting these shared instances.
     */
    public static final ConstantNode trueConstant = new ConstantNode(-34, true);
    public static final ConstantNode falseConstant = new ConstantNode(-34, false);
    public BooleanSimplifier(ConnectionState c) {
        super(c);
        this.mapper = new ExprResolver(c);
    }

    @Override
    public Node2 visitMapNode(MapNode m, Void ctx) {
        Condition l, r;
        Operator f = Operator.NOT_EQUAL;
        // Only equality and inequality with a true or false literal are simplified; any other
        // operator, or a comparison with no literal side, falls through to a plain child visit.
        if (m.scope == Operator.EQUAL || m.scope == f) {
            if (trueConstant.matchesStandalone(l = m.getKeyCondition()) ||
                    falseConstant.matchesStandalone(l)) {
                if (trueConstant.matchesStandalone(r = m.getValueCondition()) ||
                        falseConstant.matchesStandalone(r)) {
                    // When both sides are literals, the comparison folds to a constant at the
                    // MapNode's position. Since == binds tighter than ^, true != false gives (true
                    // == false) ^ true, which is true.
                    return new ConstantNode(m.position, trueConstant.matchesStandalone(l) ==
                            trueConstant.matchesStandalone(r) ^ (m.scope == f));
                }
                // The other side is kept as is or wrapped in a kind-2 selector: false == x and
                // true != x wrap x, while true == x and false != x yield x alone.
                boolean inv = falseConstant.matchesStandalone(l) ^ (m.scope == f);
                r = m.getValueCondition();
                r.detach();
                if (inv)
                    r = new CombinatorSelector(2, r);
                m.replaceWith(r);
                // The replacement is visited again, so a nested literal comparison or the wrapper
                // created here is simplified in the same pass.
                return r.accept(this, ctx);
            }
            // Mirror of the branch above with the literal on the value side, so x == false ends
            // the same way as false == x.
            if (trueConstant.matchesStandalone(r = m.getValueCondition()) ||
                    falseConstant.matchesStandalone(r)) {
                boolean inv = falseConstant.matchesStandalone(r) ^ (m.scope == f);
                l = m.getKeyCondition();
                l.detach();
                if (inv)
                    l = new CombinatorSelector(2, l);
                m.replaceWith(l);
                return l.accept(this, ctx);
            }
        }
        visitChildren(m, (Void) ctx);
        return null;
    }

    @Override
    public Node2 visitConditional(Conditional n, Void ctx) {
        Condition c = n.getFirst();
        Node2 f = n.getSecond();
        Node2 e = n.getThird();
        // c ? true : false collapses to c itself; all three children are detached before c moves
        // into the conditional's place.
        if (trueConstant.matchesStandalone(f) &&
                falseConstant.matchesStandalone(e)) {
            c.detach();
            f.detach();
            e.detach();
            n.replaceWith(c);
            return c.accept(this, ctx);
        }
        if (falseConstant.matchesStandalone(f) &&
                trueConstant.matchesStandalone(e)) {
            c.detach();
            f.detach();
            e.detach();
            // c ? false : true becomes c under a kind-2 selector, which visitCombinator may then
            // push into a comparison.
            CombinatorSelector c2 = new CombinatorSelector(2, c);
            n.replaceWith(c2);
            return visitCombinator(c2, ctx);
        }
        visitChildren(n, (Void) ctx);
        return null;
    }

    @Override
    public Node2 visitCombinator(CombinatorSelector c, Void ctx) {
        boolean f = false, e = false;
        MapNode m;
        // A kind-2 selector over a MapNode with operator ordinal 6 to 11 is removed and the
        // operator is swapped for its counterpart; for example, ordinal 10 becomes NOT_EQUAL and
        // 11 becomes EQUAL.
        if (c.kind == 2 &&
                c.target() instanceof MapNode) {
            m = (MapNode) c.target();
            switch (m.scope.ordinal()) {
                case 6:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.LESS_THAN_OR_EQUAL;
                    break;
                case 7:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.LESS_THAN;
                    break;
                case 8:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.GREATER_THAN_OR_EQUAL;
                    break;
                case 9:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.GREATER_THAN;
                    break;
                case 10:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.NOT_EQUAL;
                    break;
                case 11:
                    f = true;
                    m.beforeModify();
                    m.scope = Operator.EQUAL;
                    break;
                default:
                    f = false;
                    break;
            }
            if (f) {
                // The MapNode takes the selector's place and goes through visitMapNode, which can
                // still fold an equality with a boolean literal.
                c.replaceWith(m);
                return visitMapNode(m, ctx);
            } else {
                Node2 k, v;
                switch (m.scope.ordinal()) {
                    // Ordinals 4 and 5 swap to LOGICAL_OR and LOGICAL_AND; any other operator
                    // leaves e false and the selector in place.
                    case 4:
                        e = true;
                        m.beforeModify();
                        m.scope = Operator.LOGICAL_OR;
                        break;
                    case 5:
                        e = true;
                        m.beforeModify();
                        m.scope = Operator.LOGICAL_AND;
                        break;
                }
                if (e) {
                    k = m.getKeyCondition();
                    v = m.getValueCondition();
                    // Each operand is flipped by doubleNegation: one already under a kind-2
                    // selector is unwrapped and any other is wrapped, so the selector is pushed
                    // down onto both sides before it is removed.
                    k.replaceUsing(doubleNegation);
                    v.replaceUsing(doubleNegation);
                    c.replaceWith(m);
                    return visitMapNode(m, ctx);
                }
            }
        }
        visitChildren(c, (Void) ctx);
        return null;
    }

    @Override
    public Node2 visitOperation(OperationNode b, Void ctx) {
        Condition l = b.leftOperand(), r = b.rightOperand();
        // Only operation 1 tries comparison folding; any other operation code tries the 1 or -1
        // rewrite instead.
        if (b.operation == 1) {
            if (r instanceof ScopedTerm) {
                ScopedTerm o = (ScopedTerm) r;
                TypeNode scopeResult = o.getScope().resolveType();
                Condition inner = o.getInner();

                // The right side may be a ScopedTerm with a primitive scope type around a MapNode,
                // and the left operand may resolve to an equivalent type. Then folding is tried on
                // the inner MapNode, and on success the ScopedTerm is replaced by what now sits
                // inside it.
                if (scopeResult != null && scopeResult.isPrimitive()) {
                    if (inner instanceof MapNode) {
                        EvalResult t = mapper.apply(l);
                        if (t != null &&
                                AbstractScopedResolver.equivalent(scopeResult, t.type)) {
                            if (tryRewriteComparison(b, l, inner)) {
                                Condition result = o.getInner();
                                result.detach();
                                r.replaceWith(result);
                                return result.accept(this, ctx);
                            }
                        }
                    }
                }
            }
            // After a rewrite b may have been replaced by a selector from tryNegateOne, so l's
            // current parent is visited rather than b.
            if (tryRewriteComparison(b, l, r))
                return l.parent.accept(this, ctx);
        }
        else if (tryNegateOne(b, l, r)) {
            return l.parent.accept(this, ctx);
        }
        visitChildren(b, (Void) ctx);
        return null;
    }

    /**
     * Folds other into b when other is a MapNode that repeats operand. With operand on the key
     * side, the MapNode gives way to its value, b takes operationKind of the MapNode's operator,
     * and tryNegateOne is then tried. Returns true only if b changed; an operator kind of 0 leaves
     * everything untouched.
     */
    public final boolean tryRewriteComparison(OperationNode b, Condition operand, Condition other) {
        int cmp;
        if (other instanceof MapNode) {
            MapNode m = (MapNode) other;
            Node2 l = m.getKeyCondition(), r = m.getValueCondition();
            Operator f = m.scope;
            if (l.matchesStandalone(operand)) {
                cmp = OperationNode.operationKind(f);
                if (cmp != 0) {
                    r.detach();
                    other.replaceWith(r);
                    b.beforeModify();
                    b.operation = cmp;
                    tryNegateOne(b, b.leftOperand(), b.rightOperand());
                    return true;
                }
            }
            else {
                // With operand on the value side, the key takes the MapNode's place only for the
                // operator ordinals listed. Both types must resolve, and neither the operand's nor
                // the key's type may be the string type.
                switch (f.ordinal()) {
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                        if (r.matchesStandalone(operand)) {
                            EvalResult
                                    l2 = mapper.apply(operand), r2 = mapper.apply(l);
                            if (l2 != null && l2.type != null &&
                                    r2 != null && r2.type != null) {
                                TypeNode stringType;
                                if (!((stringType = EmptyValue.STRING).isSameType(l2.type) ||
                                        stringType.isSameType(r2.type))) {
                                    cmp = OperationNode.operationKind(f);
                                    // == and != have no compound form (code 0): left unchanged,
                                    // as on the other side
                                    if (cmp != 0) {
                                        l.detach();
                                        other.replaceWith(l);
                                        b.beforeModify();
                                        b.operation = cmp;
                                        return true;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Replaces b with a kind-6 or kind-7 selector over l when b's operation is 2 or 3. The right
     * operand, after unwrapping ScopedTerms that hasUsableTarget accepts, must be a literal of 1
     * or -1. b and its right operand drop out of the tree; returns whether b was replaced.
     */
    public final boolean tryNegateOne(OperationNode b, Condition l, Condition o) {
        long d;
        Object value;
        if (b.operation == 3 || b.operation == 2) {
            while (o instanceof ScopedTerm &&
                    ExprRewriter.hasUsableTarget(mapper, (ScopedTerm) o))
                o = ((ScopedTerm) o).getInner();
            if (o instanceof ConstantNode) {
                value = ((ConstantNode) o).value;
                if (value instanceof Number) {
                    if ((value instanceof Float) ||
                            (value instanceof Double)) {
                        double dv = ((Number) value).doubleValue();
                        // A floating literal counts only when exactly 1.0 or -1.0; 1.5 gives d = 0
                        // and no rewrite. Characters use their code value.
                        d = Math.abs(dv) == 1 ? (long) dv : 0;
                    }
                    else {
                        d = ((Number) value).longValue();
                    }
                }
                else if (value instanceof Character)
                    d = ((Character) value).charValue();
                else d = 0;

                if (Math.abs(d) == 1) {
                    // Operation 2 with 1 or operation 3 with -1 gives kind 6; operation 2 with -1
                    // or operation 3 with 1 gives kind 7.
                    int f = d == 1 ^ b.operation == 3 ?
                            6 : 7;
                    l.detach();
                    CombinatorSelector q = new CombinatorSelector(f, l);
                    b.replaceWith(q);
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
