/*
 * Condition node with a left expression and a list of right conditions. matches2 compares both
 * sides structurally against another BinaryNode, and toString renders through toOutputString
 * unless the node is a Group.Empty. Visitors dispatch to visitBinary.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

import java.util.Objects;

public class BinaryNode extends Condition {
    /**
     * Encoded char table; decodeChars XORs a slice of it with a key to build the string toString
     * returns for an empty group.
     */
    private static short[] encodedChars13;

    public BinaryNode() {
        super(-34);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitBinary(this, model);
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    static {
        short[] encodedData = new short[4];
        encodedData[0] = 19902;
        encodedData[1] = 19845;
        encodedData[2] = 19868;
        encodedData[3] = 19868;
        encodedChars13 = encodedData;
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        boolean matched;
        // A match needs the other evaluator to be a BinaryNode that is not a Group.Empty, with a
        // matching left child and right children of the same shape; any other case yields false.
        if (other instanceof BinaryNode) {
            BinaryNode obj = (BinaryNode) other;
            Objects.requireNonNull(obj);
            matched = (!((Object) obj instanceof Group.Empty) && getLeft().matches2(obj.getLeft(), context) && getRight().sameShape(obj.getRight(), context));
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * A new view over the children stored under ITEM_KEY is built on each call.
     */
    public final TypedChildren<Condition> getRight() {
        return new TypedChildren<>(this, Terms.ITEM_KEY);
    }

    public final ExprNode getLeft() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    @Override
    public String toString() {
        boolean matched;
        Object obj = this;
        // A Group.Empty instance prints as a fixed decoded string and skips toOutputString.
        if (obj instanceof Group.Empty) {
            matched = true;
        } else {
            matched = false;
        }
        if (matched) {
            return decodeChars(0, 4, 19952);
        }
        // Any other node renders with a null argument to toOutputString.
        String result = toOutputString(null);
        return result;
    }
    /**
     * Builds endIndex - beginIndex chars, each table entry XORed with key; indices outside the
     * table throw ArrayIndexOutOfBoundsException.
     */
    private static String decodeChars(int beginIndex, int endIndex, int key) {
        char[]  arrChar = new char[(endIndex - beginIndex)];
        for (int i2 = 0; i2 < (endIndex - beginIndex); i2++) {
            arrChar[i2] = (char) (encodedChars13[beginIndex + i2] ^ key);
        }
        return new String(arrChar);
    }
}
