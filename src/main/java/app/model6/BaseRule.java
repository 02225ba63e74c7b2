/*
 * Token subclass whose visit does nothing and whose accepts always returns false, as defaults for
 * subclasses.
 */
package app.model6;

import app.router.Marker;
import app.router.Token;

public abstract class BaseRule extends Token {
	public BaseRule(NodeKind kind, int line) {
		super(kind, line);
	}

	public void visit(Marker marker) {
	}

	public boolean accepts(Marker context, Marker token) {
		return false;
	}
}
