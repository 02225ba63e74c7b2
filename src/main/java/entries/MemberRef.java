/*
 * Records one resource entry. id, pkg, type and name are fixed at construction, while owner, the
 * configuration, stays mutable and is null until assigned.
 */
package entries;

/**
 * One resource entry: its id, package, type and name, and the configuration it is for.
 */
public class MemberRef {
    public final int id;
    public final String pkg;
    public final String type;
    public final String name;
    public ClassInfo owner;

    public MemberRef(int id, String pkg, String type, String name) {
        this.id = id;
        this.pkg = pkg;
        this.type = type;
        this.name = name;
    }
}
