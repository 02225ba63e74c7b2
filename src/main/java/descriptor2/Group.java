/*
 * Models a member class type as a ClassType plus the type it is declared in, so that equality,
 * hashing and printing all take the declaring type into account. The shorter constructors default
 * to no type argument and no array dimensions. The with methods return this when nothing changes,
 * and otherwise a new Group that keeps inner, so a derived type never loses its declaring type.
 */
package descriptor2;

/**
 * A member (inner) class type: a ClassType with the type it is declared in.
 */
public class Group extends ClassType {
    /** The type this member type is declared in. */
    public ClassType inner;

    public Group(String internalName, String prefix, String kind, ClassType inner) {
        this(internalName, prefix, kind, null, 0, inner);
    }

    public Group(String internalName, String prefix, String kind, Term typeArgument, ClassType inner) {
        this(internalName, prefix, kind, typeArgument, 0, inner);
    }

    public Group(String internalName, String prefix, String kind, Term typeArgument, int dimensions, ClassType inner) {
        super(internalName, prefix, kind, typeArgument, dimensions);
        this.inner = inner;
    }

    /**
     * Returns the declaring type held in inner.
     */
    public ClassType getParent() {
        return this.inner;
    }

    @Override
    public boolean isInner() {
        return true;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        visitor.visitInnerClass(this);
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitInnerClass(this);
    }

    @Override
    public ClassType withTypeArgument(Term typeArgument) {
        // The argument is compared by reference, so an equal but distinct argument still yields a
        // new Group.
        return this.typeArgument == typeArgument ? this
                : new Group(this.internalName, this.prefix, this.kind, typeArgument, this.dimensions, this.inner);
    }

    @Override
    public Type withDimensions(int dimensions) {
        return this.dimensions == dimensions ? this
                : new Group(this.internalName, this.prefix, this.kind, this.typeArgument, dimensions, this.inner);
    }

    @Override
    public boolean equals(Object other) {
        // Two Groups that agree in the class part but have different declaring types are unequal.
        // A null inner equals only another null inner.
        return super.equals(other) && java.util.Objects.equals(this.inner, ((Group) other).inner);
    }

    @Override
    public int hashCode() {
        // Folds the declaring type into the parent hash with the usual multiplier of 31. A null
        // inner adds 0, which agrees with equals.
        return super.hashCode() * 31 + (this.inner != null ? this.inner.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the declaring type, a dot, then the class part, e.g. Group{Outer.<class text>}.
        return "Group{" + this.inner + "." + super.toString() + "}";
    }
}
