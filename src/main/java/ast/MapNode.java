/*
 * Condition that pairs a key condition with a value condition under an Operator held in the public
 * scope field. The constructor stores both conditions as typed children and takes its position
 * from the key condition. matches2 requires compatible operators and then matching key and value
 * conditions. The static fields turn slices of encodedChars into twenty tokens and the two child
 * token types.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class MapNode extends Condition {
    /**
     * Must stay first, because the static initializers below call decodeString and run in textual
     * order.
     */
    private static short[] encodedChars = new short[]{(short) 11783, (short) 2646, (short) 618, (short) 618, (short) 3252, (short) 3252, (short) 1188, (short) 5668, (short) 11111, (short) 11108, (short) 11874, (short) 11874, (short) 3933, (short) 3905, (short) 395, (short) 2404, (short) 2405, (short) 11035, (short) 7691, (short) 4696, (short) 11996, (short) 11899, (short) 435, (short) 435, (short) 680, (short) 680, (short) 5520, (short) 5520, (short) 5520, (short) 34, (short) 101, (short) 122, (short) 35, (short) 1170, (short) 1211, (short) 1208, (short) 1194, (short) 3591, (short) 3644, (short) 3634, (short) 3645, (short) 3617};

    public MapNode(Condition keyLang, Operator relType, Condition valueLang) {
        // A null keyLang throws NullPointerException here, before any child is attached.
        super(keyLang.position);
        setChildOfType(KEY_TYPE, keyLang);
        this.beforeModify();
        this.scope = relType;
        setChildOfType(VALUE_TYPE, valueLang);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitMapNode(this, argument);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof MapNode)) {
            return false;
        }

        MapNode ret = (MapNode) other;
        if (Objects.requireNonNull(ret).isTopLevel()) {
            return false;
        }

        // Operators are compared by reference and count as compatible when they are equal or when
        // either side is Operator.ANY. For example, ANY on this node passes against any operator
        // on the other, which leaves only the key and value checks.
        return (
                ret.scope == scope ||
                        Operator.ANY == scope ||
                        ret.scope == Operator.ANY) &&

        getKeyCondition().matches2(ret.getKeyCondition(), ctx)
        &&
         getValueCondition().matches2(ret.getValueCondition(), ctx);
    }

    public final Condition getKeyCondition() {
        return firstChildOfType(KEY_TYPE);
    }

    public final Condition getValueCondition() {
        return firstChildOfType(VALUE_TYPE);
    }

    /**
     * The token texts come from consecutive slices of encodedChars, starting at index 0 and ending
     * at 33, each slice one to four characters long.
     */
    public static final Token TOKEN_U = new Token(decodeString(0, 1, 11809), 2);
    public static final Token TOKEN_V = new Token(decodeString(1, 2, 2602), 2);
    public static final Token TOKEN_W = new Token(decodeString(2, 4, 588), 2);
    public static final Token TOKEN_X = new Token(decodeString(4, 6, 3272), 2);
    public static final Token TOKEN_Y = new Token(decodeString(6, 7, 1274), 2);
    public static final Token TOKEN_Z = new Token(decodeString(7, 8, 5658), 2);

    public static final Token TOKEN_A = new Token(decodeString(8, 10, 11097), 2);
    public static final Token TOKEN_B = new Token(decodeString(10, 12, 11871), 2);
    public static final Token TOKEN_C = new Token(decodeString(12, 14, 3964), 2);
    public static final Token TOKEN_D = new Token(decodeString(14, 15, 439), 2);

    public static final Token TOKEN_E = new Token(decodeString(15, 17, 2392), 2);
    public static final Token TOKEN_F = new Token(decodeString(17, 18, 11056), 2);
    public static final Token TOKEN_G = new Token(decodeString(18, 19, 7718), 2);
    public static final Token TOKEN_H = new Token(decodeString(19, 20, 4722), 2);

    public static final Token TOKEN_I = new Token(decodeString(20, 21, 12019), 2);
    public static final Token TOKEN_J = new Token(decodeString(21, 22, 11870), 2);
    public static final Token TOKEN_K = new Token(decodeString(22, 24, 399), 2);
    public static final Token TOKEN_L = new Token(decodeString(24, 26, 662), 2);
    public static final Token TOKEN_M = new Token(decodeString(26, 29, 5550), 2);
    public static final Token TOKEN_N = new Token(decodeString(29, 33, 10), 2);

    public static final TokenType<Condition> KEY_TYPE, VALUE_TYPE;
    static {
        // Both types default to Condition.TRUE_CONDITION, the value TypedChildren.firstOrDefault
        // and last fall back to when no child has that type.
        Condition tq = Condition.TRUE_CONDITION;
        // Slices 33-37 and 37-42 use the rest of the array.
        KEY_TYPE = new TokenType<Condition>(decodeString(33, 37, 1246), Condition.class, tq);
        VALUE_TYPE = new TokenType<Condition>(decodeString(37, 42, 3669), Condition.class, tq);
    }

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }

    /**
     * Public and mutable; matches2 reads it on both nodes, so changing it after construction
     * changes what this node matches.
     */
    public Operator scope;
}
