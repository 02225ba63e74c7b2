/*
 * A qualified node whose output is its label when the name is used, a fixed keyword, then the
 * qualifier or a fixed placeholder when it is null, a fixed separator and finally the operand.
 */
package app.ast2;

import app.coverage.Coverable;
import app.coverage.Coverage;
import app.codec.ValueCursor;
import app.expr.Expression;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import app.listener.Listener;
import analysis.PrioritizedItem;

public class SelectNode extends QualifiedNode {
	public CodeWriter apply(CodeWriter r) {
		if (name.isUsed()) r.writeLabel(name.label(), true);
		r.write(decode48(0, 7, 3790));
		if (qualifier == null) r.write(decode48(7, 11, 4099));
		else r.apply(qualifier);
		r.write(decode48(11, 13, 1791));
		operand.apply(r);
		return r;
	}

	public Coverage getCoverage() {
		// Derived from the RISKY base with the qualifier as its only dependency, and recomputed on
		// each call instead of being read from context.
		Coverable[] deps = { qualifier };
		return Coverage.RISKY.derive(this, deps);
	}

	public boolean matchesNode(ValueCursor c, Listener l) {
		// Matches a SelectNode whose qualifier is equal, with both null also counting, and whose
		// name is equal; the operand is not compared, and the cursor advances only on a match.
		Node n = (Node) c.current();
		if (!(n instanceof SelectNode)) return false;
		QualifiedNode t = (SelectNode) n;
		if (qualifier == null) {
			if (t.qualifier != null) return false;
		} else {
			if (!qualifier.equals(t.qualifier)) return false;
		}
		if (!name.equals(t.name)) return false;
		c.advance();
		return true;
	}

	public SelectNode(Expression q, FlowNode o, PrioritizedItem n) {
		super(Coverage.UNKNOWN, q, n, o);
	}

	private static short[] labelTable = new short[] { 3769, 3750, 3751, 3746, 3755, 3822, 3814, 4215, 4209, 4214, 4198, 1750, 1759 };
	private static String decode48(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (labelTable[s+i] ^ k);
		return new String(d);
	}
}
