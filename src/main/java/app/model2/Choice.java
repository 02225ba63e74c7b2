/*
 * Value object pairing an int kind with either a NameTriple or a Descriptor, depending on the
 * constructor; the other field stays null. equals and hashCode use the kind and both fields, and a
 * null field only equals another null field.
 */
package app.model2;

import java.util.Objects;

public class Choice {
    public final int kind;
    public NameTriple triple;

    public Descriptor descriptor;

    public Choice(int kind, NameTriple nameTriple) {
        this.kind = kind;
        this.triple = nameTriple;
    }

    public Choice(int kind, Descriptor descriptor) {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a Choice.
        if (obj == null || Choice.class != obj.getClass()) {
            return false;
        }
        Choice choice = (Choice) obj;
        if (this.kind != choice.kind) {
            return false;
        }
        // NameTriple does not override equals, so triples match here only when they are the same
        // object.
        if (!Objects.equals(this.triple, choice.triple)) {
            return false;
        }
        return Objects.equals(this.descriptor, choice.descriptor);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash, where a null field adds 0: kind 2 with only a
        // descriptor gives 1922 plus the descriptor's hash.
        int i = this.kind * 31;
        NameTriple nameTriple = this.triple;
        int hashCode = (i + (nameTriple != null ? nameTriple.hashCode() : 0)) * 31;
        Descriptor descriptor = this.descriptor;
        return hashCode + (descriptor != null ? descriptor.hashCode() : 0);
    }
}
