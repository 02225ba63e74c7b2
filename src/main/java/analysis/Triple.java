/*
 * Groups three values of possibly different types into one immutable object with value equality,
 * so a triple can serve as a map key or set member; equals and hashCode both treat a null part as
 * matching only null.
 */
package analysis;

public class Triple<X,Y,Z> {
    public final X x;
    public final Y y;
    public final Z z;

    public Triple(X x, Y y, Z z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Triple<?,?,?>)) {
            return false;
        }
        @SuppressWarnings("unchecked")
		Triple<X,Y,Z> other = (Triple<X,Y,Z>)obj;
        // Parts are compared in order x, y, z using the left-hand part's equals, and the method
        // returns false at the first mismatch; the unchecked cast is harmless because only
        // equals(Object) is called on the parts.
        if (this.x == null) {
            if (other.x != null) {
                return false;
            }
        }
        else if (!this.x.equals(other.x)) {
            return false;
        }
        if (this.y == null) {
            if (other.y != null) {
                return false;
            }
        }
        else if (!this.y.equals(other.y)) {
            return false;
        }
        if (this.z == null) {
            return other.z == null;
        }
        return this.z.equals(other.z);
    }
    @Override
    public int hashCode() {
        // Starts at 1, but a non-null x replaces that seed rather than being mixed in; y and z are
        // then each folded in as result * 31 + hash, and null parts are skipped, so (null, y with
        // hash 2, null) gives 1 * 31 + 2 = 33.
        int result = 1;
        if (this.x != null) {
            result = this.x.hashCode();
        }
        if (this.y != null) {
            result = result * 31 + this.y.hashCode();
        }
        if (this.z != null) {
            result = result * 31 + this.z.hashCode();
        }
        return result;
    }
}
