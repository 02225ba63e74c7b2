/*
 * Holds the tables of one module attribute in public fields, all set once by the constructor. Each
 * table reuses IntMap or y_2 entries, and the field comments give the meaning of each slot.
 */
package app.model9;

import androidx.appcompat.widget.y_2;

/**
 * The Module attribute: the module's name, flags and version, then its requires, exports, opens,
 * uses and provides tables.
 */
public class EnumValue implements Result {
    public String moduleName;
    public int moduleFlags;
    public String version;
    /** Each: required module name (keys), flags (size), version (values). */
    public IntMap[] requires;
    /** Each: package (keys), flags (size), target modules (values, String[]). */
    public IntMap[] exports;
    public IntMap[] opens;
    /** Service interfaces. */
    public String[] uses;
    /** Each: service interface (h), implementations (i, String[]). */
    public y_2[] provides;

    /**
     * The arrays are stored as given, not copied, so this object and the caller share the same
     * entries.
     */
    public EnumValue(String moduleName, int moduleFlags, String version, IntMap[] requires, IntMap[] exports,
                     IntMap[] opens, String[] uses, y_2[] provides) {
        this.moduleName = moduleName;
        this.moduleFlags = moduleFlags;
        this.version = version;
        this.requires = requires;
        this.exports = exports;
        this.opens = opens;
        this.uses = uses;
        this.provides = provides;
    }
}
