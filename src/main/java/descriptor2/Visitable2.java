/*
 * One-method contract for handing an object to a Visitor callback.
 */
package descriptor2;

public interface Visitable2 {
    void acceptVisitor(Visitor visitor);
}
