package app.types;

/**
 * A variable or parameter that may carry a name from the debug information.
 */
public interface Nameable {

   boolean hasName();
}
