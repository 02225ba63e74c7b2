/*
 * Visitable interface whose default getSettings returns the shared NullLiteral instance unless an
 * implementer overrides it.
 */
package app.tree;

import nodes.Expression;
import nodes.NullLiteral;

public interface Context2 extends Visitable {
	
	default Expression getSettings() {
		return NullLiteral.INSTANCE;
	}
}
