/*
 * Wraps one Type as a Descriptive term that reports itself as literal and exposes the wrapped type
 * through getEmpty. Visitors receive it through visitIntersection. Matching unwraps both sides
 * when the other term is also literal, and equality and hashing depend only on the wrapped type.
 */
package descriptor2;

import java.util.Map;

public class NegatedTerm implements Descriptive {


    /**
     * decode XORs the table entries from start to end with key to build the pieces used by
     * toString.
     */
    private static short[] negatedKeys = {24475, 24485, 24480, 24488, 24495, 24493, 24510, 24488, 24457, 24500, 24504, 24489, 24482, 24488, 24511, 24472, 24501, 24508, 24489, 24461, 24510, 24491, 24505, 24481, 24489, 24482, 24504, 24503, 24563, 24556, 24489, 24500, 24504, 24489, 24482, 24488, 24511, 24556, 21356};private static String decode(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (negatedKeys[i + start] ^ key);
        }
        return new String(chars);}public Type inner;

    public NegatedTerm(Type inner) {
        this.inner = inner;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitIntersection(this);
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public Type getEmpty() {
        return inner;
    }
/**
 * Equal only to an object of exactly this class whose inner is equal, or when both inners are
 * null.
 */
@Override
public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || NegatedTerm.class != obj.getClass()) return false;
    NegatedTerm that = (NegatedTerm) obj;
    return inner != null ? inner.equals(that.inner) : that.inner == null;}

@Override
public int hashCode() {
    // A null inner yields just the constant, and equal inners give equal hashes, which keeps this
    // in line with equals.
    return 957014778 +
            (inner != null ? inner.hashCode() : 0);}
    /**
     * If the other term is literal, it is replaced by its getEmpty result and inner is matched
     * against that. For example, NegatedTerm(A) against NegatedTerm(B) becomes A.matches(p, B). A
     * plain Type is matched directly against inner, and any other term gives false. p is passed on
     * unchanged to the inner match.
     */
    @Override
    public boolean matches(Map<String, Element> p,Term term) {
        Term t = term;
        if(term.isLiteral()){
            term = term.getEmpty();
            t = inner ;
        }
        else if(term instanceof Type) t = inner;
        else return false;
        return t.matches(p, term);
    }

    @Override
    public String toString() {
        return decode(0, 38, 24524) + inner + decode(38, 39, 21265);
    }
}
