/*
 * Builds a control-flow graph of FlowNode objects from an AST. buildGraph resets the per-call
 * fields and walks the tree with the inner FlowGraphVisitor, which creates nodes and typed edges
 * and passes the current node through each accept call. It then resolves the recorded label
 * references through nodesByLabel and calls linkReachableDefs. Through valueOf and evalCondition,
 * valueFunction lets constant conditions prune branches: a constant TRUE drops the kind-3 edge and
 * a constant FALSE drops the kind-2 edge. nodes, nodesByLabel, pendingNodes, root and
 * valueFunction only hold values during buildGraph and are cleared in its finally block.
 */
package app.flow;

import app.collect.Strings;
import app.util8.CoreUtils;

import ast.BaseVisitor;

import functional.Mapper;

import eval.EvalResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ast.AlwaysNode;
import ast.BinaryNode2;
import ast.CompoundSelector;
import ast.ComparableNode;
import ast.ComparisonExpression;
import ast.Condition;
import ast.TripleTerm;
import ast.ConjunctionNode;
import ast.ConstantNode;
import ast.DisjunctionNode;
import ast.ExprResolver;
import ast.FunctionNode;
import ast.LinkNode;
import ast.ListNode;
import ast.NamedNode;
import ast.NamedNode2;
import ast.Node;
import ast.Node2;
import ast.NotNode;
import ast.PathNode;
import ast.PairTerm;
import ast.RefTerm;
import ast.ScopedNode;
import ast.SimpleTerm;
import ast.StringLiteralNode;
import ast.SymbolNode;
import ast.TagSelector;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedPairNode;
import ast.WildcardTerm;

public class FlowGraphBuilder {

	public Node root;
	public Mapper<Node2, EvalResult> valueFunction;
	/**
	 * Nodes returned as the graph, in the order they were registered; nodeFor with false does not
	 * register its node, so the caller must add it.
	 */
	public ArrayList<FlowNode> nodes;
	/**
	 * Maps a label name to the node created for a NamedNode or PathNode; a later put with the same
	 * name replaces the earlier entry.
	 */
	public HashMap<String, FlowNode> nodesByLabel;
	/**
	 * Nodes whose visited element named a non-empty label or a tag; after the walk they are turned
	 * into kind-4 edges.
	 */
	public ArrayList<FlowNode> pendingNodes;
	/**
	 * When true, valueOf only evaluates ConstantNode and WildcardTerm conditions, so no other
	 * condition can prune a branch.
	 */
	public boolean filterEnabled;

	/**
	 * For each kind-4 edge whose endpoints have different parents, collects the ComparableNode
	 * ancestors of the use side. It then walks up from the definition side and records on the edge
	 * each ComparableNode ancestor whose right part is not top-level, stopping at the first
	 * ancestor the use side shares. Example: a definition inside C1, which sits inside C2, with a
	 * use directly inside C2: C1 is added to the edge, and the walk stops at C2.
	 */
	public final void linkReachableDefs() {
		Iterator<FlowNode> it = nodes.iterator();
		while (it.hasNext()) {
			for (FlowEdge e : it.next().outEdges) {
				if (e.kind != 4)
					continue;
				Node2 def = e.source.second;
				// The target's first node is used when set, otherwise its second; the FlowNode
				// constructor guarantees that at least one of them is non-null.
				Node2 use = e.target.first != null ? e.target.first : e.target.second;
				if (def.parent == use.parent) {
					continue;
				}
				// The LinkedHashSet gives fast contains checks during the second walk.
				Set<ComparableNode> parents = new LinkedHashSet<ComparableNode>();
				Node2 parent = use.parent;
				while (parent != null) {
					Node2 curr = parent;
					parent = curr.parent;

					if (curr instanceof ComparableNode) {						
						parents.add((ComparableNode) curr);
					}
				}

				parent = def.parent;
				while (parent != null) {
					if (parent instanceof ComparableNode) {
						ComparableNode comp = (ComparableNode) parent;
						if (parents.contains(comp)) {
							break;
						}

						if (!comp.getRight().isTopLevel()) {
							e.addItem(comp);
						}
					}
					parent = parent.parent;
				}
			}
		}
	}

