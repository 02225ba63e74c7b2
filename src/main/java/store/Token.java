package store;

/**
 * A span of written output handed to a selection callback, one per published span.
 */
public interface Token {
}
