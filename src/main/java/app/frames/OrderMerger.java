package app.frames;

import app.layout.tree.Measured;
import app.tree.Group;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderMerger {

    /**
     *  Merges {@code groups} into {@code tree}, which is kept in ascending level order
     *  with level zero last. {@code groups} is reversed first if its positive levels
     *  descend, or sorted if they are mixed.
     */
    public static void mergeSorted(List<Group> tree, List<? extends Measured> groups) {
        // Null or empty groups leave tree unchanged.
        if(groups == null || groups.isEmpty()) return;
        int currentLevel = 0, order = 0;

        // Only positive levels set the order: 1 ascending, 2 descending, 3 mixed. Repeated levels
        // change nothing.
        for(Measured group : groups) {
            int last = group.getLevel();
            if(last > 0 && last != currentLevel) {
                if(currentLevel > 0) {
                    if(order == 0) order = last > currentLevel? 1 : 2;
                    else if(order == 1? last < currentLevel : order == 2 && last > currentLevel) { order = 3; break; }
                }
                currentLevel = last;
            }
        }
        // Sorting and reversal work in place, so groups must be mutable; zero-level entries move
        // with the rest.
        if(order == 2) Collections.reverse(groups);
        else if(order == 3) groups.sort(ZERO_LAST);
        if(tree.isEmpty()) { tree.addAll(groups); return; }
        int size = tree.size(), count = groups.size();
        int node = 0, end = 0, level = 0, pos = 0;

        // Each pass takes groups up to and including the next positive level. They go in before
        // the first tree entry with a higher level. With tree levels 1, 3, 0, a level-2 group goes
        // in at index 1.
        while(node < count) {
            while (node < count) {
                level = groups.get(node++).getLevel();
                if (level > 0) break;
            }
            // a trailing run of zero-level groups is appended at the end.
            if(level == 0) tree.addAll(groups.subList(end, node));
            else {
                // pos only moves forward, which holds because groups are ascending by now.
                for(; pos < size && ((Measured) tree.get(pos)).getLevel() <= level; pos++) {}
                tree.addAll(pos, groups.subList(end, node));
                int added = node - end;
                pos += added;
                size += added;
                end = node;
            }
        }
    }
    public static final ZeroLastComparator ZERO_LAST = new ZeroLastComparator();

    public static class ZeroLastComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            int
            n0 = ((Measured) left).getLevel(),
            n1 = ((Measured) right).getLevel();
            // Zero is mapped to the maximum, so zero levels sort after every positive level and
            // equal one another.
            if(n0 == 0) n0 = Integer.MAX_VALUE;
            if(n1 == 0) n1 = Integer.MAX_VALUE;
            return n0 - n1;
        }
    }
}
