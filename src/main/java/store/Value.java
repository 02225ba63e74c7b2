/*
 * Implementations supply the collected text through text(), the interface's only method.
 */
package store;

/**
 * The whole text a sink collected, handed to the callback when the sink closes.
 */
public interface Value {

  String text();
}
