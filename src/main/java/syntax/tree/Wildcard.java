/*
 * TypeParam that is also a ClassType, copying base and both bounds from another TypeParam. It
 * keeps TypeParam's equality, dispatches to visitWildcard, and toString interleaves base, upper
 * and lower with decoded fragments, null bounds printing as null.
 */
package syntax.tree;

public class Wildcard extends TypeParam implements ClassType {

    private static short[] encoded = { 17752, 17783, 17783, 17782, 17773,
            17784, 17773, 17776, 17782, 17783, 17756, 17781, 17788, 17780,
            17788, 17783, 17773, 17743, 17784, 17781, 17772, 17788, 17762,
            17773, 17760, 17769, 17788, 17700, 21159, 21163, 21230, 21223,
            21230, 21222, 21230, 21221, 21247, 21213, 21226, 21223, 21246,
            21230, 21174, 20246, 20250, 20319, 20310, 20319, 20311, 20319,
            20308, 20302, 20332, 20315, 20310, 20303, 20319, 20330, 20315,
            20307, 20296, 20297, 20231, 16795 };

    public Wildcard(TypeParam e) {
        // Copies the field references, so later reassignment of e's fields does not reach this
        // node.
        super(e.base, e.upper, e.lower);
    }

    private static String decode(int s, int e, int k) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) ((int) encoded[s + i] ^ k);
        }
        return new String(buf);
    }

    @Override public void accept(Visitor v) { v.visitWildcard(this); }

    @Override public String toString() { return decode(0, 28, 17689) + base + decode(28, 43, 21131) + upper + decode(43, 63, 20282) + lower + decode(63, 64, 16870); }


}
