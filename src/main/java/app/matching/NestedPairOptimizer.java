package app.matching;

import app.ast2.FieldStep;
import app.expr.Expression;
import app.expr.BinaryOp;
import app.expr.Guarded;
import app.expr.WrapperNode;
import app.expr.WrapperNode2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import codec.BaseVisitor;
import app.access.AccessMode;

public class NestedPairOptimizer implements Visitor {
	@Override
	public Node visit(Node expr, NodeStack path) {
		Node node = expr;
		// Only FieldStep nodes are rewritten, each with a fresh rewriter.
		node.restoreContext(this, path);
		if (node instanceof FieldStep) {
			FieldStep step = (FieldStep) node;
			step.onEvent(new PairRewriter());
		}
		return node;
	}

	public class PairRewriter extends BaseVisitor {
		public PairRewriter() {
			super(8);
		}

		@Override
		public Expression transformExpression(Expression expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			// Reassociates NESTED(W2(WrapperNode ...), NESTED(a, b)) into NESTED(NESTED(W2(...),
			// a), b); both new guards take the outer expression's coverage.
			Expression node = expr;
			if (expr instanceof Guarded) {
				Guarded guarded = (Guarded) expr;
				if (guarded.kind == BinaryOp.AND) {
					Expression rawOuter = guarded.first;
					if (rawOuter instanceof WrapperNode2) {
						Expression rawNested = guarded.second;
						if (rawNested instanceof Guarded) {
							WrapperNode2 outerWrapper = (WrapperNode2) rawOuter;
							Guarded nestedGuarded = (Guarded) rawNested;
							if (nestedGuarded.kind == BinaryOp.AND
									&& outerWrapper.inner instanceof WrapperNode) {
								node = new Guarded(expr.getOwnCoverage(),
										new Guarded(expr.getOwnCoverage(),
												guarded.first,
												nestedGuarded.first,
												BinaryOp.AND),
										nestedGuarded.second, BinaryOp.AND);
							}
						}
					}
				}
			}
			// The superclass then descends into the possibly rebuilt node.
			return super.transformExpression(node, f, fn2, acc2);
		}
	}
}
