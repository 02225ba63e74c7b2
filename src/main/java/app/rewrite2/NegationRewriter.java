/*
 * Works bottom-up: each visit first visits the children, then checks the node itself, so a literal
 * is normalised before its parent is examined. MapNodes with operator ordinal 12 or 13 and
 * OperationNodes with operation ordinal 1 or 2 move a negative literal's sign into the operator. A
 * MapNode with operator ordinal 3 and a literal -1 becomes a kind-3 selector. Kind-4 or kind-5
 * selectors over literals are dropped where the literal can stand alone.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.types.EmptyValue;
import app.types.NumericKind;
import app.types.TypeNode;

import ast.CombinatorSelector;
import ast.Coercions;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.Condition;
import ast.ExprResolver;
import ast.MapNode;
import ast.Node2;
import ast.OperationNode;
import ast.Operator;
import ast.ScopedTerm;
import ast.TypeKeys;

import codec2.Checks;

import eval.EvalResult;

// Moves the sign of negative numeric literals into the surrounding operator or unary node.
public class NegationRewriter extends ContextVisitor<Void> {
    /**
     * Resolves the left or key operand's type; a null result, a null type or the string type
     * leaves the node unchanged.
     */
    public final ExprResolver mapper;

    public NegationRewriter(ConnectionState c) {
        super(c);
        this.mapper = new ExprResolver(c);
    }

    @Override
    public Void visitMapNode(MapNode m, Void ctx) {
        visitChildren(m, (Void) ctx);
        Operator f;
        // Ordinals 12 and 13 need a non-string key type and a literal value. A negative literal is
        // negated and ADD and SUBTRACT swap, so x + -3 becomes x - 3.
        switch (m.scope.ordinal()) {
            case 12:
            case 13: {
                EvalResult t = mapper.apply(m.getKeyCondition());
                if (t == null) break;
                TypeNode ct = t.type;
                if (ct == null || ct.isSameType(EmptyValue.STRING)) break;
                if (!(m.getValueCondition() instanceof ConstantNode)) break;
                ConstantNode operand = (ConstantNode) m.getValueCondition();
                Object operandValue = operand.value;
                if (operandValue instanceof Number) {
                    boolean isNegative;
                    Number result;
                    if ((operandValue instanceof Float) || (operandValue instanceof Double)) {
                        double operV = (Double) Coercions.coerce(NumericKind.DOUBLE, operandValue);
                        // The sign bit decides, so -0.0 counts as negative and is rewritten to
                        // 0.0, while NaN never counts whatever its bits.
                        isNegative = !Double.isNaN(operV) && Double.doubleToRawLongBits(operV) < 0;
                        // forValue keeps the literal's own numeric kind, so a negated Float stays
                        // a Float. result is built before the sign is known and used only when the
                        // literal is negative.
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    } else {
                        long operV = (Long) Coercions.coerce(NumericKind.LONG, operandValue);
                        isNegative = operV < 0;
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    }
                    if (isNegative) {
                        operand.beforeModify();
                        operand.value = result;
                        // Any scope other than ADD becomes ADD.
                        f = m.scope == Operator.ADD ? Operator.SUBTRACT : Operator.ADD;
                        m.beforeModify();
                        m.scope = f;
                        break;
                    }
                }
                break;
            }
            case 3:
                // a constant operand of -1 turns the expression into a unary node
                if (m.getValueCondition() instanceof ConstantNode) {
                    ConstantNode operand = (ConstantNode) m.getValueCondition();
                    Object operandValue = operand.value;
                    if (operandValue instanceof Number) {
                        long operV = (Long) Coercions.coerce(NumericKind.LONG, operandValue);
                        // The value is compared after coercion to long. On a match, the key moves
                        // into a new kind-3 selector that replaces the MapNode, the literal is
                        // dropped, and the new node is not visited again.
                        if (operV == -1) {
                            Condition head = m.getKeyCondition();
                            head.detach();
                            m.replaceWith(new CombinatorSelector(3, head));
                        }
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public Void visitCombinator(CombinatorSelector cs, Void ctx) {
        visitChildren(cs, (Void) ctx);
        // Only kinds 4 (negation, ordinal 3) and 5 (unary plus, ordinal 4) are handled; other
        // combinators are visited and left unchanged.
        boolean negCombinator = Checks.ordinalOf(cs.kind) == 3;
        boolean negNegCombinator = Checks.ordinalOf(cs.kind) == 4;
        if (negCombinator || negNegCombinator) {
            boolean isNegative;
            // negNeg separates the two handled kinds: true for kind 4, false for kind 5.
            boolean negNeg = cs.kind == 4;
            if (cs.target() instanceof ConstantNode) {
                ConstantNode operand = (ConstantNode) cs.target();
                Object operandValue = operand.value;
                if (operandValue instanceof Number) {
                    Number result;
                    if ((operandValue instanceof Float) || (operandValue instanceof Double)) {
                        double operV = (Double) Coercions.coerce(NumericKind.DOUBLE, operandValue);
                        isNegative = !Double.isNaN(operV) && Double.doubleToRawLongBits(operV) < 0;
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    } else {
                        long operV = (Long) Coercions.coerce(NumericKind.LONG, operandValue);
                        isNegative = operV < 0;
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    }
                    // The unary node is dropped in two cases: kind 4 (negation) over a negative
                    // literal, whose sign is then flipped, and kind 5 (unary plus) over a
                    // non-negative literal, which is kept as it is. Kind 4 over a non-negative
                    // literal and kind 5 over a negative one stay as they are.
                    if (negNeg == isNegative) {
                        // The literal is moved up first and negated afterwards, so the value
                        // change lands on the node already in the selector's place.
                        operand.detach();
                        cs.replaceWith(operand);
                        if (isNegative) {
                            operand.beforeModify();
                            operand.value = result;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Void visitOperation(OperationNode b, Void ctx) {
        visitChildren(b, (Void) ctx);
        // Only operation ordinals 1 and 2 are rewritten; children are already visited, so the
        // early returns below leave only this node unchanged.
        boolean addAssign = Checks.ordinalOf(b.operation) == 1;
        boolean subtractAssign = Checks.ordinalOf(b.operation) == 2;
        if (addAssign || subtractAssign) {
            EvalResult t = mapper.apply(b.leftOperand());
            if (t == null) return null;
            TypeNode ct = t.type;
            if (ct == null || ct.isSameType(EmptyValue.STRING)) return null;
            boolean isNegative = false;
            boolean removeFromScope = false;
            Condition rc = b.rightOperand();
            // A right operand may be a ScopedTerm whose scope is not top-level and has a FLAG_KEY
            // value of kind ordinal 1, 2 or 3, wrapping a literal. Such a term is looked through,
            // and the literal is examined in its place.
            if (rc instanceof ScopedTerm) {
                ScopedTerm t2 = (ScopedTerm) rc;
                Node2 t2Scope = t2.getScope();
                if (t2Scope != null && !t2Scope.isTopLevel()) {
                    TypeNode scopeFlag = t2Scope.getValue(TypeKeys.FLAG_KEY);
                    if (scopeFlag != null) {
                        int kind = scopeFlag.getKind().ordinal();
                        if ((kind == 1 || kind == 2 || kind == 3) && t2.getInner() instanceof ConstantNode) {
                            rc = t2.getInner();
                            removeFromScope = true;
                        }
                    }
                }
            }

            if (rc instanceof ConstantNode) {
                ConstantNode operand = (ConstantNode) rc;
                Object operandValue = operand.value;
                if (operandValue instanceof Number) {
                    Number result;
                    if ((operandValue instanceof Float) || (operandValue instanceof Double)) {
                        double operV = (Double) Coercions.coerce(NumericKind.DOUBLE, operandValue);
                        isNegative = !Double.isNaN(operV) && Double.doubleToRawLongBits(operV) < 0;
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    } else {
                        long operV = (Long) Coercions.coerce(NumericKind.LONG, operandValue);
                        isNegative = operV < 0;
                        result = (Number) Coercions.coerce(NumericKind.forValue(operand.value, true), -operV);
                    }
                    // For example, operation 2 with literal -5 becomes operation 3 with 5.
                    if (isNegative) {
                        operand.beforeModify();
                        operand.value = result;
                        // Operation 2 (+=) becomes 3 (-=), and 3 becomes 2, to match the sign
                        // just removed from the literal.
                        int opFlag = b.operation == 2 ? 3 : 2;
                        b.beforeModify();
                        b.operation = opFlag;
                    }
                    // Once looked through, the literal moves straight into b's right slot and the
                    // ScopedTerm is dropped; this happens whenever the literal is a Number,
                    // negative or not.
                    if (removeFromScope) {
                        rc.detach();
                        b.setChildOfType(OperationNode.RIGHT_KEY, rc);
                    }
                }
            }
        }
        return null;
    }
}
