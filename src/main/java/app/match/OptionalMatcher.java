package app.match;

import app.codec.ValueCursor;
import app.listener.Listener;

/**
 * Matches its element once if it can, else matches nothing; either way the pattern goes on.
 */
public class OptionalMatcher<T> implements Matcher<T> {
	public final Matcher<T> inner;

	public OptionalMatcher(Matcher<T> inner) {
		this.inner = inner;
	}

	@Override
	public boolean matchesNode(ValueCursor cursor, Listener listener) {
		// The attempt runs on a copy, so a failed one leaves the cursor where it was.
		ValueCursor attempt = cursor.copy();
		if (inner.matchesNode(attempt, listener))
			cursor.resetTo(attempt);
		return true;
	}
}
