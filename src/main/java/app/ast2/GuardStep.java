/*
 * Models a for-each loop. It writes an optional label, the loop header and the body. Walkers visit
 * the loop variable, the iterated expression and the body in that order. getSource exposes target
 * so that breaks and continues can be resolved to this loop.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.listener.Listener;
import app.model.ClassType;
import app.model.MemberType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import traversal.TraversalListener;

/**
 * The structured for-each loop: guard takes each element of exit in turn and body runs for it;
 * target is the loop's block (breaks and continues name it).
 */
public class GuardStep extends BodyStep {
	public final PrioritizedItem target;
	public MemberType guard;
	public ClassType exit;

	public GuardStep(Coverage coverage, PrioritizedItem target, MemberType guard, ClassType exit, FlowNode body) {
		super(coverage, body);
		this.target = target;
		this.guard = guard;
		this.exit = exit;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// The label is written only when some break or continue uses the target, so unused labels
		// never appear.
		if (target.isUsed()) r.writeLabel(target.label(), true);
		r.write("for (").apply(guard).write(" : ").apply(exit).write(") ");
		body.apply(r);
		return r;
	}

	@Override
	public void onResult(d_2 r) {
		guard.onResult(r);
		exit.onResult(r);
		body.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// Only the iterated expression adds coverage; the loop variable does not.
		return Coverage.merge(this, exit);
	}

	@Override
	public void attachListener(TraversalListener l) {
		exit.setEnclosing(l);
		l.accept(body);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		// The loop variable is visited as a member (a declaration), while the iterated expression
		// is rewritten as a value.
		guard = v.visitMember(guard, null, owner, null);
		exit = v.rewriteExpression(exit, null, owner, null);
	}

	@Override
	public PrioritizedItem getSource() {
		return target;
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		Object n = c.current();
		if (!(n instanceof GuardStep)) return false;
		GuardStep t = (GuardStep) n;
		// Two loops match when they iterate the same expression for the same target; the loop
		// variable and body are not compared here.
		if (!exit.equals(t.exit) || !target.equals(t.target)) return false;
		c.advance();
		return true;
	}
}