	public List<FlowNode> buildGraph(Node root,
			Mapper<Node2, EvalResult> valueFunction) {
		List<FlowNode> returnValue;
		FlowGraphBuilder.FlowGraphVisitor visitor = new FlowGraphBuilder.FlowGraphVisitor();

		try {
			this.nodes = new ArrayList<FlowNode>();
			this.nodesByLabel = new HashMap<String, FlowNode>();
			this.pendingNodes = new ArrayList<FlowNode>();
			this.root = root;
			this.valueFunction = valueFunction;

			// Entry node for the whole tree; the visitor's return value is ignored because only
			// the nodes list forms the result.
			FlowNode entry = this.newNode(null, root, LabelState.START);
			nodes.add(entry);

			root.accept(visitor, entry);

			Iterator<FlowNode> iterator = pendingNodes.iterator();

			// Each pending node's second element must be a NamedNode2, a StringLiteralNode or a
			// TagSelector, or the cast throws ClassCastException. A label with no matching node
			// adds no edge.
			while (iterator.hasNext()) {
				FlowNode from = iterator.next();
				String label;

				if (from.second instanceof NamedNode2) {
					label = ((NamedNode2) from.second).getText();
				} else if (from.second instanceof StringLiteralNode) {
					label = ((StringLiteralNode) from.second).stringValue();
				} else {
					label = ((TagSelector) from.second).name();
				}

				FlowNode to = nodesByLabel.get(label);

				if (to != null) {
					visitor.addEdge(from, to, 4);
				}
			}

			// Must run after label resolution, because it only looks at kind-4 edges, including
			// the ones just added.
			linkReachableDefs();

			// The local keeps the list after the finally block sets the field to null.
			returnValue = nodes;
		} finally {
			nodes = null;
			nodesByLabel = null;
			pendingNodes = null;
			this.root = null;
			this.valueFunction = null;
		}
		return returnValue;
	}

	/**
	 * Creates the node that follows a statement. Its second element is the next sibling with the
	 * same token type when that sibling is a Node, and its kind is then NEXT; otherwise, and
	 * always for the root, second is null and the kind is LAST. Only ignoreSelector true registers
	 * the node. Callers passing false add it after visiting their children, so it comes after
	 * those children in the list.
	 */
	public FlowNode nodeFor(Node node, boolean ignoreSelector) {
		Node body = null;
		if (node != root) {
			// Find the next sibling with the same token type
			Node2 next = node.nextSibling;
			while (next != null && next.getTokenType() != node.getTokenType()) {
				next = next.nextSibling;
			}
			if (next instanceof Node)
				body = (Node) next;
		}
		FlowNode n = newNode(node, body, body != null ? LabelState.NEXT
				: LabelState.LAST);
		if (ignoreSelector) {
			nodes.add(n);
		}
		return n;
	}

	/**
	 * Each visit method takes the current FlowNode and returns the node where control continues.
	 * nodeStack holds the node that follows the innermost enclosing construct, and exitStack holds
	 * its loop or continue node. NamedNode2 visits link to the top of nodeStack with kind-4 edges,
	 * and empty StringLiteralNode visits link to the top of exitStack the same way.
	 */
	public final class FlowGraphVisitor extends BaseVisitor {
		public final Stack<FlowNode> nodeStack = new Stack<FlowNode>();
		public final Stack<FlowNode> exitStack = new Stack<FlowNode>();

		public FlowGraphVisitor() {
			super(6);
			new Stack<FlowNode>();
		}

		// Visits a statement list, opening a new block before its first statement
		public final FlowNode visitList(TypedChildren<Node> list, FlowNode starting) {
			FlowNode entry = null;
			TypedChildIterator it = new TypedChildIterator(list);

			while (it.hasNext()) {
				Node next = (Node) it.next();
				// The first element gets a fresh START node linked from starting; each later
				// element continues from the node the previous one returned.
				if (entry == null) {
					entry = newNode(null, next, LabelState.START);
					nodes.add(entry);
					if (starting != null) {
						addEdge(starting, entry, 1);
					}
				}
				entry = (FlowNode) next.accept(this, entry);
			}
			// An empty list returns starting unchanged, which is null when the caller passed null.
			return entry != null ? entry : starting;
		}

		/**
		 * Registers the edge on both endpoints so the graph can be walked in either direction;
		 * duplicate edges are not checked.
		 */
		public final FlowEdge addEdge(FlowNode from, FlowNode to, int type) {
			FlowEdge e = new FlowEdge(from, to, type);
			from.outEdges.add(e);
			to.inEdges.add(e);
			return e;
		}

		public final FlowEdge addDefaultEdge(FlowNode from, FlowNode to) {
			return addEdge(from, to, 1);
		}

