/*
 * Base for leaf nodes whose copyNode and copyAsClass both throw UnsupportedOperationException and
 * which report not sealed; subclasses copy themselves through their own copy method.
 */
package app.expr3;

import app.coverage.Coverage;
import app.model.ClassNode;
import app.model7.CopyContext;

public abstract class LeafNode extends BaseNode {
	public LeafNode(Coverage context) {
		super(context);
	}

	@Override
	public Object copyNode(CopyContext ctx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ClassNode copyAsClass(CopyContext ctx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSealed() {
		return false;
	}
}
