/*
 * Presents a type as an immutable Place: it is always final and never primitive, and it writes
 * itself as the type node. It registers as a TYPE dependency with a RefCollector, passes its type
 * to result collectors, and returns itself when copied. Equality and hashing use the type alone.
 */
package refs;

import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.binding.Place;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Type;
import app.typeref.TypeRef;

/**
 * A use of a type as a place the collectors see: a class literal or a call whose type is a local
 * class, so the class's declaration is placed before its first use. Equal when the types are.
 */
public class TypeReference extends Place {
	public final Type type;
	public final TypeRef info;

	public TypeReference(Type type) {
		this.type = type;
		// The metadata is built once here and the same object is returned on every call.
		this.info = new TypeRef(type, 0, true);
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		// The defines flag is ignored; the output is the same whether or not the place is being
		// defined.
		return writer.writeNode(type);
	}

	@Override
	public void collectDependencies(RefCollector collector) {
		// Registers this object itself, so collectors keyed on it merge uses of equal types.
		collector.collect(this, RefKind.TYPE);
	}

	@Override
	public TypeRef getMetadata() {
		return info;
	}

	@Override
	public Object copyAllTo(CopyContext context) {
		// A copy is this same instance; both fields are final, so sharing it leaves other copies
		// unchanged.
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		// Passes the type itself, not this place, to the collector.
		collector.x(type);
	}

	@Override
	public boolean equals(Object o) {
		// The metadata is left out, so two references to equal types are equal. hashCode matches
		// by hashing the type alone.
		return o instanceof TypeReference && ((TypeReference) o).type.equals(type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return type.toString();
	}
}
