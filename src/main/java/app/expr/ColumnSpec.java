/*
 * Models a read of a stack entry through its key, keeping the key as a typed field so later passes
 * can see it.
 */
package app.expr;

import app.binding.Key;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;

/**
 * The value of a stack entry, read through its label (column). Until the labels are turned into
 * locals or replaced by the values they hold, an instruction's operands are these.
 */
public class ColumnSpec extends RefNode {
	public final Key column;

	public ColumnSpec(Coverage context, Key column) {
		super(context, column);
		this.column = column;
	}

	@Override
	public ClassType copy(CopyContext copyContext) {
		MemberType mapped = copyContext.mapTarget(column);
		// When copying maps the key to another key, the copy stays a stack read. When it maps to
		// any other place, it becomes a plain reference node.
		return mapped instanceof Key ? new ColumnSpec(context, (Key) mapped) : new RefNode(context, mapped);
	}
}
