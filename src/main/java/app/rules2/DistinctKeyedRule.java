/*
 * Rule that matches one cursor item when that item is a DistinctKeyedRule with an equal key. On a
 * match it moves the cursor past the item.
 */
package app.rules2;

import app.listener.Listener;
import app.ast2.SequenceNode2;
import app.codec.ValueCursor;
import app.graph3.Node;

public class DistinctKeyedRule extends BaseRule {
	public final SequenceNode2 key;

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public DistinctKeyedRule(SequenceNode2 key) {
		this.key = key;
	}

	@Override
	public boolean matchesNode(ValueCursor cur, Listener listener) {
    	// Casts before testing: an item that is not a Node throws ClassCastException, while null
    	// casts cleanly and then fails the match.
    	Node obj = (Node) cur.current();

    	// a null key matches any other DistinctKeyedRule
    	if (obj instanceof DistinctKeyedRule && (this.key == null || this.key.equals(((DistinctKeyedRule) obj).key))) {
    		cur.advance();
    		return true;
	    }

    	return false;
	}
}
