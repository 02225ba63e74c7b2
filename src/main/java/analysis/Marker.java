/*
 * Holds a definition set in a BitSet plus a type. covers tests set inclusion, and equality needs
 * both equal sets and equal types.
 */
package analysis;

import java.util.BitSet;
import java.util.Objects;

/**
 * Which definitions of a place may reach a point: a set of definition numbers, with the kind
 * of value they hold (type). Merging two markers of the same kind joins their sets; markers of
 * different kinds merge to EMPTY.
 */
public class Marker {
	public static final Marker EMPTY = new Marker(new BitSet(), null);

	public final BitSet bits;
	public final Object type;

	/** The marker of one definition. */
	public Marker(int definition, Object type) {
		this.bits = new BitSet();
		this.bits.set(definition);
		this.type = type;
	}

	public Marker(BitSet bits, Object type) {
		// The given BitSet is kept, not copied, so later changes to it show through this marker.
		this.bits = bits;
		this.type = type;
	}

	/** True when every definition the other may come from is also one of this marker's. */
	public boolean covers(Marker other) {
		// Clones first so andNot leaves other unchanged. With this {1,2} and other {2,3}, {3} is
		// left over, so the result is false.
		BitSet rest = (BitSet) other.bits.clone();
		rest.andNot(bits);
		return rest.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && bits.equals(((Marker) o).bits) && Objects.equals(type, ((Marker) o).type);
	}

	@Override
	public int hashCode() {
		// Uses bits alone; markers that are equal under equals share bits, so this agrees with
		// equals.
		return bits.hashCode();
	}

	@Override
	public String toString() {
		return bits.toString();
	}
}
