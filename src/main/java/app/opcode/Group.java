/*
 * Pairs a switch group's case values with their shared branch target; toString prints them as
 * values -> target, for example [3] -> 40.
 */
package app.opcode;

import java.util.List;

/** One case group of a switch table: the case values that branch to target (a bytecode offset). */
public class Group {
	public final List<Integer> values;
	public final int target;

	public Group(List<Integer> values, int target) {
		this.values = values;
		this.target = target;
	}

	@Override
	public String toString() {
		return values + " -> " + target;
	}
}
