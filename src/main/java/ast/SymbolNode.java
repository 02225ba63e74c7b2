/*
 * Node holding one target Condition under LEFT_KEY. matches2 compares only the targets, after it
 * rejects evaluators that are top-level or not SymbolNodes. A static Token, named from a decoded
 * table, is created when the class loads.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class SymbolNode extends Node {
    private static short[] encodedChars18;

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitSymbol(this, model);
    }

    /**
     * kind goes to Node, and target is stored as the LEFT_KEY child.
     */
    public SymbolNode(int kind, Condition target) {
        super(kind);
        Condition leftKey = target;
        setChildOfType(Terms.LEFT_KEY, leftKey);
    }
    static {
        short[] encodedData = new short[6];
        encodedData[0] = 6119;
        encodedData[1] = 6128;
        encodedData[2] = 6113;
        encodedData[3] = 6112;
        encodedData[4] = 6119;
        encodedData[5] = 6139;
        encodedChars18 = encodedData;

        // SYMBOL_TOKEN is built only after the table is filled earlier in the same block.
        SYMBOL_TOKEN = new Token(decodeChars(0, 6, 6037), 1);
    }
    private static String decodeChars(int beginIndex, int endIndex, int key) {
        char[] arrChar = new char[(endIndex - beginIndex)];
        for (int i2 = 0; i2 < (endIndex - beginIndex); i2++) {
            arrChar[i2] = (char) (encodedChars18[beginIndex + i2] ^ key);
        }
        return new String(arrChar);
    }
    public static final Token SYMBOL_TOKEN;
    /** A statement made of an expression, at the expression's position. */
    public SymbolNode(Condition target) {
        // target must be non-null, because its position is read before the other constructor runs.
        this(target.position, target);
    }

    /**
     * Leaves the target unset.
     */
    public SymbolNode(int kind) {
        super(kind);
    }

    public SymbolNode() {
        super(-34);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        // The other node must be a non-top-level SymbolNode whose target matches this one's.
        return other instanceof SymbolNode && !other.isTopLevel() && getTarget().matches2((((SymbolNode) other).getTarget()), context);
    }

    public final Condition getTarget() {
        return firstChildOfType(Terms.LEFT_KEY);
    }
}
