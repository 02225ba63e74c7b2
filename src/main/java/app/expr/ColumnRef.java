/*
 * Models the postfix form of an increment or decrement. It reuses the shared operand and kind, and
 * differs from the prefix form only in precedence and in how it is written.
 */
package app.expr;

import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import text.codec.Order;

/**
 * A postfix increment or decrement (x++, x--): the value is the one before the change.
 */
public class ColumnRef extends IncrementNode {
	public ColumnRef(Coverage context, MemberType operand, BinaryOp kind) {
		super(context, operand, kind);
	}

	@Override
	public ColumnRef getRuntimeRef() {
		return this;
	}

	@Override
	public Order getStyle() {
		return Order.POSTFIX;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		writer.apply(operand);
		// Doubling the kind's symbol gives the operator: PLUS prints ++ and MINUS prints --.
		writer.writeToken(kind.symbol + kind.symbol);
		return writer;
	}

	@Override
	public ClassType copy(CopyContext handler) {
		return new ColumnRef(context, handler.mapTarget(operand), kind);
	}
}
