package app.types;

/**
 * Creates a TypeVariable for the given name when a signature is parsed.
 */
public interface TypeVariableFactory
{
    TypeVariable createVariable(String name);
}
