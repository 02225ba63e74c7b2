/*
 * Compares values either as plain objects or as matchers. Plain objects use equals, and null
 * equals only null. For matchers, the first matcher is asked whether it matches the second, and
 * this checker is passed back for nested checks. equalCollections walks two collections in step
 * and chooses a comparison for each pair of elements.
 */
package analysis;

import java.util.Collection;
import java.util.Iterator;

public class DefaultEqualityChecker implements EqualityChecker {
    /**
     * Shared instance; the class holds no state, so one instance serves every caller.
     */
    public static final EqualityChecker DEFAULT = new DefaultEqualityChecker();

    @Override // analysis.EqualityChecker
    public boolean equalObjects(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    @Override // analysis.EqualityChecker
    public boolean equalMatchers(ValueMatcher first, ValueMatcher second) {
        return first == null ? second == null : first.matches(second, this);
    }

    public boolean equalCollections(Collection collection, Collection collection2) {
        if (collection == null) {
            return collection2 == null;
        } else if (collection.size() != collection2.size()) {
            return false;
        } else {
            Iterator it = collection.iterator();
            Iterator it2 = collection2.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Object next2 = it2.next();
                // A pair counts as matchers only when both elements are ValueMatchers; a mixed
                // pair falls back to equalObjects.
                if (!(next instanceof ValueMatcher) || !(next2 instanceof ValueMatcher)) {
                    if (!equalObjects(next, next2)) {
                        return false;
                    }
                } else if (!equalMatchers((ValueMatcher) next, (ValueMatcher) next2)) {
                    return false;
                }
            }
            return true;
        }
    }
}
