/*
 * Models the types that are not classes as enum constants, each with a source name, a descriptor
 * char, whether constants convert to it, an integral range and a primitive or reference kind
 * worked out from the descriptor. forType goes from a boxing class and fromType from a descriptor
 * or name to a constant, and getKind gives the form a value takes on the stack. The widening and
 * cast tests compare constants by declaration order, so reordering them changes results. Printer
 * collects annotations through its visitor and writes them before the name.
 */
package app.typemodel;

import androidx.activity.result.d_2;
import app.loader.Resolver;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.transport.HandleProvider;
import renaming.Context2;

/**
 * The types that are not classes: the eight primitive types (in the order the constant folder
 * switches on: boolean, byte, char, short, int, long, float, double), void, the untyped
 * reference and return address of the bytecode, the type of null, and the kinds of type not
 * known yet. The constants after UNKNOWN are further markers the engine compares by identity.
 */
public enum ColumnRef implements Type {
	/**
	 * Order matters: fromType stops after DOUBLE and isCompatibleWith widens by ordinal, so BYTE
	 * through DOUBLE must stay in this order.
	 */
	BOOLEAN("boolean", 'Z', false, 0, 1),
	BYTE("byte", 'B', true, Byte.MIN_VALUE, Byte.MAX_VALUE),
	CHAR("char", 'C', false, Character.MIN_VALUE, Character.MAX_VALUE),
	SHORT("short", 'S', true, Short.MIN_VALUE, Short.MAX_VALUE),
	INT("int", 'I', true, Integer.MIN_VALUE, Integer.MAX_VALUE),
	LONG("long", 'J', true, Long.MIN_VALUE, Long.MAX_VALUE),
	/**
	 * The floating types are convertible but carry a 0..0 range, since min and max only describe
	 * integral types.
	 */
	FLOAT("float", 'F', true, 0, 0),
	DOUBLE("double", 'D', true, 0, 0),
	VOID("void", 'V', false, 0, 0),
	REFERENCE("java.lang.Object", 'L', false, 0, 0),
	RETURN_ADDRESS("returnAddress", '\0', false, 0, 0),
	RETURN_ADDRESS_OR_REFERENCE("returnAddressOrReference", '\0', false, 0, 0),
	NULL("null", '\0', false, 0, 0),
	UNKNOWN("unknown", '\0', false, 0, 0),
	/**
	 * ROOT, PLACEHOLDER, WRAPPED and TARGET repeat the names or descriptors of other constants but
	 * are distinct values; by the kind rule below, WRAPPED and TARGET also count as primitive.
	 */
	ROOT("java.lang.Object", 'L', false, 0, 0),
	PLACEHOLDER("null", '\0', false, 0, 0),
	UNRESOLVED("unresolved", '\0', false, 0, 0),
	PENDING("pending", '\0', false, 0, 0),
	DEFERRED("deferred", '\0', false, 0, 0),
	TYPE("type", '\0', false, 0, 0),
	EXCLUDED_TYPE("excluded", '\0', false, 0, 0),
	DETACHED("detached", '\0', false, 0, 0),
	OPAQUE("opaque", '\0', false, 0, 0),
	INFERRED("inferred", '\0', false, 0, 0),
	WRAPPED("boolean", 'Z', false, 0, 1),
	ANY("any", '\0', false, 0, 0),
	ALL("all", '\0', false, 0, 0),
	BASE("base", '\0', false, 0, 0),
	TARGET("int", 'I', false, Integer.MIN_VALUE, Integer.MAX_VALUE);

	/** The reference kind a class type reports as its stack category. */
	public static final ColumnRef SIMPLE = REFERENCE;
	/** The type of an instanceof test. */
	public static final ColumnRef DEFAULT = BOOLEAN;
	/** The type of the sizes of a new array. */
	public static final ColumnRef ELEMENT = INT;
	/** char converts as a source in constant folding but is never a target. */
	public static final ColumnRef SOURCE_ONLY = CHAR;

	public final String name;
	public final char descriptor;
	/** A numeric type constants can be converted to. */
	public final boolean convertible;
	/** The value range of an integral type. */
	public final long min;
	public final long max;
	/** PRIMITIVE for the eight primitive types, else REFERENCE. */
	public final Kind kind;

	ColumnRef(String name, char descriptor, boolean convertible, long min, long max) {
		this.name = name;
		this.descriptor = descriptor;
		this.convertible = convertible;
		this.min = min;
		this.max = max;
		// Any descriptor other than none, L or V makes a constant primitive, which covers the
		// eight primitives plus WRAPPED and TARGET; VOID, REFERENCE and the markers get reference
		// kind.
		this.kind = descriptor != '\0' && descriptor != 'L' && descriptor != 'V' ? Kind.PRIMITIVE : Kind.REFERENCE;
	}

	/** The primitive a boxing class holds (java.lang.Integer gives INT), else null. */
	public static ColumnRef forType(Type type) {
		// A null type gives null rather than failing.
		if (type == null)
			return null;
		switch (type.getQualifiedName()) {
		case "java.lang.Boolean":
			return BOOLEAN;
		case "java.lang.Byte":
			return BYTE;
		case "java.lang.Character":
			return CHAR;
		case "java.lang.Short":
			return SHORT;
		case "java.lang.Integer":
			return INT;
		case "java.lang.Long":
			return LONG;
		case "java.lang.Float":
			return FLOAT;
		case "java.lang.Double":
			return DOUBLE;
		default:
			return null;
		}
	}

