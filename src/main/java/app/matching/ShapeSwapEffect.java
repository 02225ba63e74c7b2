package app.matching;

import app.coverage.Coverage;
import app.expr.Accessor;
import app.expr.BinaryExpr;
import app.expr.ConditionalNode;
import app.expr.ConstantNode;
import app.expr.ExprOp;
import app.expr.ValueExpr;
import app.expr.WrapperNode2;
import app.fold.Literal;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model.ClassType;
import app.model.TypeMembers;
import app.typemodel.ColumnRef;
import app.typemodel.Kind;
import app.typemodel.Type;
import analysis.ConstraintMap;
import codec.BaseVisitor;
import app.access.AccessMode;
import app.typeref.TypeRef;

public class ShapeSwapEffect extends BaseVisitor implements Visitor {
	/**
	 * Turns a ROOT-typed class expression into an int form: the constants one and zero map to int
	 * nodes, and other ROOT values become a conditional yielding 1 or 0.
	 */
	public static class TrivialPassThrough extends BaseVisitor {

		public static TrivialPassThrough INSTANCE = new TrivialPassThrough();

		public TrivialPassThrough() {
			super(8);
		}

		@Override
		public ClassType rewriteExpression(ClassType type, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			if (type.getDeclaredKind().getType().getTypeKind() != Kind.CLASS) {
				return type;
			}
			boolean isRoot = type.getDeclaredKind().getType() == ColumnRef.ROOT;
			if (type instanceof BinaryExpr) {
				// Binary expressions are only descended into, never wrapped.
				return type.withArguments(this, f, fn2, acc2);
			} else if (type instanceof ConstantNode) {
				if (type.equals(ConstantNode.ONE_INT)) {
					return ConstantNode.INT_ONE_NODE;
				}
				if (type.equals(ConstantNode.ZERO_INT)) {
					return ConstantNode.INT_ZERO_NODE;
				}
			}
			if (isRoot) {
				return new ConditionalNode(type.getOwnCoverage(),
						new WrapperNode2(type), ConstantNode.INT_ONE_NODE,
						ConstantNode.INT_ZERO_NODE);
			}
			return type;
		}

	}

	public ShapeSwapEffect() {
		super(8);
	}

	@Override
	public ClassType rewriteExpression(ClassType expr, ConstraintMap f,
			TypeMembers fn2, AccessMode acc2) {
		// Arguments are rewritten before this node is examined.
		ClassType result = expr.withArguments(this, f, fn2, acc2);
		if (result instanceof ValueExpr) {
			ValueExpr value = (ValueExpr) result;
			ClassType inner = value.operand;
			Type base = value.info.getType();
			TypeRef innerTypeRef = inner.getDeclaredKind();
			Type type = innerTypeRef.getType();

			// A cast to ROOT from a class whose owner is not ROOT becomes a SECONDARY access at
			// index 0.
			if (base == ColumnRef.ROOT) {
				if (type.getTypeKind() == Kind.CLASS
						&& innerTypeRef.getKind() != ColumnRef.ROOT) {
					result = new Accessor(Coverage.UNKNOWN, inner,
							ConstantNode.INT_ZERO_NODE, ExprOp.SECONDARY);
				}
			} else if (type == ColumnRef.ROOT && base instanceof ColumnRef) {
				ColumnRef column = (ColumnRef) base;
				if (inner instanceof ConstantNode) {
					ConstantNode constant = (ConstantNode) inner;
					Literal literal = constant.value;
					ClassType replacement = ConstantNode
							.createForKind(column, value.info, literal.asInt());
					// A null from createForKind leaves the cast in place.
					if (replacement != null) {
						result = replacement;
					}
				}
			}
		}
		// Runs on the first step's result, which may no longer be a ValueExpr.
		if (result instanceof ValueExpr) {
			ValueExpr value = (ValueExpr) result;
			ColumnRef base = ColumnRef.ROOT;
			Type info = value.info.getType();
			if (info != base && info.getTypeKind() == Kind.CLASS) {
				ClassType inner = value.operand;
				TypeRef innerTypeRef = inner.getDeclaredKind();
				Type type = innerTypeRef.getType();
				if (type == base) {
					ClassType inner2 = TrivialPassThrough.INSTANCE.rewriteExpression(
							inner, f, fn2, acc2);
					// Identity check: the node is rebuilt only when the pass-through returned a
					// different object.
					if (inner2 != inner) {
						result = new ValueExpr(value.context,
								value.info, inner2, false);
					}
				}
			}
		}
		return result;
	}

	@Override
	public Node visit(Node expr, NodeStack path) {
		Node node = expr;
		node.restoreContext(this, path);
		node.onEvent(this);
		return node;
	}
}
