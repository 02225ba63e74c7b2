/*
 * Names a field through its declaring type, its class-file name and its value type. The
 * constructors look up the field's declaration when the owner is a loaded class, and leave field
 * null otherwise. getName and isResolved depend on that lookup, while equality, hashing and
 * toString in subclasses use the class-file name. Every field place reports that it may have
 * effects and refers at REFERENCE precedence.
 */
package app.binding;

import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.serial.MethodRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * A field used as a place (read or assigned): the class that declares it (type), its name in the
 * class file, the type of its value, and its declaration in the declaring class where that class
 * is loaded. StaticFieldRef and BindingWrapper (a field of an object) are the two kinds.
 */
public abstract class Binding extends Place {
	/** The class that declares the field. */
	public final Type type;
	/** The field's name in the class file. */
	public final String name;
	/** The type of the field's value. */
	public final TypeRef typeRef;
	/** The field's declaration in its class, or null when that class is not loaded. */
	public final ElementWriter field;

	protected Binding(MethodRef ref) {
		// The declaring type comes from the reference's class; the value type comes from
		// resolveOwner and feeds both typeRef and the lookup.
		this.type = ref.getClassRef().resolve();
		this.name = ref.getName();
		Type valueType = ref.resolveOwner();
		this.typeRef = new TypeRef(valueType, 10);
		this.field = findDeclaration(type, name, valueType);
	}

	/** A field named by owner and name; its declaration is found when the owner is loaded. */
	protected Binding(TypeRef typeRef, Type owner, String name) {
		this.type = owner;
		this.name = name;
		this.typeRef = typeRef;
		// A null name skips the lookup, so field stays null and getName returns null.
		this.field = name == null ? null : findDeclaration(owner, name, typeRef.getType());
	}

	/** The same field (for a copy on another object). */
	protected Binding(Binding other) {
		this.type = other.type;
		this.name = other.name;
		this.typeRef = other.typeRef;
		// The copy shares the same declaration object rather than looking it up again.
		this.field = other.field;
	}

	private static ElementWriter findDeclaration(Type owner, String name, Type valueType) {
		// Only class types can have a declaration to look up; any other type yields null.
		if (!(owner instanceof app.typemodel.ClassType))
			return null;
		ClassInfo info = ((app.typemodel.ClassType) owner).resolveEntity();
		if (info == null)
			return null;
		try {
			return info.getField(name, valueType);
		} catch (NoSuchFieldException e) {
			// A missing field is treated like an unloaded class: there is no declaration and the
			// class-file name is used.
			return null;
		}
	}

	/** The name the field is written with (its declaration may have been renamed). */
	public String getName() {
		// With no declaration the class-file name is written; otherwise the declaration's current
		// name is used, which may differ after renaming.
		return field != null ? field.getName() : name;
	}

	public Type getDeclaringType() {
		return type;
	}

	/**
	 * The field stands for something that is written by its name alone (a hidden synthetic field
	 * that the class rewrites renamed, such as the reference to the enclosing instance).
	 */
	public boolean isResolved() {
		// All three must hold: a declaration exists, it is hidden, and it has a label.
		return field != null && field.hidden && field.label != null;
	}

	/** Reading a static field may run the class initializer; reading an object's field may throw. */
	@Override
	public boolean isInstanceOf(FeatureFilter filter) {
		// This always answers true whatever the filter, so every field access counts as having
		// effects.
		return true;
	}

	@Override
	public TypeRef getMetadata() {
		return typeRef;
	}

	@Override
	public Order getStyle() {
		return Order.REFERENCE;
	}

	@Override
	public String toString() {
		// toString uses the class-file name, not getName, so it is unaffected by renaming.
		return type.getQualifiedName() + "." + name;
	}
}
