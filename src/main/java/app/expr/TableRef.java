/*
 * Prints a prefix step node by writing the operator's symbol twice before the operand, so a symbol
 * of + gives ++x; copying maps the operand through the copy context and keeps context and kind.
 */
package app.expr;

import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import text.codec.Order;

/**
 * A prefix increment or decrement (++x, --x): the value is the one after the change.
 */
public class TableRef extends IncrementNode {
	public TableRef(Coverage context, MemberType operand, BinaryOp kind) {
		super(context, operand, kind);
	}

	@Override
	public TableRef getSelectors() {
		return this;
	}

	@Override
	public Order getStyle() {
		return Order.UNARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		writer.writeToken(kind.symbol + kind.symbol);
		writer.apply(operand);
		return writer;
	}

	@Override
	public ClassType copy(CopyContext handler) {
		return new TableRef(context, handler.mapTarget(operand), kind);
	}
}
