/*
 * A leaf that refers to a target item: output is a fixed prefix followed by the target's label and
 * a separator, copyWith yields null and onResult reports nothing.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.graph3.Node;
import app.output.CodeWriter;
import analysis.PrioritizedItem;
import java.util.Vector;

public class ReferenceNode extends LeafNode {
	public final PrioritizedItem target;

	public CodeWriter apply(CodeWriter r) {
		return r.write(decode50(0, 9, 8858)).write(target.label()).writeSeparator();
	}

	public Node copyWith(Vector<PrioritizedItem> x) {
		return null;
	}

	public Coverage getCoverage() {
		return context;
	}

	public ReferenceNode(Coverage c, PrioritizedItem x) {
		super(c);
		target = x;
	}

	private static short[] nameTable = new short[] { (short)8880, (short)8880, (short)8890, (short)8952, (short)8936, (short)8959, (short)8955, (short)8945, (short)8890 };
	/**
	 * Same scheme as BaseNode.decode over nameTable.
	 */
	private static String decode50(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (nameTable[s+i] ^ k);
		return new String(d);
	}

	public void onResult(d_2 r) {}
}
