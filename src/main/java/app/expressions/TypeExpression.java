/*
 * Base of the signature node classes; each subclass routes apply to the collector's visit method
 * for its kind.
 */
package app.expressions;

/**
 * A node of a parsed generic signature (class, array, type variable, primitive, wildcard, void or
 * the empty class bound). apply hands it to a TypeCollector, which turns it into a type.
 */
public abstract class TypeExpression {

   public abstract void apply(TypeCollector collector);
}
