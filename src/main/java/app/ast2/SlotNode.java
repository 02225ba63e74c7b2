/*
 * Models a do-while loop. It writes an optional label, "do", the body and then the while clause on
 * the same line. A null qualifier is written as "true", which makes the loop endless. Labels,
 * qualifier and body come from QualifiedNode, to which the constructor passes them.
 */
package app.ast2;

import analysis.PrioritizedItem;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.listener.Listener;
import app.output.CodeWriter;
import app.tree7.FlowNode;

/**
 * The structured do-while loop: the body runs, then again while the qualifier holds (no qualifier:
 * for ever).
 */
public class SlotNode extends QualifiedNode {
	/**
	 * A static factory that gives the same result as the constructor.
	 */
	public static SlotNode create(Expression condition, FlowNode body, PrioritizedItem block) {
		return new SlotNode(condition, body, block);
	}

	public SlotNode(Expression condition, FlowNode body, PrioritizedItem block) {
		// Note the order change: QualifiedNode takes condition, block and then body.
		super(Coverage.UNKNOWN, condition, block, body);
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		if (name.isUsed()) r.writeLabel(name.label(), true);
		r.write("do ");
		operand.apply(r);
		// The body ends with a separator; trimEnd removes it so that the text reads "} while ("
		// instead of starting a new line.
		r.trimEnd().write(" while (");
		if (qualifier == null) r.write("true");
		else r.apply(qualifier);
		return r.write(");").writeSeparator();
	}

	@Override
	public Coverage getCoverage() {
		// When there is no qualifier the loop has no condition to add, so the context coverage is
		// returned as it stands.
		return qualifier == null ? context : Coverage.merge(this, qualifier);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		// The cursor's current item must be a Node; any other object fails the cast.
		Node n = (Node) c.current();
		if (!(n instanceof SlotNode)) return false;
		SlotNode t = (SlotNode) n;
		// A null qualifier matches only a null qualifier, so an endless loop never matches a
		// conditional one.
		if (qualifier == null ? t.qualifier != null : !qualifier.equals(t.qualifier)) return false;
		if (!name.equals(t.name)) return false;
		c.advance();
		return true;
	}
}
