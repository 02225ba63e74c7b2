package app.binding;

import analysis.ConstraintMap;
import analysis.Filter;
import app.config.Collation;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MethodRef;
import app.transport.HandleProvider;
import app.typemodel.Kind;
import app.typemodel.Type;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * A field used as a place (read or assigned): the class that declares it (type), its name in the
 * class file, the type of its value, and its declaration in the declaring class where that class
 * is loaded. StaticFieldRef and BindingWrapper (a field of an object) are the two kinds.
 */
public abstract class Binding implements MemberType {
	/** The class that declares the field. */
	public final Type type;
	/** The field's name in the class file. */
	public final String name;
	/** The type of the field's value. */
	public final TypeRef typeRef;
	/** The field's declaration in its class, or null when that class is not loaded. */
	public final ElementWriter field;

	protected Binding(MethodRef ref) {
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
		this.field = name == null ? null : findDeclaration(owner, name, typeRef.getType());
	}

	/** The same field (for a copy on another object). */
	protected Binding(Binding other) {
		this.type = other.type;
		this.name = other.name;
		this.typeRef = other.typeRef;
		this.field = other.field;
	}

	private static ElementWriter findDeclaration(Type owner, String name, Type valueType) {
		if (!(owner instanceof app.typemodel.ClassType))
			return null;
		ClassInfo info = ((app.typemodel.ClassType) owner).resolveEntity();
		if (info == null)
			return null;
		try {
			return info.getField(name, valueType);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/** The name the field is written with (its declaration may have been renamed). */
	public String getName() {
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
		return field != null && field.hidden && field.label != null;
	}

	@Override
	public boolean isInterface() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean isPrimitive() {
		return typeRef.getType().getTypeKind() == Kind.PRIMITIVE;
	}

	@Override
	public ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter) {
		return new ConstraintMap<MemberType>(this, filter);
	}

	@Override
	public void resetState() {
	}

	@Override
	public void clearCache() {
	}

	/** Reading a static field may run the class initializer; reading an object's field may throw. */
	@Override
	public boolean isInstanceOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public boolean isSubtypeOf(MemberType memberType, ClassType classType) {
		return false;
	}

	@Override
	public HandleProvider getSourceFile() {
		return null;
	}

	@Override
	public TypeRef getMetadata() {
		return typeRef;
	}

	@Override
	public Object copyAllTo(CopyContext context) {
		return context.mapTarget(this);
	}

	@Override
	public Order getStyle() {
		return Order.REFERENCE;
	}

	@Override
	public CodeWriter wrapWith(CodeWriter writer, Order order, Collation config) {
		return writeTo(writer, false);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writeTo(writer, false);
	}

	@Override
	public String toString() {
		return type.getQualifiedName() + "." + name;
	}
}
