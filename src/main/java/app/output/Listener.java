/*
 * Receives, as one batch, spans pairing an execution context with ordered integer ranges.
 */
package app.output;

import app.layout.ExecutionContext;
import java.util.Collection;
import java.util.NavigableMap;

public interface Listener {
	public static interface Span {
		public ExecutionContext key();

		public NavigableMap<Integer, Integer> ranges();
	}

	public void publish(Collection<Listener.Span> collection);
}
