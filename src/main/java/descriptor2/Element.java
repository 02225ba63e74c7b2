/*
 * Lets code test what kind of type an element is without instanceof. Group answers isInner and
 * Literal answers isTypeVariable, and each routes accept to its own PatternVisitor method.
 */
package descriptor2;

import app.util7.SingleItem;

/**
 * A type, or a list of types (PatternList). The kind queries default to false; each type kind
 * overrides the one that names it.
 */
public interface Element extends SingleItem<Type> {
    default boolean isRoot() {
        return false;
    }

    default boolean isOptional() {
        return false;
    }

    default boolean isTypeVariable() {
        return false;
    }

    default boolean isInner() {
        return false;
    }

    default boolean isClass() {
        return false;
    }

    default boolean isLeaf() {
        return false;
    }

    void accept(PatternVisitor visitor);
}
