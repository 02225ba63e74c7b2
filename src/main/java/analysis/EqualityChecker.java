/*
 * Two-method contract for comparing matchers and plain objects.
 */
package analysis;

public interface EqualityChecker {
    boolean equalMatchers(ValueMatcher first, ValueMatcher second);

    boolean equalObjects(Object obj, Object obj2);
}
