/*
 * Wraps one Type as a Descriptive term that reports itself as simple and returns the wrapped type
 * from getEmpty. Visitors receive it through visitWildcard. Matching unwraps the other term when
 * it is also simple, and equality and hashing depend only on the wrapped type.
 */
package descriptor2;

import java.util.Map;

public class OptionalTerm implements Descriptive {


    private static short[] optionalKeys = {23435, 23477, 23472, 23480, 23487, 23485, 23470, 23480, 23439, 23465, 23468, 23481, 23470, 23432, 23461, 23468, 23481, 23453, 23470, 23483, 23465, 23473, 23481, 23474, 23464, 23463, 23523, 23548, 23471, 23465, 23468, 23481, 23470, 23548, 30451};private static String decode(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (optionalKeys[i + start] ^ key);
        }
        return new String(chars);}public Type inner;

    public OptionalTerm(Type inner) {
        this.inner = inner;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitWildcard(this);
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public Type getEmpty() {
        return inner;
    }
/**
 * Equal only to an object of exactly this class with an equal inner, or with both inners null.
 */
@Override
public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || OptionalTerm.class != obj.getClass()) return false;
    OptionalTerm that = (OptionalTerm) obj;
    return inner != null ? inner.equals(that.inner) : that.inner == null;}

@Override
public int hashCode() {
    // The hash is the constant plus the hash of inner, or the constant alone when inner is null.
    return 979510081 +
            (inner != null ? inner.hashCode() : 0);}
    /**
     * A simple term is first replaced by its getEmpty result, so OptionalTerm(A) against
     * OptionalTerm(B) checks A.matches(p, B). A plain Type is checked against inner directly, and
     * anything else fails.
     */
    @Override
    public boolean matches(Map<String, Element> p,Term term){
        Term t = term;
        if(term.isSimple()){
            term = term.getEmpty();
            t = inner ;
        }
        else if(term instanceof Type) t = inner;
        else return false;
        return t.matches(p, term);
    }

    @Override
    public String toString() {
        // The table slices 0 to 34 and 34 to 35 enclose the inner type, each decoded with its own
        // key.
        return decode(0, 34, 23516) + inner + decode(34, 35, 30350);
    }
}
