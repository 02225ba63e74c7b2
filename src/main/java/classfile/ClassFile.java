/*
 * Holds one method's raw class-file data; getAttribute reads an attribute by name with an
 * unchecked cast to the caller's expected type.
 */
package classfile;

import app.location.TaggedNode;
import java.util.Map;

/**
 * One method of a class file: access flags, name, descriptor, attributes, and the constant pool
 * that its code refers to.
 */
public class ClassFile {
    public int accessFlags;
    public String name;
    public String descriptor;
    public Map<String, Object> attributes;
    public TaggedNode constants;

    public ClassFile(int flags, String name, String descriptor, Map<String, Object> attributes, TaggedNode constants) {
        this.accessFlags = flags;
        this.name = name;
        this.descriptor = descriptor;
        this.attributes = attributes;
        this.constants = constants;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        // Returns null when there is no attribute map or no such name. A wrong expected type only
        // shows up as a ClassCastException where the result is used.
        return this.attributes == null ? null : (T) this.attributes.get(name);
    }
}
