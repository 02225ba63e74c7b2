/*
 * Marks where a local class is declared, so that scope placement can treat the class like a local.
 * It writes only the class node, reports the class to result collectors, and compares and hashes
 * by the class alone. It keeps the Place defaults for copying, precedence and dependencies.
 */
package app.binding;

import androidx.activity.result.d_2;
import app.output.CodeWriter;
import app.typemodel.Type;
import app.typeref.TypeRef;

/**
 * The place a local class is declared at: scope placement treats the class like a local, and its
 * declaration statement is dropped before the method is written (the class body is written with
 * the class's inner classes).
 */
public class BindingMarker extends Place {
	/** The local class. */
	public final Type type;
	private final TypeRef typeRef;

	public BindingMarker(Type type) {
		this.type = type;
		// The TypeRef is built once and returned by every getMetadata call.
		this.typeRef = new TypeRef(type, 10, true);
	}

	@Override
	public boolean isPrimitive() {
		// This overrides Place, which would otherwise check the metadata type's kind; a class
		// marker is never primitive.
		return false;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		// The defines flag is ignored; the marker writes the same class node in every position.
		return writer.writeNode(type);
	}

	@Override
	public TypeRef getMetadata() {
		return typeRef;
	}

	@Override
	public void onResult(d_2 collector) {
		// Only the class is reported, so anything that gathers results from the method learns of
		// the local class.
		collector.x(type);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BindingMarker && ((BindingMarker) o).type.equals(type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return "class " + type.getQualifiedName();
	}
}
