/*
 * Represents one solver variable that tracks, without duplicates, which rows use it; refCount
 * always equals the number of rows in that private list.
 */
package codec2;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable of the linear constraint solver: its index, kind (type: 1 unrestricted, 2 constant,
 * 3 slack, 4 error), strength (exponent), computed value, whether that value is final (active),
 * and the rows that use it (refCount of them).
 */
public class NodeOrder {
    public final String name;
    /**
     * Stays -1 until LabelState.createVariable places the variable in its list.
     */
    public int index = -1;
    public int type;
    public int exponent;
    public int refCount;
    public boolean active;
    public float value;
    private final List<LinearRow> rows = new ArrayList<>();

    public NodeOrder(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /** Records that the row uses this variable. */
    public void addTo(LinearRow row) {
        // Adding the same row again is ignored, so refCount is not counted twice.
        if (!rows.contains(row)) {
            rows.add(row);
            refCount++;
        }
    }

    public void removeFrom(LinearRow row) {
        if (rows.remove(row)) refCount--;
    }

    @Override
    public String toString() {
        // A null name falls back to v plus the index, for example v5.
        return name != null ? name : "v" + index;
    }
}
