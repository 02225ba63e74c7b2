/*
 * toString always throws NullPointerException, because throw null does.
 */
package analysis.frame;

public final
class Unusable {
    @Override
    public final
    String toString() {
        throw null;
    }
}
