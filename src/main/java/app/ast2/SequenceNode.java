/*
 * A leaf holding a list of class types, a separator type reference and a tail item. Output is one
 * fixed line when the list is empty and otherwise one line per class type wrapped in fixed text.
 * createChild accepts only the tail item, compared by identity, and builds a SequenceNode3 with
 * ABSENT coverage from the same parts and separator.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.output.CodeWriter;
import analysis.PrioritizedItem;
import app.config.LoadException;
import app.tree7.FlowNode;
import java.util.List;
import java.util.Vector;
import app.typeref.TypeRef;

public class SequenceNode extends LeafNode {
	public CodeWriter apply(CodeWriter r) {
		// Example: with two parts, two lines are written, one for each type in list order; with
		// none, only the fixed line is written.
		if (parts.isEmpty()) r.write(decode51(0, 11, 2315)).writeSeparator();
		else for (ClassType it : parts) r.write(decode51(11, 19, 7337)).apply(it).write(decode51(19, 20, 8234)).writeSeparator();
		return r;
	}

	public Node createChild(FlowNode n, PrioritizedItem s, Vector<PrioritizedItem> y) {
		// Any other item raises LoadException, whose message contains both the item received and
		// the expected tail.
		if (s != tail) throw new LoadException(decode51(20, 73, 2704) + s + decode51(73, 77, 7473) + tail + decode51(77, 78, 7953));
		return new SequenceNode3(Coverage.ABSENT, parts, separator, n, s);
	}

	public Coverage getCoverage() {
		return context;
	}

	public void onResult(d_2 r) {
		// Reports the whole parts list first, then the type behind the separator reference.
		r.y(parts);
		r.x(separator.getType());
	}

	public final List<ClassType> parts;
	public final PrioritizedItem tail;
	public final TypeRef separator;

	/**
	 * The list is stored as given, so the SequenceNode3 built by createChild holds the same list.
	 */
	public SequenceNode(List<ClassType> p, TypeRef s, PrioritizedItem t) {
		super(Coverage.UNKNOWN);
		parts = p;
		separator = s;
		tail = t;
	}

	private static short[] opTable = new short[] { (short)2337, (short)2337, (short)2347, (short)2415, (short)2414, (short)2413, (short)2410, (short)2430, (short)2407, (short)2431, (short)2353, (short)7299, (short)7299, (short)7305, (short)7370, (short)7368, (short)7386, (short)7372, (short)7305, (short)8208, (short)2757, (short)2814, (short)2787, (short)2788, (short)2786, (short)2789, (short)2803, (short)2788, (short)2789, (short)2786, (short)2805, (short)2804, (short)2736, (short)2803, (short)2801, (short)2787, (short)2805, (short)2736, (short)2802, (short)2805, (short)2809, (short)2814, (short)2807, (short)2736, (short)2801, (short)2787, (short)2811, (short)2805, (short)2804, (short)2736, (short)2788, (short)2815, (short)2736, (short)2803, (short)2812, (short)2801, (short)2809, (short)2813, (short)2736, (short)2791, (short)2786, (short)2815, (short)2814, (short)2807, (short)2736, (short)2802, (short)2812, (short)2815, (short)2803, (short)2811, (short)2750, (short)2736, (short)2763, (short)7441, (short)7440, (short)7436, (short)7441, (short)8012 };
	private static String decode51(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (opTable[s+i] ^ k);
		return new String(d);
	}
}
