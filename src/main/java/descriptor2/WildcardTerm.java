/*
 * A term that matches every other term without reading or changing the bindings. Visitors receive
 * it through visitUnbounded, and its string form comes from a table.
 */
package descriptor2;

import java.util.Map;

public class WildcardTerm implements Descriptive {


    private static short[] wildcardKeys = {23684, 23738, 23743, 23735, 23728, 23730, 23713, 23735, 23720, 23788, 23726};private static String decode(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (wildcardKeys[i + start] ^ key);
        }
        return new String(chars);}

    /**
     * One shared instance, which works because the class has no state.
     */
    public static final WildcardTerm INSTANCE = new  WildcardTerm();

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitUnbounded(this);
    }

    /**
     * Returns true for any term, and the map p is left untouched.
     */
    @Override
    public boolean matches(Map<String, Element> p,Term t){
        return true;
    }

    @Override
    public String toString() {
        // The whole string comes from the first 11 table entries.
        return decode(0, 11, 23763);
    }
}
