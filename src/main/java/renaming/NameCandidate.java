/*
 * Ranks a class type against an assigner's global scope for name conflicts. The global scope
 * itself gets 0 and a closed scope containing it gets 1. An open type whose canonical name is a
 * prefix of the global scope's name, or has it as a prefix, gets 2, and any other type gets 3.
 */
package renaming;

import app.typemodel.ClassType;
import app.typemodel.Scope;

public class NameCandidate implements Comparable {
	
	public boolean external = false;
	public int priority;
	public ClassType node;
	
	public NameCandidate(final NameAssigner indexer, final ClassType node) {
		if (node.equals(indexer.globalScope)) {
			priority = 0;
		} else {
			final Scope qualifier = node.qualifier;
			if (qualifier.isClosed()) {
				// Every closed-scope candidate is marked external, whatever its priority turns out
				// to be.
				external = true;
				if (qualifier.contains(indexer.globalScope)) {
					priority = 1;
				} else {
					priority = 3;
				}
			} else {
				final String name = node.resolveCanonicalName();
				final String scopeName = indexer.globalScope.resolveCanonicalName();
				if (name.startsWith(scopeName) || scopeName.startsWith(name)) {
					priority = 2;
				} else {
					priority = 3;
				}
			}
		}
		this.node = node;
	}
	
	@Override
	public int compareTo(final Object obj) {
		// Lower priority sorts first. Subtraction is safe from overflow because priorities lie in
		// 0 to 3.
		return priority - ((NameCandidate) obj).priority;
	}
}
