package app.binding;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MethodRef;
import app.serial.Operand;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.Objects;

/** A static field used as a place: written Owner.name. */
public class StaticFieldRef extends Binding {
	public StaticFieldRef(Operand ref) {
		super((MethodRef) ref);
	}

	public StaticFieldRef(TypeRef typeRef, Type owner, String name) {
		super(typeRef, owner, name);
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
		return this;
	}

	@Override
	public MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		return this;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		if (!isResolved())
			writer.writeNode(type).writeChar('.');
		return writer.writeField(getName(), type, true, false, defines);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.collect(this, statement, value);
	}

	/** A static field has no parts (object, index) that a use of it reads. */
	@Override
	public void collectDependencies(RefCollector collector) {
	}

	/** Static fields are shared, not copied. */
	@Override
	public MemberType copy(CopyContext context) {
		return this;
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
