package app.rules2;

import app.listener.Listener;
import app.codec.ValueCursor;

public class TypeMatchRule extends BaseRule {
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean matchesNode(ValueCursor cur, Listener listener) {
    	// No cast is made, so any object, or null, is simply tested with instanceof.
    	Object obj = cur.current();

    	if (obj instanceof TypeMatchRule) {
	    	cur.advance();
		    return true;
	    }

	    return false;
	}
}
