/*
 * Represents a static field reference that writes itself as the owner type, a dot and the name
 * while unresolved, or through writeField alone once resolved. Equality and hashing both use only
 * the name and the owner type, so two references to the same field compare equal.
 */
package app.binding;

import androidx.activity.result.d_2;
import app.output.CodeWriter;
import app.serial.MethodRef;
import app.serial.Operand;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.Objects;

/** A static field used as a place: written Owner.name. */
public class StaticFieldRef extends Binding {
	public StaticFieldRef(Operand ref) {
		// The operand must be a MethodRef, or the cast throws ClassCastException before the
		// superclass sees it.
		super((MethodRef) ref);
	}

	public StaticFieldRef(TypeRef typeRef, Type owner, String name) {
		super(typeRef, owner, name);
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		// An unresolved reference qualifies the name with its owner type, so the text reads
		// Owner.name; a resolved one leaves the whole form to writeField.
		if (!isResolved())
			writer.writeNode(type).writeChar('.');
		return writer.writeField(getName(), type, true, false, defines);
	}

	/** The owner is named where the field is written. */
	@Override
	public void onResult(d_2 collector) {
		collector.x(type);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof StaticFieldRef))
			return false;
		StaticFieldRef other = (StaticFieldRef) o;
		return Objects.equals(name, other.name) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}
}
