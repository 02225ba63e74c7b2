package app.typeref;

import app.typemodel.ColumnRef;
import app.typemodel.Type;

/**
 * The type the engine infers for a value, with where the inference came from (source, a small
 * code the callers choose) and whether it is fixed (locked). Values that meet (the two arms of a
 * conditional, a variable and what is assigned to it) merge their inferences.
 */
public class TypeRef {
	/** The type of a wildcard in a pattern: it matches any type. */
	public static final TypeRef ANY = new TypeRef(ColumnRef.ANY, 0, true);
	/** No inference at all. */
	public static final TypeRef NONE = new TypeRef(ColumnRef.UNKNOWN, 0, true);

	public Type type;
	public final int source;
	public boolean locked;

	/** An inference with nothing known yet. */
	public TypeRef() {
		this(ColumnRef.UNKNOWN, 0, false);
	}

	public TypeRef(Type type, int source) {
		this(type, source, false);
	}

	public TypeRef(Type type, int source, boolean locked) {
		this.type = type;
		this.source = source;
		this.locked = locked;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return type.getQualifiedName();
	}

	/** How the value sits on the stack. */
	public ColumnRef getKind() {
		return type.getKind();
	}

	/** True once a type is known. */
	public boolean isResolved() {
		return type != ColumnRef.UNKNOWN && type != ColumnRef.UNRESOLVED;
	}

	/** The other value meets this one: an unknown side takes the known type. */
	public void merge(TypeRef other) {
		if (other == this)
			return;
		if (!isResolved() && !locked) {
			type = other.type;
		} else if (!other.isResolved() && !other.locked) {
			other.type = type;
		}
	}

	/** Uses the value as the given type where that needs no cast: an unlocked inference adopts it. */
	public void narrow(Type target) {
		if (!locked && target != null)
			type = target;
	}

	/** A type the value is expected to have, taken only while nothing else is known. */
	public void setHint(Type hint) {
		if (!locked && !isResolved() && hint != null)
			type = hint;
	}

	/** The inference for a value that may be of either type. */
	public static TypeRef common(Type a, Type b) {
		if (a.equals(b))
			return new TypeRef(a, 0);
		if (a instanceof ColumnRef && b instanceof ColumnRef) {
			ColumnRef x = (ColumnRef) a;
			ColumnRef y = (ColumnRef) b;
			if (x.isCompatibleWith(y, null))
				return new TypeRef(y, 0);
			if (y.isCompatibleWith(x, null))
				return new TypeRef(x, 0);
		}
		if (a == ColumnRef.NULL)
			return new TypeRef(b, 0);
		if (b == ColumnRef.NULL)
			return new TypeRef(a, 0);
		return new TypeRef(ColumnRef.ROOT, 0);
	}

	@Override
	public String toString() {
		return type + (locked ? "!" : "");
	}
}
