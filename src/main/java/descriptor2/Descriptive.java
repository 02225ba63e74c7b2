package descriptor2;

/**
 * One type argument: a type, a wildcard or the empty diamond.
 */
public interface Descriptive extends Term {
}
