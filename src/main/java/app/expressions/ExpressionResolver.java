/*
 * Keeps name lookup outside TypeCollector: resolve is called for every class name it builds,
 * lookupVariable for each type variable, and applyArgs to attach arguments and owner.
 */
package app.expressions;

import app.types.TypeNode;
import app.types.TypeVariable;

/**
 * What TypeCollector asks while it turns a parsed signature into types: classes by dotted name,
 * type variables in scope by name, and the application of type arguments.
 */
public interface ExpressionResolver {

   TypeNode resolve(String dottedName);

   TypeVariable lookupVariable(String name);

   TypeNode applyArgs(TypeNode type, TypeNode owner, TypeNode... typeArguments);
}
