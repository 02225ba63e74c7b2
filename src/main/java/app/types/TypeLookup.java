/*
 * Resolves a class name to a TypeNode and also acts as a TypeVariableFactory.
 */
package app.types;

public interface TypeLookup extends TypeVariableFactory {
  TypeNode resolveType(String className);
}
