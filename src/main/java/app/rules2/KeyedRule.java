/*
 * Matches the same way as DistinctKeyedRule but for KeyedRule items. The two classes are
 * unrelated, so neither matches the other.
 */
package app.rules2;

import app.listener.Listener;
import app.ast2.SequenceNode2;
import app.codec.ValueCursor;
import app.graph3.Node;

public class KeyedRule extends BaseRule {
	public final SequenceNode2 key;

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public KeyedRule(SequenceNode2 key) {
		this.key = key;
	}

	@Override
	public boolean matchesNode(ValueCursor cur, Listener listener) {
    	Node obj = (Node) cur.current();

    	// a null key matches any other KeyedRule
    	if (obj instanceof KeyedRule && (this.key == null || this.key.equals(((KeyedRule) obj).key))) {
    		// The cursor moves only on a match; when the match fails it stays where it was.
    		cur.advance();
    		return true;
	    }

    	return false;
	}
}
