/*
 * Single-method test of whether a value matches, given an equality checker.
 */
package analysis;

public interface ValueMatcher {
    boolean matches(Object obj, EqualityChecker checker);
}
