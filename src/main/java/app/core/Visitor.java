/*
 * Declares the single visit method that every layout fragment in this package implements.
 */
package app.core;

/**
 * A layout fragment of the Java output: it writes its tokens to the writer it is given.
 */
public interface Visitor {
    void visit(Emittable writer);
}
