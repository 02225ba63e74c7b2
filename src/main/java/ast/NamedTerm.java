/*
 * Associates a name with an optional inner condition: the name is a NameExpr under TAIL_KEY and
 * the condition sits under LEFT_KEY. Matching rejects a top-level counterpart, then compares names
 * with valuesMatch and finally the inner conditions. toString renders the name between a decoded
 * prefix and suffix, adding a separator and the inner condition only when that condition is not
 * top-level. NULL is a shared top-level sentinel.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class NamedTerm extends Node2 {
    private static short[] DATA = {20760, 23228, 23217, 23174, 23189, 23182, 23174, 23173, 23179, 23170, 23214, 23177,
            23182, 23187, 23182, 23174, 23179, 23182, 23197, 23170, 23189, 23239, 16829, 16800, 16829};

    public NamedTerm() {
    }

    public NamedTerm(String name) {
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(name));
    }

    public NamedTerm(String name, Condition inner) {
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(name));
        setChildOfType(Terms.LEFT_KEY, inner);
    }

    // Decodes an XOR-masked slice of DATA.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (DATA[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitNamedTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof NamedTerm) {
            NamedTerm as = (NamedTerm) evaluator;
            // evaluator and as are the same object here, so the top-level test applies to the
            // counterpart.
            return !evaluator.isTopLevel() &&
                    BaseEvaluator.valuesMatch(getName(), as.getName()) && getInner().matches2(as.getInner(), context);
        }
        return false;
    }

    public final Condition getInner() {
        return firstChildOfType(Terms.LEFT_KEY);
    }

    public final String getName() {
        return firstChildOfType(Terms.TAIL_KEY).text;
    }

    @Override
    public TokenType<? extends NamedTerm> getTokenType() {
        return (TokenType<? extends NamedTerm>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public static final NamedTerm NULL = new NullTerm();

    public static final class NullTerm extends NamedTerm {
        public NullTerm() {
        }

        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
            return null;
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext context) {
            return evaluator == null || evaluator.isTopLevel();
        }
    }

    /**
     * With name n and a top-level inner condition, the result is prefix + n + suffix. With a
     * non-top-level condition c, it becomes prefix + n + separator + c + suffix, where c is
     * rendered by its own toString.
     */
    public String toString() {
        Condition pair = getInner();
        boolean topLevel = pair.isTopLevel();
        // The suffix comes from DATA[0..1), the prefix from DATA[1..22) and the separator from
        // DATA[22..25), each with its own key.
        String suffix = decode(0, 1, 20805);
        String prefix = decode(1, 22, 23271);
        if (topLevel) {
            return prefix + getName() + suffix;
        } else {
            return prefix + getName() + decode(22, 25, 16797) + pair + suffix;
        }
    }
}
