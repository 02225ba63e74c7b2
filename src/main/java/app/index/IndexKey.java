/*
 * Wraps a name so that keys with equal names are equal and hash alike, which lets them serve as
 * map keys; a null name makes hashCode throw.
 */
package app.index;

/**
 * A key of an index, compared by its name.
 */
public final class IndexKey {
    public final String name;

    public IndexKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexKey && ((IndexKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
