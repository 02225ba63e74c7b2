package app.values;

/**
 * A named value reported to a summary; the summary that records nothing ignores it.
 */
public interface Value {
}
