/*
 * Groups a head expression (NAME_KEY), a list of conditions (ITEM_KEY), one Group (QUERY_KEY) and
 * a list of atoms (ELEMENT_KEY) under a single node. The constructor records only the offset, so
 * children are attached afterwards through these keys. matches2 compares the head, the conditions,
 * the group and the atoms in that order and returns false at the first mismatch; accept dispatches
 * to visitConjunction.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class Conjunction extends Condition {
    private static short[] encodedChars = {
        (short) 6061, (short) 6054, (short) 6068, (short) 7756, (short) 7785, (short) 7785, 
        (short) 7780, (short) 7801, (short) 7780, (short) 7778, (short) 7779, (short) 7788, 
        (short) 7777, (short) 7756, (short) 7807, (short) 7807, (short) 7788, (short) 7796, 
        (short) 7774, (short) 7805, (short) 7784, (short) 7790, (short) 7780, (short) 7787, 
        (short) 7780, (short) 7784, (short) 7807, (short) 6899, (short) 6868, (short) 6867, 
        (short) 6862, (short) 6867, (short) 6875, (short) 6870, (short) 6867, (short) 6848, 
        (short) 6879, (short) 6856
    };
    /**
     * Built from the first three table entries, with 1 as the second argument. Like the two keys
     * declared below, it initializes after encodedChars, which must keep preceding all of them.
     */
    public static final Token KIND = new Token(decode(0, 3, 6083), 1);

    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Conjunction)) return false;

        Conjunction other = (Conjunction)node;
        if ((Object) other instanceof Group.Empty) return false;
        if (!this.getHead().matches2(other.getHead(), ctx)) return false;
        // Both lists are compared as wholes with sameShape rather than element by element here.
        if (!this.getOthers().sameShape(other.getOthers(), ctx)) return false;
        if (!this.getRight().matches2(other.getRight(), ctx)) return false;
        if (!this.getElements().sameShape(other.getElements(), ctx)) return false;

        return true;
    }

    public static final TokenType<Atom> ELEMENT_KEY = new TokenType<>(decode(3, 27, 7693), Atom.class, null);
    /**
     * Its third argument is Group.EMPTY, whose matches2 accepts only null or a top-level node,
     * while ELEMENT_KEY passes null instead.
     */
    public static final TokenType<Group> QUERY_KEY = new TokenType<>(decode(27, 38, 6842), Group.class, Group.EMPTY);

    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }

    public final Group getRight() {
        return this.firstChildOfType(QUERY_KEY);
    }

    public final ExprNode getHead() {
        return this.firstChildOfType(Terms.NAME_KEY);
    }

    public final TypedChildren<Condition> getOthers() {
        return new TypedChildren<>(this, Terms.ITEM_KEY);
    }

    public final TypedChildren<Atom> getElements() {
        return new TypedChildren<>(this, ELEMENT_KEY);
    }

    public Conjunction(int offset) {
        super(offset);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitConjunction(this, parameter);
    }
}
