/*
 * One step of a worklist walk over tokens: the caller's reached set collects every token visited
 * and also serves as the visited mark.
 */
package app.tree7;

import app.functional.BiConsumer;
import app.worklist.Sink;
import java.util.Set;

/** Worklist step that gathers every token reachable from where the walk starts. */
public class ClosureCollector implements BiConsumer<Object, Sink<Object>> {
	public final Set<Object> reached;

	public ClosureCollector(Set<Object> reached) {
		this.reached = reached;
	}

	@Override
	public void accept(Object token, Sink<Object> sink) {
		// add is false for a token seen before, so each token's successors are queued once and a
		// cycle ends the walk; anything other than a Token fails the cast.
		if (reached.add(token))
			sink.addAll(((Token) token).successors);
	}
}
