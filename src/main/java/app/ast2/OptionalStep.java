/*
 * Models a synchronized block over monitor. The monitor is written, collected and rewritten before
 * the body is visited. Matching depends only on the monitor expression.
 */
package app.ast2;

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
 * The structured synchronized block: body runs holding the monitor.
 */
public class OptionalStep extends BodyStep {
	public ClassType monitor;

	public OptionalStep(Coverage coverage, ClassType monitor, FlowNode body) {
		super(coverage, body);
		this.monitor = monitor;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// The body writes its own braces; this line supplies only the header and a trailing space.
		r.write("synchronized (").apply(monitor).write(") ");
		body.apply(r);
		return r;
	}

	@Override
	public void onResult(d_2 r) {
		monitor.onResult(r);
		body.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// Coverage merges the monitor with this node; the body carries its own.
		return Coverage.merge(this, monitor);
	}

	@Override
	public void attachListener(TraversalListener l) {
		monitor.setEnclosing(l);
		l.accept(body);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		monitor = v.rewriteExpression(monitor, null, owner, null);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		Object n = c.current();
		// Any other statement kind, or a different monitor, leaves the cursor where it is.
		if (!(n instanceof OptionalStep) || !monitor.equals(((OptionalStep) n).monitor)) return false;
		c.advance();
		return true;
	}
}
