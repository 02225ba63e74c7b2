/*
 * Models a switch statement. It writes an optional label, the selector and the body that holds the
 * cases. Listeners see the selector first, and then the body framed by enter and leave calls for
 * this switch, so anything met inside it is known to lie within this target. Equality for matching
 * uses selector and target; complete is only stored here.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.listener.Listener;
import app.model.ClassType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import traversal.TraversalListener;

/**
 * The structured switch over selector: its cases are the statements of body, target is the
 * block it stands for (breaks name it), complete says the selector needs no null guard.
 */
public class TreeStep extends BodyStep implements EnabledNode {
	public ClassType selector;
	public final PrioritizedItem target;
	public final boolean complete;

	public TreeStep(Coverage coverage, ClassType selector, FlowNode body, PrioritizedItem target) {
		// Without an explicit flag the switch is treated as complete.
		this(coverage, selector, body, target, true);
	}

	public TreeStep(Coverage coverage, ClassType selector, FlowNode body, PrioritizedItem target, boolean complete) {
		super(coverage, body);
		this.selector = selector;
		this.target = target;
		this.complete = complete;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// As with the loops, the label is written only when a break actually uses the target.
		if (target.isUsed()) r.writeLabel(target.label(), true);
		r.write("switch (").apply(selector).write(") ");
		body.apply(r);
		return r;
	}

	@Override
	public void onResult(d_2 r) {
		selector.onResult(r);
		body.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.merge(this, selector);
	}

	@Override
	public void attachListener(TraversalListener l) {
		selector.setEnclosing(l);
		// The body must be visited between enter and leave; walking it outside that pair would
		// lose track of the enclosing switch.
		l.enter(this);
		l.accept(body);
		l.leave(this);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		selector = v.rewriteExpression(selector, null, owner, null);
	}

	@Override
	public PrioritizedItem getSource() {
		return target;
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		Object n = c.current();
		if (!(n instanceof TreeStep)) return false;
		TreeStep t = (TreeStep) n;
		// complete and the body are not compared, so two switches over the same selector and
		// target match even if their cases differ.
		if (!selector.equals(t.selector) || !target.equals(t.target)) return false;
		c.advance();
		return true;
	}
}
