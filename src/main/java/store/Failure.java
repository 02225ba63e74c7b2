package store;

/**
 * A failure report handed to a selection callback, one per reported problem.
 */
public interface Failure {
}
