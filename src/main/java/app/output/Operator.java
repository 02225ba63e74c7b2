/*
 * Receives each failure met on an input; DefaultBackend prints it, adding the note when it is not
 * null.
 */
package app.output;

/**
 * Receives a failure met while handling an input: the input, a note and the exception.
 */
public interface Operator {
	void report(String path, String note, Exception error);
}
