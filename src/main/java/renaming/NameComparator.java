/*
 * Orders class types by the simple name each gets under the owning assigner's strategy.
 * String.compareTo makes this lexicographic by UTF-16 code unit, and types with equal names
 * compare as equal.
 */
package renaming;

import app.typemodel.ClassType;

import java.util.Comparator;

public class NameComparator implements Comparator {
	
	public final NameAssigner owner;
	
	public NameComparator(final NameAssigner owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(final Object o, final Object o2) {
		final ClassType node = (ClassType) o;
		final ClassType node2 = (ClassType) o2;
		return node.renameSimpleName(owner.context).compareTo(node2.renameSimpleName(owner.context));
	}
}
