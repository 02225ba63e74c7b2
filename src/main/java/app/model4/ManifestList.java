package app.model4;

import base.IndexedList;

/**
 * An indexed list of ManifestSet objects.
 */
public final class ManifestList
        extends IndexedList {

    /**
     * An empty, shared ManifestList.
     */
    public static final ManifestList EMPTY;

    /**
     * Construct a ManifestList with a specified size.
     *
     * @param capacity initial size
     */
    public ManifestList(final int capacity) {
        // capacity is passed unchanged to IndexedList.
        super(capacity);
    }

    /**
     * Obtain a specified indexed ManifestSet.
     *
     * @param index of ManifestSet to get
     * @return the ManifestSet at the given index
     */
    public ManifestSet getManifest(final int index) {
        // Every stored item must be a ManifestSet, or this cast throws ClassCastException.
        return (ManifestSet) this.getItem(index);
    }

    static {
        // This shared list has capacity 0.
        EMPTY = new ManifestList(0);
    }
}
