/*
 * Placeholder node that records a line and column and whose target is filled in later. Until
 * target is set, accept does nothing and toString returns fixed text. Once it is set, accept
 * delegates to the target and toString wraps the target's own text.
 */
package app.tree5;

import app.tree3.Node;
import app.tree3.Visitor;

public class Link implements Node {
    public int line;
    public int column;
    public boolean resolved;

    public Node target;


    public Link(int l, int c) {
        line = l;
        column = c;
        resolved = false;
        target = null;
    }


    @Override
    public void accept(Visitor v) {
        // A visitor passing an unresolved link receives no call, so traversal silently skips it.
        if (target != null) target.accept(v);
    }


    @Override
    public String toString() {
        if (target == null) return decode(0,33,22795);
        else return androidx.activity.result.a_2.a(decode(33,65,20563)).append(target)
                                            .append(decode(65,66,23364)).toString();
    }


    private static short[] encoded =
            {22856, 22887, 22890, 22904, 22904, 22861, 22882, 22887, 22894, 22857, 22905, 22894,
                    22890, 22880, 22856, 22884, 22885, 22911, 22882, 22885, 22910, 22894, 22872, 22911, 22890, 22911, 22894,
                    22886, 22894, 22885, 22911, 22896, 22902, 20496, 20543, 20530, 20512, 20512, 20501, 20538, 20543, 20534,
                    20497, 20513, 20534, 20530, 20536, 20496, 20540, 20541, 20519, 20538, 20541, 20518, 20534, 20480, 20519,
                    20530, 20519, 20534, 20542, 20534, 20541, 20519, 20520, 23353};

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
