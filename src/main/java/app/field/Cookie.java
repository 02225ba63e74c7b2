/*
 * Mutable holder with two shapes. The first constructor fills flags, name, descriptor and
 * attributes; the second fills name, owner, simpleName and flags. Fields a constructor does not
 * set stay null.
 */
package app.field;

import java.util.Map;

/**
 * A field of a class file (flags, name, descriptor, attributes), or one entry of the inner
 * classes table (name, outer name, simple name, flags).
 */
public class Cookie {
    public int flags;
    public String name;
    public String descriptor;
    public String owner;
    public String simpleName;
    public Map<String, Object> attributes;

    public Cookie(int flags, String name, String descriptor, Map<String, Object> attributes) {
        this.flags = flags;
        this.name = name;
        this.descriptor = descriptor;
        this.attributes = attributes;
    }

    public Cookie(String name, String owner, String simpleName, int flags) {
        this.name = name;
        this.owner = owner;
        this.simpleName = simpleName;
        this.flags = flags;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        // Returns null when there is no attributes map, as with the second constructor. The cast
        // is unchecked, so a wrong T fails only where the caller uses the value.
        return this.attributes == null ? null : (T) this.attributes.get(name);
    }
}
