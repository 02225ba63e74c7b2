/*
 * Holds a three-part condition whose first, second and third parts are stored under LEFT_KEY,
 * MIDDLE_KEY and RIGHT_KEY and read back by getFirst, getSecond and getThird. The table supplies
 * the names of the two new keys and the texts of two Token constants. Matching requires another
 * Conditional that is not top level, then compares the three parts in order.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class Conditional extends Condition {
    private static short[] encodedChars = {
        (short) 4448, (short) 4636, (short) 4666, (short) 4669, (short) 4653, 
        (short) 5746, (short) 7365, (short) 7394, (short) 7407, (short) 7408, 
        (short) 7398
    };
    /**
     * This is the same key object as Terms.ALT_KEY, so both names refer to one child slot.
     */
    public static final TokenType<Condition> LEFT_KEY = Terms.ALT_KEY;
    public static final Token OP_TOKEN = new Token(decode(0, 1, 4447), 2);
    public static final TokenType<Condition> MIDDLE_KEY = new TokenType<>(decode(1, 5, 4680), Condition.class, Condition.TRUE_CONDITION);
    public static final Token SEP_TOKEN = new Token(decode(5, 6, 5704), 2);
    /**
     * This key is separate from Terms.RIGHT_KEY despite the shared field name, so Call's callee
     * slot and this third part don't mix.
     */
    public static final TokenType<Condition> RIGHT_KEY = new TokenType<>(decode(6, 11, 7299), Condition.class, Condition.TRUE_CONDITION);

    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }

    public Conditional(Condition left, Condition middle, Condition right) {
        // The node's position is copied from the first part, so a null left throws
        // NullPointerException before any child is appended.
        super(left.position);
        this.appendChild(left, LEFT_KEY);
        this.appendChild(middle, MIDDLE_KEY);
        this.appendChild(right, RIGHT_KEY);
    }

    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Conditional)) {
            return false;
        } else {
            Conditional other = (Conditional)node;
            if (node.isTopLevel()) return false;
            if (!this.getFirst().matches2(other.getFirst(), ctx)) return false;
            if (!this.getSecond().matches2(other.getSecond(), ctx)) return false;
            return this.getThird().matches2(other.getThird(), ctx);
        }
    }

    public final Condition getThird() {
        return this.firstChildOfType(RIGHT_KEY);
    }

    public final Condition getSecond() {
        return this.firstChildOfType(MIDDLE_KEY);
    }

    public final Condition getFirst() {
        return this.firstChildOfType(LEFT_KEY);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitConditional(this, parameter);
    }
}
