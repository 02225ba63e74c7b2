/*
 * A labelled operand-stack value. The label is written and printed as "s" followed by index, and
 * its type is taken from the stack slot. It overrides accept so that collectors pick their
 * Key-specific handling. A label made from a type alone has index -1 and no slot.
 */
package app.binding;

import analysis.Collector2;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.typeref.TypeRef;
import core.history.CacheSlot;

/**
 * A value on the operand stack, labelled while the method is turned into statements: index
 * numbers the label, slot is the stack entry it lives in. Labels are replaced by the values they
 * hold, or become local variables, before the method is written.
 */
public class Key extends Place {
	public final int index;
	public final CacheSlot slot;
	public final TypeRef type;

	public Key(int index, CacheSlot slot) {
		this.index = index;
		this.slot = slot;
		// The type is read from the slot once; later changes to slot.typeRef are not seen here.
		this.type = slot.typeRef;
	}

	/** The label of a stack entry, numbered by the entry's id. */
	public Key(long index, CacheSlot slot) {
		// The cast keeps only the low 32 bits, so an id above the int range gives a different,
		// possibly negative, index.
		this((int) index, slot);
	}

	/** A label with only a type, as pattern wildcards use. */
	public Key(TypeRef type) {
		// With no slot the type must be given directly; this label writes as s-1.
		this.index = -1;
		this.slot = null;
		this.type = type;
	}

	/** Labels are not Java; they show as their number where a method is written before they go. */
	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		// For example, index 4 writes "s4"; defines is ignored.
		return writer.write("s" + index);
	}

	/** Collectors see a stack label as a label (Collector2.collect(Key, ...)). */
	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		// The body is the same as Place's, but here this is a Key, so the call binds to the
		// collector's Key overload at compile time.
		collector.collect(this, statement, value);
	}

	@Override
	public TypeRef getMetadata() {
		return type;
	}

	@Override
	public String toString() {
		return "s" + index;
	}
}
