package app.model9;

/**
 * What an annotation's element value (a PageListener) is handed to: the converter that turns the
 * value into syntax.
 */
public interface Binding {
}
