package analysis;

import app.event.Event;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

/**
 * Told of the assignments a statement makes: a local variable given a value, and a place changed
 * in place (a compound assignment), which collectors that track values may ignore.
 */
public interface Collector2<T> {
	void handle(Event local, TypeMembers<T> statement, ClassType value);

	default void collect(MemberType place, TypeMembers<T> statement, ClassType value) {
	}
}
