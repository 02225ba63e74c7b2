/*
 * Describes a type argument to the matching code. matches checks one term against another under
 * the variable bindings in elements. The default queries give the answer a single plain argument
 * would give.
 */
package descriptor2;

import app.util7.ItemList;
import java.util.Map;

/**
 * A type argument, or a list of them (TermList). The queries default to the answer of a single,
 * plain argument; each kind overrides the one that names it.
 */
public interface Term extends Visitable2 {
    /** Whether term can stand where this term is declared, with elements binding type variables. */
    boolean matches(Map<String, Element> elements, Term term);

    default Descriptive asTerm() {
        // A cast only: a term that is not a Descriptive throws ClassCastException.
        return (Descriptive) this;
    }

    default ItemList<Descriptive> asTermView() {
        // Wraps this term as a one-item list view, so a single argument and a list can be handled
        // alike.
        return new ItemList<Descriptive>((Descriptive) this);
    }

    default boolean isNested() {
        return false;
    }

    default boolean isClass() {
        return false;
    }

    default boolean isPrimitive() {
        return false;
    }

    default boolean isLiteral() {
        return false;
    }

    default boolean isSimple() {
        return false;
    }

    default boolean isUnbounded() {
        return false;
    }

    default boolean isDiamond() {
        return false;
    }

    /** The bound of a wildcard term; only the two bounded wildcards carry one. */
    default Type getEmpty() {
        // Every term without a bound throws here, with its class name in the message, so a
        // misplaced call on a plain or unbounded term fails at once.
        throw new UnsupportedOperationException(getClass().getName());
    }
}
