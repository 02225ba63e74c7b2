/*
 * Node that ties an Expression type to a typeflow node and an owning Element. scope is captured
 * from src.getValue() once at construction, while source keeps the node itself, so toString can
 * print both the captured scope and the node's current label. Visitors reach it through
 * visitReport, and getName returns the type expression.
 */
package app.tree5;

import app.tree3.Element;
import app.tree3.Node;
import app.tree3.Visitor;
import descriptor2.Type;
import nodes.Expression;

public class ScopedNode implements Node {
    public Type        scope;
    public Expression type;
    public Element   parent;
    public typeflow.Node    source;


    /**
     * src must be non-null, because getValue is called on it immediately.
     */
    public ScopedNode(typeflow.Node src, Expression type, Element p) {
        this.scope = src.getValue();
        this.type = type;
        parent = p;
        this.source = src;
    }


    @Override
    public void accept(Visitor v) {
        v.visitReport(this);
    }


    @Override
    public String toString() {
        // Prints scope, the source label and type, each after its own fixed text piece.
        return androidx.activity.result.a_2.a(decode(0,26,20740)).append(scope)
                                      .append(decode(26,27,21760)).append(source.label)
                                      .append(decode(27,30,30528)).append(type)
                                      .append(decode(30,31,22970)).toString();
    }


    private static short[] encoded =
            {20807, 20840, 20837, 20855, 20855, 20802, 20845, 20840, 20833, 20802, 20843, 20854,
                    20801, 20837, 20839, 20844, 20823, 20848, 20837, 20848, 20833, 20841, 20833, 20842, 20848, 20863, 21792,
                    30560, 30586, 30560, 22983};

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


    @Override
    public Expression getName() {
        return type;
    }


    @Override
    public Element getOwner() {
        return parent;
    }
}
