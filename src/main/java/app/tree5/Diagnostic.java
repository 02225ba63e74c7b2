/*
 * Jump that carries an Expression detail and a pattern number kind2. The message given to Jump
 * uses one prefix for pattern 1 and another for every other value, around the detail. isRoot is
 * true only for pattern 1 and isOptional only for pattern 0, so a value such as 2 is neither.
 * getSource returns detail for every pattern.
 */
package app.tree5;

import app.tree3.Jump;
import nodes.Expression;

public class Diagnostic extends Jump {
    public final int kind2;
    public Expression   detail;


    public Diagnostic(final Expression dPart, int pattern) {
        // The message is built from dPart once. Later changes to detail do not alter it, while
        // toString reads detail on every call.
        super((pattern == 1 ? decode(20,36,6890) : decode(3,20,1147)) + dPart + decode(0,3,7953), 1);
        this.kind2 = pattern;

        this.detail = dPart;
    }


    @Override
    public boolean isRoot() {
        switch (kind2) {
            case 1:
                return true;
        }

        return false;
    }


    @Override
    public boolean isOptional() {
        switch (kind2) {
            case 0:
                return true;
        }

        return false;
    }


    @Override
    public Expression getSource() {
        switch (kind2) {
            case 0:
                return detail;
        }

        return detail;
    }


    @Override
    public String toString() {
        // Pattern 0 gets one prefix and every other value gets another; both end with the same
        // one-character suffix.
        switch (kind2) {
            case 0:
                return decode(37,68,30705) + detail + decode(36,37,21693);
        }

        return decode(68,98,30279) + detail + decode(36,37,21693);
    }


    private static short[] encoded =
            {7985, 7995, 7998, 1108, 1105, 1115, 1046, 1044, 1045, 1042, 1039, 1044, 1033, 1115,
                    1054, 1045, 1039, 1054, 1033, 1115, 6853, 6848, 6858, 6791, 6789, 6788, 6787, 6814, 6789, 6808, 6858, 6799,
                    6802, 6787, 6814, 6858, 21696, 30642, 30621, 30608, 30594, 30594, 30647, 30616, 30621, 30612, 30652, 30622,
                    30623, 30616, 30597, 30622, 30595, 30644, 30623, 30597, 30612, 30595, 30626, 30597, 30608, 30597, 30612,
                    30620, 30612, 30623, 30597, 30602, 30212, 30251, 30246, 30260, 30260, 30209, 30254, 30251, 30242, 30218,
                    30248, 30249, 30254, 30259, 30248, 30261, 30210, 30271, 30254, 30259, 30228, 30259, 30246, 30259, 30242,
                    30250, 30242, 30249, 30259, 30268};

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
