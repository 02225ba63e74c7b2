/*
 * Represents a type variable such as T or T[][] by its name and array depth. Label and kind both
 * return the name. The descriptor puts one '[' per dimension before 'T', the name and ';'.
 * Matching accepts any type of the same depth, and equality requires the exact class, so an
 * instance of a subclass never equals a Literal.
 */
package descriptor2;

import java.util.Map;

/**
 * A type variable, by name, with an array depth.
 */
public class Literal implements Type {
    public String text;
    /**
     * The array depth, 0 for a plain variable.
     */
    public int count;

    public Literal(String text) {
        this(text, 0);
    }

    public Literal(String text, int dimensions) {
        this.text = text;
        this.count = dimensions;
    }

    @Override
    public String getLabel() {
        return this.text;
    }

    @Override
    public String getKind() {
        return this.text;
    }

    @Override
    public int getDimensions() {
        return this.count;
    }

    @Override
    public String getDescriptor() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.count; i++) {
            builder.append('[');
        }
        // E.g. the name E with count 2 gives [[TE;.
        return builder.append('T').append(this.text).append(';').toString();
    }

    @Override
    public Type withDimensions(int dimensions) {
        // Otherwise a new Literal with the same name is made; this object is never changed.
        return this.count == dimensions ? this : new Literal(this.text, dimensions);
    }

    @Override
    public boolean isTypeVariable() {
        return true;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        visitor.visitTypeVariable(this);
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitTypeVariable(this);
    }

    /** Any type matches a variable of the same depth. */
    @Override
    public boolean matches(Map<String, Element> elements, Term term) {
        // Neither the name nor elements is consulted. With count 1, any Type of depth 1 matches,
        // while a Type of depth 0 or a term that is not a Type does not.
        return term instanceof Type && ((Type) term).getDimensions() == this.count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact classes are compared rather than instanceof, which keeps equality symmetric if
        // subclasses appear.
        if (other == null || other.getClass() != Literal.class) {
            return false;
        }
        Literal that = (Literal) other;
        return this.count == that.count && this.text.equals(that.text);
    }

    @Override
    public int hashCode() {
        // Uses only the name and the depth, the same fields equals compares.
        return this.text.hashCode() * 31 + this.count;
    }

    @Override
    public String toString() {
        // The depth is printed only when it is non-zero, e.g. Literal{E, dimensions=2}.
        return "Literal{" + this.text + (this.count > 0 ? ", dimensions=" + this.count : "") + "}";
    }
}
