/*
 * Single name with an optional ClassType qualifier, itself a QualifiedName and visited through
 * visitNameNode; both fields are public and mutable, and toString interleaves three decoded
 * fragments with them.
 */
package syntax.tree;

public class NameNode implements QualifiedName {

    private static short[] encoded = { 19972, 20013, 20004, 20012, 20004,
            20015, 20021, 19991, 20000, 20013, 20020, 20004, 19985, 20000,
            20008, 20019, 20026, 20015, 20000, 20012, 20004, 20092, 19802,
            19798, 19731, 19738, 19731, 19739, 19731, 19736, 19714, 19744,
            19735, 19738, 19715, 19731, 19787, 17792 };

    public String name;
    public ClassType qualifier;

    public NameNode(String name, ClassType qualifier) {
        this.name = name;
        this.qualifier = qualifier;
    }

    /**
     * Each char is the table entry at s + i XORed with key k.
     */
    private static String decode(int s, int e, int k) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) ((int) encoded[s + i] ^ k);
        }
        return new String(buf);
    }

    @Override public void accept(Visitor v) { v.visitNameNode(this); }

    /**
     * A null qualifier prints as null, following string concatenation.
     */
    @Override public String toString() { return decode(0, 22, 20033) + name + decode(22,
            37, 19830) + qualifier + decode(37, 38, 17917); }


}
