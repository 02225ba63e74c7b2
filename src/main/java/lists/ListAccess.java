/*
 * Turns a negative index into size plus index before List.get. For example, -1 on a list of 3
 * reads index 2, and -4 becomes -1 and still throws from List.get.
 */
package lists;

import java.util.List;

/**
 * Reads a list element by an index that may count from the end: 0, 1, ... from the start, and -1
 * (the last element), -2, ... from the end.
 */
public final class ListAccess {
    private ListAccess() {
    }

    public static <T> T getFromEnd(List<T> list, int index) {
        return list.get(index < 0 ? list.size() + index : index);
    }
}
