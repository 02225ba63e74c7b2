/*
 * Leaf node holding a name string and a position, with one shared EMPTY node standing in for every
 * null or empty name. A NameExpr matches another NameExpr only when the other is not top-level and
 * BaseEvaluator.valuesMatch accepts both texts. So nothing matches EMPTY, which reports itself
 * top-level. EMPTY in turn matches null or any top-level evaluator, and it ignores visitors.
 */
package ast;

import app.collect.Strings;
import app.util8.CoreUtils;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import app.format2.Position;

// String expression
public class NameExpr extends Node2 {
    /**
     * Encoded characters for decode37, which XORs a slice with a key to build the constructor's
     * null-check messages.
     */
    private static short[] encodedStrings = new short[]{4737, 4750,
                                                        4738, 4746, 78, 77, 65, 67, 86, 75,
            77, 76
    };
    public String text;
    public Position kind;

    private static String decode37(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char)(encodedStrings[start + j] ^ key);
        }
        return new String(chars);
    }

    /**
     * Routing null and empty text to EMPTY lets callers test for a missing name by identity; other
     * names get a fresh node at Position.ZERO.
     */
    public static NameExpr of(String name) {
        return Strings.isNullOrEmpty(name) ? EMPTY : new NameExpr(name, Position.ZERO);
    }

    public static final NameExpr EMPTY = new Nil();

    public static final class Nil extends NameExpr {
        private Nil() {
            super();
        }
        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext root) {
            return (evaluator == null) || evaluator.isTopLevel();
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T context) {
            // Returns null without calling the visitor, so visiting the empty name yields no
            // result.
            return null;
        }
    }

    @Override
    public TokenType<? extends NameExpr> getTokenType() {
        return (TokenType<? extends NameExpr>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 7;
    }

    @Override
    public Position firstLeafPosition() {
        return this.kind;
    }

    public NameExpr() {
        Position position = Position.ZERO;
        this.text = "";
        this.kind = position;
    }

    /**
     * checkNotNull rejects a null name or position before either field is set.
     */
    public NameExpr(String name, Position position) {
        CoreUtils.checkNotNull(name, decode37(0, 4, 4847));
        this.text = name;
        CoreUtils.checkNotNull(position, decode37(4, 12, 34));
        this.kind = position;
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext root) {
        boolean result = false;

        if (evaluator instanceof NameExpr && !evaluator.isTopLevel()) {
            NameExpr otherNode = (NameExpr) evaluator;
            if (BaseEvaluator.valuesMatch(this.text,
                    otherNode.text)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T context) {
        return visitor.visitNameExpr(this, context);
    }
}
