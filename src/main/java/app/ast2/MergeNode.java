/*
 * A leaf holding dependency edges, a scope item and a member type key. When createChild is given
 * exactly the scope item, compared by identity, it returns a WrapperNode built from the edges for
 * the given flow node; any other item yields null.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.MemberType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import resolver.DependencyNode;
import app.typemodel.ClassType;
import java.util.List;
import java.util.Vector;

public class MergeNode extends LeafNode {
	public final MemberType key;

	public final Node mergeSources(FlowNode n) {
		// The TreeMap keys classes by qualified name, so duplicate names collapse to the class
		// from the last such edge and the wrapper receives them in sorted name order; the HashSet
		// keeps each distinct outer scope once.
		java.util.TreeMap<String, ClassType> r = new java.util.TreeMap<String, ClassType>();
		java.util.HashSet<PrioritizedItem> x = new java.util.HashSet<PrioritizedItem>();
		for (DependencyNode.Edge e : sources) {
			r.put(e.node.qualifiedName, e.node);
			x.add(e.outer.scope);
		}
		return new WrapperNode(r.values(), n, key, x);
	}

	public CodeWriter apply(CodeWriter r) {
		// Writes a fixed prefix, the string form of the sources list and a fixed suffix, then ends
		// the line.
		r.write(androidx.activity.result.a_2.a(decode52(0, 9, 5648)).append(sources).append(decode52(9, 12, 5974)).toString()).newLine();
		return r;
	}

	public Coverage getCoverage() {
		return context;
	}

	public void onResult(d_2 r) {
		// Reports the class node of every edge to the collector, in list order.
		for (DependencyNode.Edge s : sources) r.x(s.node);
	}

	public final List<DependencyNode.Edge> sources;

	public Node createChild(FlowNode s, PrioritizedItem t, Vector<PrioritizedItem> p) {
		// Identity comparison: an equal but distinct item does not trigger the merge.
		if (t == scope) return mergeSources(s);
		return null;
	}

	public MergeNode(List<DependencyNode.Edge> s, PrioritizedItem c, MemberType t) {
		super(Coverage.UNKNOWN);
		sources = s;
		scope = c;
		key = t;
	}

	public final PrioritizedItem scope;

	private static short[] keyTable = new short[] { (short)5690, (short)5690, (short)5680, (short)5747, (short)5745, (short)5732, (short)5747, (short)5752, (short)5680, (short)6006, (short)5933, (short)6006 };
	private static String decode52(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (keyTable[s+i] ^ k);
		return new String(d);
	}
}
