/*
 * Represents a local variable as a Place. One constructor takes a bytecode slot, a definition
 * range and a namer; two make engine-introduced variables with fixed NamedTag names and rawOffset
 * -1. The flags isFinal and isVar are set through resetState and clearCache and read back through
 * isFinal and isInterface. Writing the variable is left to its name node.
 */
package app.event;

import analysis.Collector2;
import app.binding.Place;
import app.graph4.IntRange;
import app.graph4.NamedNode;
import app.graph4.NamedTag;
import app.graph4.NodeStore;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.transport.HandleProvider;
import app.typeref.TypeRef;

/**
 * A local variable: its slot in the method's frame (-1 for one the engine made up), the
 * definition range it belongs to, its name and its inferred type. Two locals are the same when
 * slot, range and name agree.
 */
public class Event extends Place {
	public final int slot;
	public final IntRange ident;
	public final NamedNode name;
	public final TypeRef type;
	/** The bytecode offset where the variable was first stored. */
	public final int rawOffset;
	/** Declared final. */
	public boolean isFinal;
	/** Declared with var. */
	public boolean isVar;
	/** The declared type with its type annotations, where the class file gives one. */
	public HandleProvider declaredType;

	public Event(int slot, IntRange ident, NodeStore namer, int rawOffset, boolean clashed, TypeRef type) {
		this.slot = slot;
		this.ident = ident;
		// The namer builds the name from the store offset, range, slot and clash flag; two slots
		// that clash can thus get different names.
		this.name = namer.createNode(rawOffset, ident, slot, clashed);
		this.type = type;
		this.rawOffset = rawOffset;
	}

	/** A variable the engine introduces under the given name. */
	public Event(String name, TypeRef type) {
		this.slot = -1;
		this.ident = null;
		this.name = new NamedTag(name);
		this.type = type;
		this.rawOffset = -1;
	}

	/** A variable in the given slot under the given name, its type not known yet. */
	public Event(String name, int slot) {
		this.slot = slot;
		this.ident = null;
		this.name = new NamedTag(name);
		// Starts with an empty TypeRef for later inference, unlike the other engine-made
		// constructor, which takes a given type.
		this.type = new TypeRef();
		this.rawOffset = -1;
	}

	/**
	 * The Place method isInterface is answered with the var flag here.
	 */
	@Override
	public boolean isInterface() {
		return isVar;
	}

	@Override
	public boolean isFinal() {
		return isFinal;
	}

	/** Marks the variable final. */
	@Override
	public void resetState() {
		isFinal = true;
	}

	/** Marks the variable as declared with var. */
	@Override
	public void clearCache() {
		isVar = true;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		return name.attachWithFlag(writer, defines);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.handle(this, statement, value);
	}

	@Override
	public HandleProvider getSourceFile() {
		return declaredType;
	}

	@Override
	public TypeRef getMetadata() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Event))
			return false;
		Event other = (Event) o;
		// Type, rawOffset and flags are ignored, so two engine-made locals with the same name,
		// both with slot -1 and no range, are equal.
		return slot == other.slot && java.util.Objects.equals(ident, other.ident) && name.getName().equals(other.name.getName());
	}

	@Override
	public int hashCode() {
		// Hashes the same three parts that equals compares, so equal locals hash alike.
		return java.util.Objects.hash(slot, ident, name.getName());
	}

	@Override
	public String toString() {
		return name.getName();
	}
}
