package descriptor2;

/**
 * A member (inner) class type: a ClassType with the type it is declared in.
 */
public class Group extends ClassType {
    public ClassType outer;

    public Group(String internalName, String prefix, String kind, ClassType outer) {
        this(internalName, prefix, kind, null, 0, outer);
    }

    public Group(String internalName, String prefix, String kind, Term typeArgument, ClassType outer) {
        this(internalName, prefix, kind, typeArgument, 0, outer);
    }

    public Group(String internalName, String prefix, String kind, Term typeArgument, int dimensions, ClassType outer) {
        super(internalName, prefix, kind, typeArgument, dimensions);
        this.outer = outer;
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
        return this.typeArgument == typeArgument ? this
                : new Group(this.internalName, this.prefix, this.kind, typeArgument, this.dimensions, this.outer);
    }

    @Override
    public Type withDimensions(int dimensions) {
        return this.dimensions == dimensions ? this
                : new Group(this.internalName, this.prefix, this.kind, this.typeArgument, dimensions, this.outer);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && java.util.Objects.equals(this.outer, ((Group) other).outer);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (this.outer != null ? this.outer.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Group{" + this.outer + "." + super.toString() + "}";
    }
}
