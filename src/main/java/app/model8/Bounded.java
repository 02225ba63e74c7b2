package app.model8;

/**
 * Adds an int ratio to the span and weight it inherits.
 */
public interface Bounded extends Measured {
    int ratio();
}
