/*
 * Names a node by a plain string; equality and hash come from the name alone, and a flag records
 * whether setName was ever called.
 */
package app.graph4;

import app.output.CodeWriter;

public class NamedTag implements NamedNode {

    public String name;
    /**
     * Turns true on any setName call, even one that passes the current name.
     */
    public boolean overridden = false;

    public NamedTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String n) {
        name = n;
        overridden = true;
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        return writer.writeKeyed(name, this, false);
    }

    @Override
    public boolean isNameOverridden() {
        return overridden;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null) {
            if (NamedTag.class != o.getClass()) return false;
            NamedTag other = (NamedTag) o;
            // The name must be non-null here and in hashCode; renaming a tag that is held in a
            // hash set or used as a map key changes its hash.
            return name.equals(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public CodeWriter attachWithFlag(CodeWriter writer, boolean flag) {
        return writer.writeKeyed(name, this, flag);
    }

    public String toString() {
        return this.name;
    }
}
