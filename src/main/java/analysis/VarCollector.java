/*
 * Records each place once, in first-met order, without regard to whether it was read or written;
 * contains then answers membership.
 */
package analysis;

import app.model.MemberType;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the places (locals, fields) an expression or statement uses, in the order met.
 */
public class VarCollector implements RefCollector {
	public final int kind;
	/**
	 * LinkedHashSet drops a repeated place and keeps its first position.
	 */
	public final Set<MemberType> members = new LinkedHashSet<>();

	public VarCollector(int kind) {
		this.kind = kind;
	}

	@Override
	public void collect(MemberType place, RefKind how) {
		members.add(place);
	}

	public boolean contains(MemberType place) {
		return members.contains(place);
	}
}
