/*
 * Clause describing a type. It has an owner expression, NameNode2 returns under QUERY_KEY,
 * ValueTerm params under ELEM_KEY, a CompoundSelector bounds child under TYPE_KEY, and Attribute
 * fields under SECOND_KEY. matches2 compares the key, the clause shape, owner, returns, source,
 * params and bounds in that order, stopping at the first mismatch; the fields are not compared.
 * The static block builds one token type and two tokens from encodedChars.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class TypeNode extends Clause {
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitTypeNode(this, argument);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof TypeNode)) {
            return false;
        } else {
            TypeNode t = (TypeNode) other;
            // Runs of children are compared with sameShape, which checks order and count; single
            // children are compared with matches2.
            return !(Objects.requireNonNull(t).isTopLevel())
                    && BaseEvaluator.valuesMatch(getKey(), t.getKey())
                    && sameShape(t, ctx)
                    && getOwner().matches2(t.getOwner(), ctx)
                    && getReturns().sameShape(t.getReturns(), ctx)
                    && getSource().matches2(t.getSource(), ctx)
                    && getParams().sameShape(t.getParams(), ctx)
                    && getBounds().matches2(t.getBounds(), ctx);
        }
    }

    public final ExprNode getOwner() {
        return firstChildOfType(CHILD_TYPE);
    }

    public final TypedChildren<NameNode2> getReturns() {
        return new TypedChildren<ast.NameNode2>(this, Terms.QUERY_KEY);
    }

    public final TypedChildren<ValueTerm> getParams() {
        return new TypedChildren<ast.ValueTerm>(this, Terms.ELEM_KEY);
    }

    public final CompoundSelector getBounds() {
        // Throws ClassCastException if the TYPE_KEY child is not a CompoundSelector.
        return (CompoundSelector) firstChildOfType(Terms.TYPE_KEY);
    }

    public final TypedChildren<Attribute> getFields() {
        return new TypedChildren<ast.Attribute>(this, Terms.SECOND_KEY);
    }

    public static final TokenType<Condition> TYPE_TOKEN;
    public static final Token FIRST_TOKEN, SECOND_TOKEN;

    /**
     * Must stay above the static block, because static initializers run in textual order and
     * decodeString would otherwise read a null array.
     */
    private static short[] encodedChars = new short[]{(short) 11275, (short) 11306, (short) 11305, (short) 11310, (short) 11322, (short) 11299, (short) 11323, (short) 11289, (short) 11310, (short) 11299, (short) 11322, (short) 11306, (short) 4741, (short) 4740, (short) 4743, (short) 4736, (short) 4756, (short) 4749, (short) 4757, (short) 7361, (short) 7389, (short) 7367, (short) 7386, (short) 7362, (short) 7366};

    static {
        // TYPE_TOKEN defaults to Condition.TRUE_CONDITION; the three slices 0-12, 12-19 and 19-25
        // cover the whole array.
        TYPE_TOKEN = new TokenType<Condition>(decodeString(0, 12, 11343), Condition.class, Condition.TRUE_CONDITION);
        FIRST_TOKEN = new Token(decodeString(12, 19, 4833), 1);
        SECOND_TOKEN = new Token(decodeString(19, 25, 7349), 1);
    }

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }
}
