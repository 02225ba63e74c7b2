/*
 * Only handle is abstract, so a lambda over (local, statement, value) is already a complete
 * collector.
 */
package analysis;

import app.binding.Key;
import app.event.Event;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

/**
 * Told of the assignments a statement makes: a local variable given a value, a stack label given
 * a value (once, or a label used more than once), and a place changed in place. Collectors that
 * do not track one of these leave it alone.
 */
public interface Collector2<T> {
	void handle(Event local, TypeMembers<T> statement, ClassType value);

	/**
	 * The two collect overloads differ only in the first parameter's type, Key or MemberType, and
	 * that type picks the one called.
	 */
	default void collect(Key label, TypeMembers<T> statement, ClassType value) {
	}

	default void collectMultiUse(Key label, TypeMembers<T> statement, ClassType value) {
	}

	default void collect(MemberType place, TypeMembers<T> statement, ClassType value) {
	}
}
