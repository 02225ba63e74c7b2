/*
 * Orders PrioritizedItem objects by ascending priority, returning the difference of the two
 * priority fields.
 */
package rewrite;

import java.util.Comparator;

import analysis.PrioritizedItem;

public class GroupIndexComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        PrioritizedItem i1 = (PrioritizedItem) o1;
        PrioritizedItem i2 = (PrioritizedItem) o2;
        return i1.priority - i2.priority;
    }
}