		public final FlowNode visitOptional(Node node, FlowNode starting) {
			FlowNode to = null;
			// A null or top-level node is skipped and starting is returned; otherwise a START node
			// is created, linked from starting when that is non-null, and the node is visited from
			// it.
			if (node != null && !node.isTopLevel()) {
				to = newNode(null, node, LabelState.START);
				nodes.add(to);
				if (starting != null) {
					addEdge(starting, to, 1);
				}
			} else {
				return starting;
			}
			return (FlowNode) node.accept(this, to);
		}

		@Override
		public Object visitTripleTerm(TripleTerm node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			// b is null when the condition is not a constant Boolean, and then both branches stay.
			// The then-branch is visited even when b is FALSE, so its nodes exist without an
			// incoming edge.
			Boolean b = evalCondition(node.getFirst());
			FlowNode thenStart = addNode(node.getSecond());
			if (!Boolean.FALSE.equals(b)) {
				addEdge(entry, thenStart, 2);
			}
			FlowNode thenEnd = (FlowNode) node.getSecond().accept(this, thenStart);
			FlowNode elseEnd;
			if (node.getThird().isTopLevel()) {
				elseEnd = null;
			} else {
				FlowNode elseStart = addNode(node.getThird());
				if (!Boolean.TRUE.equals(b)) {
					addEdge(entry, elseStart, 3);
				}
				elseEnd = (FlowNode) node.getThird().accept(this, elseStart);
			}
			FlowNode e = nodeFor(node, true);
			if (thenEnd != null) {
				addEdge(thenEnd, e, 1);
			}
			// Without an else branch, the false path goes straight from entry to the join node
			// unless the condition is a constant TRUE.
			if (elseEnd != null) {
				addEdge(elseEnd, e, 1);
			} else if (!Boolean.TRUE.equals(b)) {
				addEdge(entry, e, 3);
			}
			return e;
		}

		@Override
		public Object visitLinkNode(LinkNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode next = nodeFor(node, true);
			addEdge(entry, next, 1);
			return next;
		}

		@Override
		public Object visitSymbol(SymbolNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			// No edge from entry is added, so the returned node has no incoming edge from this
			// visit.
			FlowNode e = nodeFor(node, true);
			return e;
		}

		@Override
		public Object visitNamed(NamedNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode next = nodeFor(node, true);
			addEdge(entry, next, 1);
			// Makes this node the target for label references with this name.
			nodesByLabel.put(node.getName(), next);
			return next;
		}

		@Override
		public Object visitScopedNode(ScopedNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode e = nodeFor(node, true);
			addEdge(entry, e, 1);
			return e;
		}

		@Override
		public Object visitCompound(CompoundSelector sel, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode list = visitList(sel.children(), entry);
			FlowNode e = nodeFor(sel, true);
			addEdge(list, e, 1);
			return e;
		}

