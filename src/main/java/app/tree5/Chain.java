/*
 * Tree node holding three parts (left and right ExprNodes and an operand Expression) plus an
 * owning scope and start and end positions. Visitors reach it through visitNote. getType and
 * getValueType expose left and right, and getTarget exposes the operand. toString prints
 * annotation in place of left when annotation is set, and puts the same separator text between the
 * parts.
 */
package app.tree5;

import app.tree.BranchNode;
import app.tree3.Element;
import app.tree3.Node;
import app.tree3.Visitor;
import nodes.ExprNode;
import nodes.Expression;

public class Chain implements Node {
    public ExprNode left;
    public Expression operand;
    public ExprNode right;

    public Element scope;

    /**
     * Not set by the constructor. When assigned, it replaces left only in toString; getType still
     * returns left.
     */
    public BranchNode annotation;
    public int start;
    public int end;


    public Chain(int start, int end, ExprNode l, Expression d, ExprNode r, Element p) {
        left = l;
        operand = d;
        right = r;
        scope = p;

        this.start = start;
        this.end = end;
    }

    @Override
    public void accept(Visitor v) {
        v.visitNote(this);
    }


    /**
     * Reports empty no matter which parts are held.
     */
    @Override
    public boolean isEmpty() {
        return true;
    }


    @Override
    public Element getOwner() {
        return scope;
    }


    @Override
    public Expression getTarget() {
        return operand;
    }


    @Override
    public String toString() {
        // The same 22-to-24 range is decoded twice, so both separators between the parts are
        // identical.
        StringBuilder sb = new StringBuilder(decode(0,22,16604))
                                .append(annotation != null ? annotation : left).append(decode(22,24,16911))
                                .append(operand).append(decode(22,24,16911)).append(right)
                                .append(decode(24,25,18453));
        return sb.toString();
    }

    @Override
    public ExprNode getType()
    {
        return left;
    }

    @Override
    public ExprNode getValueType()
    {
        return right;
    }

    private static short[] encoded =
            {16543, 16560, 16573, 16559, 16559, 16538, 16565, 16560, 16569, 16538, 16563, 16558,
                    16527, 16552, 16573, 16552, 16569, 16561, 16569, 16562, 16552, 16551, 16948, 16943, 18536};

    /**
     * Builds to-from characters, where each character is encoded[from+i] XOR key.
     */
    private static String decode(int from, int to, int key)
    {
        char[] chars = new char[(to)-(from)];
        for (int i = 0; i < (to)-(from); i++) {
            chars[i] = (char) (encoded[from + i] ^ key);
        }

        return new String(chars);
    }
}
