/*
 * Holds one parsed class as public, changeable fields. The constructor fills everything but parent
 * and children, which link a class to the inner class files beside it and are set afterwards. The
 * flag tests each read one bit of flags, and getAttribute looks up a named attribute and casts it
 * to the type the caller expects.
 */
package app.text5;

import app.field.Cookie;
import classfile.ClassFile;
import java.util.List;
import java.util.Map;

/**
 * A parsed class file: versions, access flags, names, fields, methods, attributes, and the inner
 * class files found beside it.
 */
public class ElementInfo {
    public int kind;
    public int index;
    public int flags;
    public String name;
    /** The super class's internal name. */
    public String label;
    /** The interfaces' internal names. */
    public String[] tags;
    /** The fields. */
    public Cookie[] items;
    /** The methods. */
    public ClassFile[] handles;
    /**
     * May be null; getAttribute then gives null for every name.
     */
    public Map<String, Object> attributes;
    /**
     * Not set by the constructor, so null until the class is linked to another.
     */
    public ElementInfo parent;
    public List<ElementInfo> children;

    public ElementInfo(int kind, int index, int flags, String name, String label, String[] tags,
                       Cookie[] items, ClassFile[] handles, Map<String, Object> attributes) {
        this.kind = kind;
        this.index = index;
        this.flags = flags;
        this.name = name;
        this.label = label;
        this.tags = tags;
        this.items = items;
        this.handles = handles;
        this.attributes = attributes;
    }

    /** An enum class (ACC_ENUM). */
    public boolean isExtended() {
        // flags 0x4021 has bit 0x4000 set, so this gives true.
        return (this.flags & 0x4000) != 0;
    }

    /** An interface (ACC_INTERFACE). */
    public boolean isDeprecated() {
        return (this.flags & 0x200) != 0;
    }

    /** A static (nested, not inner) class (ACC_STATIC). */
    public boolean isLocked() {
        return (this.flags & 0x8) != 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        // The cast is unchecked: a wrong T fails with a ClassCastException where the caller uses
        // the value, not here.
        return this.attributes == null ? null : (T) this.attributes.get(name);
    }
}