	/** The primitive with this descriptor or source name ("I" or "int"), else null. */
	public static ColumnRef fromType(String text) {
		if (text == null)
			return null;
		for (ColumnRef c : values()) {
			// Only BOOLEAN through DOUBLE are searched, so "V" and "void" give null, and "Z" gives
			// BOOLEAN, never WRAPPED.
			if (c.ordinal() > DOUBLE.ordinal())
				break;
			// && binds before ||: a single character is matched against the descriptor and any
			// text against the name, so "I" and "int" both give INT.
			if (text.length() == 1 && text.charAt(0) == c.descriptor || text.equals(c.name))
				return c;
		}
		return null;
	}

	/** How the value sits on the stack: int for the narrow types, else itself or REFERENCE. */
	@Override
	public ColumnRef getKind() {
		switch (this) {
		case BOOLEAN:
		case BYTE:
		case CHAR:
		case SHORT:
		case INT:
		case TARGET:
		case WRAPPED:
			// WRAPPED and TARGET sit on the stack as int, like the narrow types.
			return INT;
		case LONG:
		case FLOAT:
		case DOUBLE:
		case VOID:
		case RETURN_ADDRESS:
		case RETURN_ADDRESS_OR_REFERENCE:
			return this;
		default:
			// NULL, UNKNOWN and the other markers sit on the stack as references.
			return REFERENCE;
		}
	}

	@Override
	public void appendTo(CodeWriter writer, Context2 context, FlowUtil options) {
		writer.write(name);
	}

	@Override
	public String renameSimpleName(Strategy strategy) {
		return name;
	}

	@Override
	public String getFieldStyleName() {
		return name;
	}

	@Override
	public Constraint getRuleSet() {
		return null;
	}

	@Override
	public Scope getQualifier() {
		return Scope.EMPTY;
	}

	@Override
	public Type getCanonical() {
		return this;
	}

	@Override
	public String getQualifiedName() {
		return name;
	}

	@Override
	public boolean isReference() {
		// VOID has reference kind but is left out here; NULL and the marker constants count as
		// references.
		return kind != Kind.PRIMITIVE && this != VOID;
	}

	@Override
	public boolean isClassType() {
		return false;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	/** Widening: byte to short to int to long to float to double, and char to int. */
	@Override
	public boolean isCompatibleWith(Type other, Substitution capture) {
		if (other == this)
			return true;
		if (!(other instanceof ColumnRef))
			return this == NULL && other.isReference();
		ColumnRef to = (ColumnRef) other;
		if (kind != Kind.PRIMITIVE || to.kind != Kind.PRIMITIVE || this == BOOLEAN || to == BOOLEAN)
			return false;
		// Nothing widens to char, and boolean converts to nothing but itself.
		if (to == CHAR)
			return false;
		if (this == CHAR)
			return to.ordinal() >= INT.ordinal();
		// Otherwise widening means a later declaration: SHORT to INT is true, INT to SHORT is
		// false, and BYTE to CHAR was already refused above.
		return to.ordinal() > ordinal() && to != CHAR;
	}

	/** Numeric types cast to each other; boolean only to itself. */
	@Override
	public boolean isCastable(Type other, Substitution capture) {
		if (other == this)
			return true;
		if (!(other instanceof ColumnRef))
			return kind != Kind.PRIMITIVE;
		ColumnRef to = (ColumnRef) other;
		return kind == Kind.PRIMITIVE && to.kind == Kind.PRIMITIVE && this != BOOLEAN && to != BOOLEAN;
	}

	@Override
	public boolean isSubtypeOf(Type other, Substitution capture) {
		return other == this || isCompatibleWith(other, capture);
	}

	@Override
	public Kind getTypeKind() {
		return kind;
	}

	@Override
	public Type getUnannotated() {
		return this;
	}

	@Override
	public Type transform(Resolver resolver) {
		return this;
	}

	@Override
	public Type intersect(Type other) {
		// Two of these types intersect only when they are identical; otherwise the result is null.
		return other == this ? this : null;
	}

	@Override
	public HandleProvider buildPrefix() {
		// A new Printer on each call, so annotations collected for one print do not carry over to
		// the next.
		return new Printer();
	}

	@Override
	public int getDimensions() {
		return 0;
	}

	@Override
	public Type getRawType() {
		return this;
	}

	@Override
	public Generic findMember(Type other) {
		return null;
	}

	/** Types that are not classes use no class. */
	@Override
	public void accept(d_2 visitor) {
	}

	@Override
	public String toString() {
		return name;
	}

	/** Writes the type with the annotations placed on it. */
	public class Printer implements HandleProvider {
		public final java.util.List<app.element.Element> pending = new java.util.ArrayList<>();

		@Override
		public CodeWriter apply(CodeWriter writer) {
			// The annotations gathered by the visitor come first, each followed by a space, and
			// then the type's name.
			for (app.element.Element annotation : pending) {
				annotation.apply(writer);
				writer.writeChar(' ');
			}
			return writer.write(name);
		}

		@Override
		public Visitor getHandle() {
			return new Visitor.AbstractVisitor() {
				@Override
				public void visitAlias(app.element.Element annotation) {
					// Each annotation the visitor is handed is queued, in order, for apply.
					pending.add(annotation);
				}
			};
		}
	}
}
