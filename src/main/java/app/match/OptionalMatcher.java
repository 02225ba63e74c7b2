/*
 * Wraps another matcher and repeats it greedily, committing each success to the real cursor; it
 * always reports a match.
 */
package app.match;

import app.codec.ValueCursor;
import app.listener.Listener;

/**
 * Matches its element as many times in a row as it can, none included; either way the pattern
 * goes on (an enum's static initializer holds one such statement per constant).
 */
public class OptionalMatcher<T> implements Matcher<T> {
	public final Matcher<T> inner;

	public OptionalMatcher(Matcher<T> inner) {
		this.inner = inner;
	}

	@Override
	public boolean matchesNode(ValueCursor cursor, Listener listener) {
		// Each attempt runs on a copy, so the failed last one leaves the cursor after the last match.
		while (true) {
			ValueCursor attempt = cursor.copy();
			// Also stops when a match consumed nothing, since repeating it would never end.
			// Bindings from the failed last attempt have still reached the listener.
			if (!inner.matchesNode(attempt, listener) || attempt.index == cursor.index)
				return true;
			cursor.resetTo(attempt);
		}
	}
}
