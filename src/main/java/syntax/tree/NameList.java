/*
 * List of NameNode entries that is itself a QualifiedName; visitors reach it through
 * visitNameList, and toString wraps the ItemList text between two decoded fragments.
 */
package syntax.tree;

import app.util7.ItemList;

public class NameList extends ItemList<NameNode> implements QualifiedName {

    private static short[] encoded = { 17674, 17699, 17706, 17698, 17706,
            17697, 17723, 17689, 17710, 17699, 17722, 17706, 17695, 17710,
            17702, 17725, 17724, 17716, 30298 };

    public NameList(int arrayOverflow) {
        super(arrayOverflow);
    }

    /**
     * Each char is encoded[s + i] XORed with k, for i from 0 to e - s - 1.
     */
    private static String decode(int s, int e, int k) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) ((int) encoded[s + i] ^ k);
        }
        return new String(buf);
    }

    @Override public void accept(Visitor v) { v.visitNameList(this); }

    @Override public String toString() { return decode(0, 18, 17743) + super.toString() + decode(18, 19, 30247); }


}
