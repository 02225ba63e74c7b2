/*
 * An unchecked exception that carries a message and nothing else.
 */
package app.errors;

/**
 * Thrown when a property that is set late is read before it was set.
 */
public class ExtractionTarget extends RuntimeException {
    public ExtractionTarget(String message) {
        super(message);
    }
}
