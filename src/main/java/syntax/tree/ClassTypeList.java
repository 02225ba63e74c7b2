/*
 * List of ClassType nodes that is itself a ClassRef; visitors reach it through visitClassTypeList,
 * and toString wraps the ItemList text between two fragments decoded from the table.
 */
package syntax.tree;

import app.util7.ItemList;

public class ClassTypeList extends ItemList<ClassType> implements ClassRef {

    private static short[] encoded = { 17518, 17479, 17486, 17478, 17486,
            17477, 17503, 17533, 17482, 17479, 17502, 17486, 17496, 17488,
            18585 };

    public ClassTypeList() {
        super();
    }

    public ClassTypeList(int arrayOverflow) {
        super(arrayOverflow);
    }

    /**
     * Builds e - s chars, each the table entry at s + i XORed with key k.
     */
    private static String decode(int s, int e, int k) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) ((int) encoded[s + i] ^ k);
        }
        return new String(buf);
    }

    @Override public void accept(Visitor v) { v.visitClassTypeList(this); }

    @Override public String toString() { return decode(0, 14, 17451) + super.toString() + decode(14, 15, 18660); }

}
