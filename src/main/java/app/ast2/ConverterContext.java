/*
 * Prints the loop as "for (initial; qualifier; updates) body", with the label first when its block
 * is used. It reports the updates before the inherited parts, and matches other for loops on
 * qualifier and name alone.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.expr.Expression;
import app.expr.ExpressionNode;
import app.expr3.BinaryTerm;
import app.graph3.Node;
import app.listener.Listener;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.List;

/**
 * The structured for loop: the initial statement, then the body while the qualifier holds, with
 * the updates after each pass; name is the loop's block.
 */
public class ConverterContext extends QualifiedNode {
	public BinaryTerm initial;
	public final List<ExpressionNode> updates;

	public ConverterContext(Coverage coverage, Expression condition, BinaryTerm initial, List<ExpressionNode> updates, FlowNode body, PrioritizedItem block) {
		super(coverage, condition, block, body);
		this.initial = initial;
		this.updates = updates;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// The label is written only when name reports it used, so other loops print without one.
		if (name.isUsed()) r.writeLabel(name.label(), true);
		r.write("for (");
		// A null initial or qualifier leaves its slot empty, for example "for (; ; ) " followed by
		// the body.
		if (initial != null) r.apply(initial);
		r.write("; ");
		if (qualifier != null) r.apply(qualifier);
		r.write("; ");
		// The flag joins updates with ", ": i++ and j-- print as "i++, j--", and an empty list
		// prints nothing before ")".
		boolean first = true;
		for (ExpressionNode update : updates) {
			if (!first) r.write(", ");
			first = false;
			r.apply(update);
		}
		r.write(") ");
		operand.apply(r);
		return r;
	}

	@Override
	public void onResult(d_2 r) {
		// Updates are reported before the inherited qualifier, block and body.
		r.y(updates);
		super.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// Coverage is combined from the node, its updates, the qualifier and the initial
		// statement, and the latter two may be null.
		return Coverage.combine(this, updates, qualifier, initial);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		Node n = (Node) c.current();
		if (!(n instanceof ConverterContext)) return false;
		ConverterContext t = (ConverterContext) n;
		// A null qualifier matches only a null qualifier; initial, updates and body are not
		// compared.
		if (qualifier == null ? t.qualifier != null : !qualifier.equals(t.qualifier)) return false;
		if (!name.equals(t.name)) return false;
		// A successful match moves the cursor past exactly this node.
		c.advance();
		return true;
	}
}