		@Override
		public Object visitComparisonExpression(ComparisonExpression node, Object starting) {
			// When the left value is constant, caseNode becomes the pair with a constant term
			// equal to it under nullSafeEquals, or else the default pair, which is the one holding
			// a top-level term. Only that pair's body is linked from entry, and the other bodies
			// are built with no incoming edge. When the left value is not constant, every body is
			// linked from entry.
			FlowNode entry = (FlowNode) starting;
			EvalResult left = valueOf(node.getLeft());
			TypedChildIterator it = new TypedChildIterator(node.getRight());
			TypedPairNode caseNode = null;
			TypedPairNode defaultNode = null;
			while (it.hasNext()) {
				final TypedPairNode pair = (TypedPairNode) it.next();
				TypedChildIterator it2 = new TypedChildIterator(
						pair.typeFilter());
				while (it2.hasNext()) {
					SimpleTerm term = (SimpleTerm) it2.next();
					if (term.getInner().isTopLevel()) {
						defaultNode = pair;
					} else if ((left != null)
							&& (left instanceof ExprResolver.ConstantValue)) {
						EvalResult right = valueOf(term.getInner());
						if (right != null && right instanceof ExprResolver.ConstantValue) {
							final boolean res = CoreUtils.nullSafeEquals(
									left.getValue(), right.getValue());
							if (res) {
								caseNode = pair;
							}
						}
					}

				}
			}
			if ((left != null) && (left instanceof ExprResolver.ConstantValue)
					&& caseNode == null) {
				caseNode = defaultNode;
			}
			FlowNode e = nodeFor(node, false);
			nodeStack.push(e);
			it = new TypedChildIterator(node.getRight());
			FlowNode last = null;
			while (it.hasNext()) {
				final TypedPairNode pair = (TypedPairNode) it.next();
				if (left != null && left instanceof ExprResolver.ConstantValue
						&& pair != caseNode) {
					last = visitList(pair.nodeFilter(), null);
				} else {
					last = visitList(pair.nodeFilter(), entry);
				}
			}
			nodeStack.pop();
			// Only the end returned for the last pair is linked to e.
			if (last != null) {
				addEdge(last, e, 1);
			}
			// With no default pair and no match, entry links directly to e for the case where no
			// pair applies.
			if (defaultNode == null && caseNode == null) {
				addEdge(entry, e, 1);
			}
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitConjunction(ConjunctionNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			// Only the right part is visited; its end, or entry if it is skipped, flows to the new
			// node.
			FlowNode next = visitOptional(node.getRight(), entry);
			FlowNode e = nodeFor(node, true);
			addEdge(next, e, 1);
			return e;
		}

		@Override
		public Object visitBinaryNode(BinaryNode2 n, Object s) {
			FlowNode entry = (FlowNode) s;
			FlowNode next = nodeFor(n, true);
			addEdge(entry, next, 1);
			return next;
		}

		@Override
		public Object visitStringLiteral(StringLiteralNode n, Object s) {
			FlowNode entry = (FlowNode) s;
			// A non-empty string is resolved later as a label; an empty one jumps to the innermost
			// exitStack node, and outside any such construct no edge is added.
			if (!Strings.isNullOrEmpty(n.stringValue())) {
				pendingNodes.add(entry);
			} else if (!exitStack.isEmpty()) {
				addEdge(entry, exitStack.peek(), 4);
			}
			return nodeFor(n, true);
		}

		@Override
		public Object visitDisjunction(DisjunctionNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode e = nodeFor(node, false);
			FlowNode exit = newNode(null, node, LabelState.LOOP);
			nodeStack.push(e);
			exitStack.push(exit);
			FlowNode next = addNode(node.getLeft());
			addEdge(entry, next, 1);
			FlowNode t = (FlowNode) node.getLeft().accept(this, next);
			addDefaultEdge(t, exit);
			Boolean b = evalCondition(node.getRight());
			if (!Boolean.FALSE.equals(b)) {
				addEdge(exit, next, 2);
			}
			if (!Boolean.TRUE.equals(b)) {
				addEdge(exit, e, 3);
			}
			nodeStack.pop();
			exitStack.pop();
			nodes.add(exit);
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitNot(NotNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode e = nodeFor(node, true);
			return e;
		}

		@Override
		public Object visitPairTerm(PairTerm node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode e = nodeFor(node, false);
			FlowNode next = newNode(null, node, LabelState.LOOP);
			nodes.add(next);
			nodeStack.push(e);
			exitStack.push(next);
			addEdge(entry, next, 1);
			FlowNode parent = next;
			{
				Boolean b = evalCondition(node.getLeft());
				next = addNode(node.getRight());

				if (!Boolean.FALSE.equals(b)) {
					addEdge(parent, next, 2);
				}
				FlowNode left = (FlowNode) node.getRight().accept(this, next);
				addDefaultEdge(left, parent);
				if (!Boolean.TRUE.equals(b)) {
					addEdge(parent, e, 3);
				}
			}
			nodeStack.pop();
			exitStack.pop();
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitAlways(AlwaysNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode next = nodeFor(node, true);
			addEdge(entry, next, 1);
			return next;
		}

		@Override
		public Object visitComparable(ComparableNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			boolean recordedItem = !node.getRight().isTopLevel();
			FlowNode e = nodeFor(node, false);
			FlowEdge edge = addDefaultEdge(visitOptional(node.getLeft(), entry),
					e);
			if (recordedItem) {
				edge.addItem(node);
			}
			TypedChildIterator it = new TypedChildIterator(node.getChildren());
			while (it.hasNext()) {
				edge = addDefaultEdge(visitOptional(((RefTerm) it.next())
						.getInner(), entry), e);
				if (recordedItem) {
					edge.addItem(node);
				}
			}
			if (recordedItem) {
				visitOptional(node.getRight(), entry);
			}
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitPath(PathNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode next = nodeFor(node, true);
			addEdge(entry, next, 1);
			nodesByLabel.put(node.getName(), next);
			Node first = node.getNext();
			// The following node is visited starting from entry rather than next, and its returned
			// node is then linked from next.
			addEdge(next, (FlowNode) first.accept(this, entry), 1);
			return next;
		}

		@Override
		public Object visitListNode(ListNode node, Object starting) {
			FlowNode entry = (FlowNode) starting;
			FlowNode next = visitList(node.items(), entry);
			FlowNode e = nodeFor(node, false);
			final FlowNode head = newNode(null, node, LabelState.LOOP);
			nodes.add(head);
			addDefaultEdge(next, head);
			// The first node the rest list creates is its START node, added at this index, so
			// nodes.get(headIndex) reads it when restEnd is non-null.
			int headIndex = nodes.size();

			// Continue jumps to the first node of the update list, if there is one
			FlowNode continueTarget = head;
			FlowNode restEnd = visitList(node.rest(), null);
			if (restEnd != null) {
				continueTarget = nodes.get(headIndex);
				addDefaultEdge(restEnd, head);
			}
			
			nodeStack.push(e);
			exitStack.push(continueTarget);
			next = addNode(node.getTail());
			FlowNode t = (FlowNode) node.getTail().accept(this, next);
			
			if (t != null) {
				addEdge(t, continueTarget, 1);
			}
			nodeStack.pop();
			exitStack.pop();
			
			Boolean b;
			if (node.getHead().isTopLevel())
				b = Boolean.TRUE;
			else
				b = evalCondition(node.getHead());
			
			if (!Boolean.FALSE.equals(b))
				addEdge(head, next, 2);
			
			if (!Boolean.TRUE.equals(b))
				addEdge(head, e, 3);
			
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitChildren(Node2 source, Object starting) {
			FlowNode entry = (FlowNode) starting;
			// Plain child lists are not expected here; reaching this method always throws.
			throw CoreUtils.createIllegalStateException();
		}

		@Override
		public Object visitTag(TagSelector source, Object starting) {
			FlowNode entry = (FlowNode) starting;
			// Tags always go to label resolution, with the tag name as the label.
			pendingNodes.add(entry);
			FlowNode n = nodeFor(source, true);
			return n;
		}

		@Override
		public Object visitFunctionNode(FunctionNode source, Object starting) {
			// entry flows into exit, the body starts from exit and ends back at it, and exit flows
			// on to e; inside the body, exit is the target for exitStack jumps.
			FlowNode entry = (FlowNode) starting;
			FlowNode e = nodeFor(source, false);
			FlowNode exit = newNode(null, source, LabelState.LOOP);
			nodes.add(exit);

			addEdge(entry, exit, 1);
			nodeStack.push(e);
			exitStack.push(exit);
			FlowNode next = visitOptional(source.getBody(), exit);
			addDefaultEdge(next, exit);
			nodeStack.pop();
			exitStack.pop();
			addEdge(exit, e, 1);
			nodes.add(e);
			return e;
		}

		@Override
		public Object visitNamedNode2(NamedNode2 n, Object s) {
			FlowNode entry = (FlowNode) s;
			// A non-empty name is resolved later as a label; an empty one jumps to the innermost
			// nodeStack node, and outside any such construct no edge is added.
			if (!Strings.isNullOrEmpty(n.getText())) {
				pendingNodes.add(entry);
			} else if (!nodeStack.isEmpty()) {
				FlowNode next = nodeStack.peek();
				addEdge(entry, next, 4);
			}
			return nodeFor(n, true);
		}

	}

	/**
	 * Returns the constant Boolean, or null when the value is unknown, not constant, or not a
	 * Boolean; callers treat null as both branches possible.
	 */
	public Boolean evalCondition(Condition left) {
		EvalResult r = valueOf(left);
		if (r != null && r instanceof ExprResolver.ConstantValue) {
			Object value = r.getValue();
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
		}
		return null;
	}

	public FlowNode newNode(Node node0, Node node1, LabelState nt) {
		return new FlowNode(node0, node1, nt);
	}

	public FlowNode addNode(Node node2) {
		FlowNode n = newNode(null, node2, LabelState.START);
		nodes.add(n);
		return n;
	}

	/**
	 * With filtering off, every condition goes to valueFunction; with it on, only ConstantNode and
	 * WildcardTerm do, and every other condition yields null.
	 */
	public EvalResult valueOf(Condition node) {
		if (!filterEnabled || node instanceof ConstantNode
				|| node instanceof WildcardTerm) {
			return valueFunction.apply(node);
		} else {
			return null;
		}
	}
}
