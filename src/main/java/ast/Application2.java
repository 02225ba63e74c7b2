/*
 * Represents a function condition applied to one argument expression, stored as two keyed children
 * of a Condition node. The constructor fills the LEFT_KEY and NAME_KEY slots and the two getters
 * read them back. matches2 compares another Application2 part by part, and accept hands the node
 * to the visitor's visitApplication.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class Application2 extends Condition {
    private static short[] encodedChars = {
        (short) 7159, (short) 7152, (short) 7149, (short) 7146, (short) 7167, 
        (short) 7152, (short) 7165, (short) 7163, (short) 7153, (short) 7160
    };
    /**
     * Built during class initialization from table entries 0 to 9, with 3 as the second argument.
     * encodedChars must stay declared above this line, because static fields initialize in textual
     * order and decode would otherwise read a null array.
     */
    public static final Token TOKEN = new Token(decode(0, 10, 7070), 3);

    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Application2)) {
            return false;
        } else {
            Application2 other = (Application2)node;
            if ((Object) other instanceof Group.Empty) return false;
            if (!this.getFunction().matches2(other.getFunction(), ctx)) return false;
            return this.getArgument().matches2(other.getArgument(), ctx);
        }
    }

    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }

    public final ExprNode getArgument() {
        return this.firstChildOfType(Terms.NAME_KEY);
    }

    public final Condition getFunction() {
        return this.firstChildOfType(Terms.LEFT_KEY);
    }

    public Application2(int offset, Condition left, ExprNode right) {
        super(offset);
        this.setChildOfType(Terms.LEFT_KEY, left);
        this.setChildOfType(Terms.NAME_KEY, right);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitApplication(this, parameter);
    }
}
