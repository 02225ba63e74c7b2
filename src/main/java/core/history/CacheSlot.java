/*
 * Gives each slot a unique id from a shared static counter, and that id alone drives equality,
 * hashing and toString. A slot records its owning Kind, the set of ids merged into it (starting
 * with its own), and depth and weight counters that callers adjust.
 */
package core.history;

import app.binding.Key;
import app.typeref.TypeRef;
import app.typemodel.Kind;

import java.util.HashSet;
import java.util.Set;

public class CacheSlot {
	public final long id = nextId++;
	public final Key handle; 
	public final Kind owner;
	public final Set<Long> ids = new HashSet<Long>();

	public int depth = 0;
	public long weight = 0;

	public final TypeRef typeRef = new TypeRef();

	public void popDepth() {
		depth--;
	}

	public void decrementWeight() {
		weight--;
	}

	public CacheSlot(Kind owner) {
		this.ids.add(id);
		handle = new Key(id, this);
		this.owner = owner;
	}

	public static long nextId = 0;

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (!(o instanceof CacheSlot))
			return false;
		return this.id == ((CacheSlot) o).id;
	}

	@Override
	public int hashCode() {
		// Narrows the long id to int, so ids differing by a multiple of 2^32 share a hash code
		// while equals still compares the full id.
		return (int) id;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(id);
		return sb.toString();
	}
}
