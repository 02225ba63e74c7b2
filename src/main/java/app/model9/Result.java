package app.model9;

/**
 * An attribute of a class file, a field, a method or a method's code, as read by the class file
 * parser and kept by name.
 */
public interface Result {
}
