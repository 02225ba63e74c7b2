package app.matching;

import app.coverage.Coverage;
import enums.EnumOrdinals;
import app.expr.BinaryExpr;
import app.expr.BinaryOp;
import app.expr.ConstantNode;
import app.expr.KeyedExpr;
import app.expr.LiteralExpr;
import app.fold.Literal;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model.ClassType;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import codec.BaseVisitor;
import app.access.AccessMode;

public class DashEffectFilter extends BaseVisitor implements Visitor {
	/**
	 * Returns a fresh LiteralExpr only for int (kind 0) or long (kind 1) constants outside 0..9,
	 * e.g. 12 or -1; 7, other kinds and non-constants give null, meaning "keep the operand".
	 */
	public static ClassType dropShortDashes(ClassType expr) {
		if (expr instanceof ConstantNode) {
			Literal value = ((ConstantNode) expr).value;
			LiteralExpr newExpr = null;
			switch (EnumOrdinals.ordinal(value.kind)) {
			case 0: {
				int intVal = value.asInt();
				if (intVal >= 0 && intVal < 10) {
					return null;
				}
				newExpr = new LiteralExpr(value);
				break;
			}
			case 1: {
				long intVal = value.asLong();
				if (intVal >= 0 && intVal < 10) {
					return null;
				}
				newExpr = new LiteralExpr(value);
				break;
			}
			}
			return newExpr;
		}
		return null;
	}

	@Override
	public ClassType rewriteExpression(ClassType expr, ConstraintMap flags,
			TypeMembers context, AccessMode access) {
		// Children are rewritten first, so the checks below see already-rewritten operands.
		ClassType result = expr.withArguments(this, flags, context, access);
		if (result instanceof BinaryExpr) {
			BinaryExpr binaryExpr = (BinaryExpr) result;
			if (isDashCapable(binaryExpr.op)) {
				ClassType candidate;
				ClassType newFirst = dropShortDashes(binaryExpr.first);
				ClassType newSecond = dropShortDashes(binaryExpr.second);
				// A node is rebuilt only when some operand changed; the rebuilt node gets ABSENT
				// coverage.
				if (newFirst != null || newSecond != null) {
					candidate = new BinaryExpr(Coverage.ABSENT, newFirst == null
							? binaryExpr.first
							: newFirst, newSecond == null ? binaryExpr.second
							: newSecond, binaryExpr.op);
					result = candidate;
				}
			}
		} else if (result instanceof KeyedExpr) {
			KeyedExpr binaryExpr = (KeyedExpr) result;
			if (isDashCapable(binaryExpr.kind)) {
				ClassType candidate = null;
				ClassType newFirst = dropShortDashes(binaryExpr.value);
				if (newFirst != null) {
					candidate = new KeyedExpr(Coverage.ABSENT,
							binaryExpr.operand, newFirst, binaryExpr.kind);
					result = candidate;
				}
			}
		}
		return result;
	}

	public DashEffectFilter() {
		super(8);
	}

	// Operators are matched by their position in BinaryOp
	public static boolean isDashCapable(BinaryOp op) {
		int ordinal = op.ordinal();
		return ordinal == 10 || ordinal == 11 || ordinal == 15;
	}

	@Override
	public Node visit(Node expr, NodeStack path) {
		Node node = expr;
		// Context is restored before dispatch so rewrite() runs with this path.
		node.restoreContext(this, path);
		node.onEvent(this);
		return node;
	}
}
