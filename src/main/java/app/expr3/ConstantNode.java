/*
 * Wraps a PrioritizedItem as a node with Coverage.UNKNOWN and no rewritable children, so the
 * location and scope passes do nothing and apply writes no text. Any ConstantNode equals and
 * matches any other whatever its value, and getAnnotations builds an app.ast2.ConstantNode from
 * that value.
 */
package app.expr3;

import app.model.ClassNode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.access.AccessVisitor;

public class ConstantNode extends BaseNode {

	public final PrioritizedItem value;

	public ConstantNode(PrioritizedItem value) {
		super(Coverage.UNKNOWN);
		this.value = value;
	}

	@Override
	public void setLocation(AccessVisitor resolver, ConstraintMap info) {
	}

	@Override
	public void setScope(Environment2 env, ConstraintMap info) {
	}

	@Override
	public boolean matches(Object obj, EqualityChecker matcher) {
		if (this == obj)
			return true;
		if (obj == null || ConstantNode.class != obj.getClass())
			return false;
		return true;
	}

	@Override
	public Node getAnnotations() {
		return new app.ast2.ConstantNode(value);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writer;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || ConstantNode.class != obj.getClass())
			return false;
		return true;
	}

	@Override
	public void collectInto(RefCollector collector) {

	}

	@Override
	public ClassNode copy(CopyContext ctx) {
		return new ConstantNode(value);
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}
}
