/*
 * Consulted while rewriting: contains and lookup decide which uses are replaced, and put reports
 * assignments met on the way. exclude and restrictTo give narrowed views. ListOps applies
 * substitute over an operand list in the order that isEmpty chooses.
 */
package analysis;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Replaces uses of assignable places by the values known for them, while an expression tree is
 * rewritten in place.
 */
public interface Environment2<T> {
	/** True when this place is one to be replaced. */
	boolean contains(MemberType place);

	/** A view that leaves the given places as they are. */
	Environment2<T> exclude(Collection<MemberType> places);

	/** A view limited to the given markers. */
	Environment2 restrictTo(Set markers);

	/** True when operands are rewritten left to right (else right to left). */
	boolean isEmpty();

	/** The value to put in place of a use of the place, or null to keep it. */
	ClassType lookup(MemberType place, ConstraintMap<MemberType> ssa, TypeMembers<T> statement);

	/** Told that the place was assigned the value while rewriting. */
	void put(MemberType place, ClassType value);

	/** Rewrites a list of operands in the order the environment asks for. */
	class ListOps {
		public static void substituteAll(Environment2 env, ConstraintMap ssa, TypeMembers statement, List<ClassType> items) {
			boolean leftToRight = env.isEmpty();
			int size = items.size();
			for (int x = 0; x < size; x++) {
				// With size 3, left to right visits 0, 1, 2 and right to left visits 2, 1, 0.
				int y = leftToRight ? x : size - 1 - x;
				// Each result is written back into its own slot, so the list must support set and
				// hold no null item.
				items.set(y, items.get(y).substitute(env, ssa, statement));
			}
		}
	}
}
