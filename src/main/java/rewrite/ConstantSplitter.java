/*
 * Pulls nested key-value pairs out of a graph node's content into new nodes placed just before it.
 * SplitVisitor walks the content, sorting the members it meets into two sets by access mode. It
 * replaces a pair with a reference to its key when the key has not been met yet and the pair's
 * value uses nothing from the second set. splitTargets runs a fresh visitor for each node with one
 * predecessor, insertSplits turns the recorded pairs into a chain of BinaryTerm nodes, and the
 * grown list is then re-sorted and relinked.
 */
package rewrite;

import app.access.AccessMode;
import analysis.ConstraintMap;
import analysis.VarCollector;
import codec.BaseVisitor;
import app.coverage.Coverage;
import app.expr.ConditionalNode;
import app.expr.ConstantNode;
import app.expr.ContainerNode;
import app.expr.Expression;
import app.expr.Guarded;
import app.expr.PairNode;
import app.expr.RefNode;
import app.tree7.GraphNode;
import app.tree7.Link;
import app.binding.Key;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.expr3.BinaryTerm;
import app.expr3.OptionalTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ConstantSplitter {
	public class SplitVisitor extends BaseVisitor {
		/**
		 * Members met under the first or third access mode; a pair whose key is here is not split.
		 */
		public Set<MemberType> firstSet = new HashSet<MemberType>();
		/**
		 * Members met under the second or third access mode; a pair whose value uses any of these
		 * stays in place.
		 */
		public Set<MemberType> secondSet = new HashSet<MemberType>();
		
		/**
		 * Pairs are added when their own rewrite ends, so a pair nested in another's value is
		 * recorded before the pair holding it.
		 */
		public List<PairNode> splits
			= new ArrayList<PairNode>();
		
		/**
		 * Once true, every transform returns its input untouched, so only the part of the tree
		 * before the first stopping point is considered.
		 */
		public boolean finished = false;
		
		public SplitVisitor() {
			super(8);
		}
		
		@Override
		public Expression transformExpression(Expression obj,
				ConstraintMap e, TypeMembers owner, AccessMode mode) {
			if (finished)
				return obj;
			if (obj instanceof Guarded) {
				Guarded g = (Guarded) obj;
				Expression inner = g.body;
				Expression next = transformExpression(inner, e, owner, mode);
				// The check is by identity: a new body means something inside was split, so the
				// guard is rebuilt around it; an unchanged body ends the whole walk here.
				if (next != inner)
					return new Guarded(Coverage.ABSENT, next, g.guard, g.fallback);
				finished = true;
				return obj;
			}
			return (Expression) obj.withArguments(this, e, owner, mode);
		}

		@Override
		public ClassType rewriteExpression(ClassType obj,
				ConstraintMap e, TypeMembers owner, AccessMode mode) {
			if (finished)
				return obj;
			if (obj instanceof Expression)
				return transformExpression((Expression) obj, e, owner, mode);
			if (obj instanceof PairNode) {
				PairNode p = (PairNode) obj;
				// The value goes first, so members it touches and pairs nested in it are handled
				// before this pair's key is tested.
				p.value = rewriteExpression(p.value, e, owner, mode);
				
				MemberType key = p.key;
				
				// A key already met under any mode keeps its pair in place.
				if (!firstSet.contains(key) && !secondSet.contains(key)) {
					VarCollector col = new VarCollector(0);
					p.value.setEnclosing(col);
					// the value may be split off only if it uses no member from the second set
					boolean tag = true;
					for (MemberType mt:col.members)
						if (secondSet.contains(mt)) {
							tag = false;
							break;
						}
					
					if (tag) {
						splits.add(p);
						return new RefNode(key);
					}
				}
				
				return p;
			}

			if (obj instanceof ConditionalNode) {
				ConditionalNode n = (ConditionalNode) obj;
				// Only the condition part is visited; the walk ends here, so the branches are
				// never examined.
				n.first = transformExpression(n.first, e, owner, mode);
				finished = true;
				return n;
			}

			ClassType out = obj.withArguments(this, e, owner, mode);
			// A container's children are still visited before the walk stops.
			if (obj instanceof ContainerNode)
				finished = true;
			return out;
		}

		@Override
		public Key transformKey(Key obj,
				ConstraintMap e, TypeMembers owner, AccessMode mode) {
			// Keys are routed through visitMember so they are recorded in the sets like any other
			// member.
			visitMember(obj, e, owner, mode);
			return obj;
		}

		@Override
		public MemberType visitMember(MemberType obj,
				ConstraintMap e, TypeMembers owner, AccessMode mode) {
			
			Set<MemberType> set;
			
			// the first three access modes, in declaration order
			switch (mode.ordinal()) {
			case 0:
				set = firstSet;
				break;
				
			case 1:
				set = secondSet;
				break;
				
			case 2:
				// The third mode counts for both sets: a member met this way blocks its own pair
				// from splitting and blocks any value that uses it.
				secondSet.add(obj);
				set = firstSet;
				break;
				
			// Any mode past the third records nothing.
			default: return obj;
			}
			
			set.add(obj);
			return obj;
		}
	}
	
	public static void splitTargets(List<GraphNode> nodes) {
		ConstantSplitter inst = new ConstantSplitter();
		List<GraphNode> added = new ArrayList<GraphNode>();
		
		for (GraphNode n:nodes) {
			// Only nodes with exactly one predecessor are split.
			if (n.predecessors.size() != 1)
				continue;
			
			Class<? extends ClassNode> clazz = n.content.getClass();
			// Content that is neither BinaryTerm nor OptionalTerm is visited whole through
			// setLocation; OptionalTerm content is left as it is.
			if (clazz != BinaryTerm.class) {
				if (clazz == OptionalTerm.class)
					continue;
				
				SplitVisitor v = inst.new SplitVisitor();
				n.content.setLocation(v, n.state);
				
				insertSplits(v, n, added);
				continue;
			}
			
			BinaryTerm t = (BinaryTerm) n.content;
			ClassType val = t.value;
			
			// A value that is already a bare reference or a constant has nothing to split.
			if (val instanceof RefNode || val instanceof ConstantNode)
				continue;
			
			SplitVisitor v = inst.new SplitVisitor();
			LinkedList<MemberType> chain = new LinkedList<MemberType>();
			
			// The leading pairs are peeled off and are never split themselves; addFirst stores
			// them innermost first, e.g. Pair(a, Pair(b, x)) gives chain [b, a].
			while (val instanceof PairNode) {
				PairNode p = (PairNode) val;
				val = p.value;
				chain.addFirst(p.key);
			}
			
			val = v.rewriteExpression(val, n.state, n, AccessMode.READ);
			
			if (v.splits.isEmpty())
				continue;
			
			// Rewrapping starts with the innermost key, so chain [b, a] rebuilds Pair(a, Pair(b,
			// x')) in the original order.
			for (MemberType head:chain)
				val = new PairNode(Coverage.ABSENT, head, val);
			t.value = val;
			
			insertSplits(v, n, added);
		}
		
		if (added.isEmpty())
			return;
		
		// The new nodes are appended at the end, so the list is re-sorted and relinked; with no
		// additions this step is skipped.
		nodes.addAll(added);
		
		NodeListUtils.sortAndLink(nodes);
	}
	
	/**
	 * Builds a chain of new BinaryTerm nodes, one per split, between n and its former
	 * predecessors. Each new node carries n's labels and a link inserted before the previous one.
	 */
	public static void insertSplits(SplitVisitor v, GraphNode n, List<GraphNode> added) {
		List<PairNode> splits = v.splits;
		if (splits.isEmpty())
			return;
		
		// Reverses the visitor's list in place, so the last split recorded becomes the new node
		// just before n.
		Collections.reverse(splits);
		
		Link node = n.info;
		List<GraphNode> preds = n.predecessors;
		// The copy is taken before clearing, since preds refers to the same list that clear()
		// empties.
		List<GraphNode> oldList = new ArrayList<GraphNode>(preds);
		// n keeps no predecessors until the new chain is attached; old predecessors are reattached
		// to the chain's head.
		n.predecessors.clear();
		
		GraphNode cur = n;
		
		// Example: splits recorded as [p1, p2] are reversed to [p2, p1]. p2's node goes in before
		// n, then p1's before that, giving p1 → p2 → n in the recorded order.
		for (PairNode tm:splits) {
			node = node.insertBefore();
			BinaryTerm term = new BinaryTerm(Coverage.ABSENT, tm.key, tm.value);
			GraphNode curr = new GraphNode(n.labels, term, node);
			added.add(curr);
			
			curr.successors.add(cur);
			cur.addPredecessor(curr);
			
			cur = curr;
		}
		
		Iterator<GraphNode> iterator = oldList.iterator();
		
		while (iterator.hasNext()) {
			GraphNode gn = iterator.next();
			// Each former predecessor now goes to the last inserted node instead of n.
			gn.swapSuccessor(n, cur);
			cur.addPredecessor(gn);
		}
	}
}
