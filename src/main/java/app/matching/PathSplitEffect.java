package app.matching;

import app.ast2.BaseNode;
import app.ast2.FieldStep;
import app.ast2.FilterPlan;
import app.ast2.SelectNode;
import app.ast2.SequenceNode2;
import app.ast2.SlotNode;
import app.ast2.QualifiedNode;
import app.ast2.UnaryNode;
import app.coverage.Coverage;
import app.crypto3.TypeCache;
import app.expr.Expression;
import app.expr.BinaryOp;
import app.expr.Guarded;
import app.expr.ListWrapExpr;
import app.expr.RefNode;
import app.expr.WrapperNode2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model.ClassType;
import app.tree7.FlowNode;
import app.typemodel.Defaults;
import analysis.PrioritizedItem;
import app.model.MemberType;

import java.util.List;

public class PathSplitEffect implements Visitor {
	public final ClassType leftEdge;
	public final ClassType rightEdge;
	public final Node joined;
	public final TypeCache cache;

	@Override
	public Node visit(Node expr, NodeStack path) {
		Node node = expr;
		node.restoreContext(this, path);
		if (!(expr instanceof SequenceNode2)) {
			return expr;
		}
		SequenceNode2 seqNode = (SequenceNode2) expr;
		List<FlowNode> items = seqNode.items;
		// Stops one short of the end because each item is paired with the next one.
		for (int i = 0; i < items.size() - 1; i++) {
			FlowNode item = items.get(i);
			Node itemNode = item.payload;
			FlowNode next;
			QualifiedNode op;
			Expression qualifier;
			// Select items may be qualified by either edge; slot items only by the guarded right
			// edge.
			if (itemNode instanceof SelectNode) {
				next = items.get(i + 1);
				if (!joined.equals(next.payload)) {
					continue;
				}
				op = (SelectNode) itemNode;
				// Reset before comparing against edges built from this cache's placeholder.
				cache.resetAll();
				qualifier = op.qualifier;
				if (!leftEdge.equals(qualifier)
						&& !rightEdge.equals(qualifier)) {
					continue;
				}
			} else {
				if (!(itemNode instanceof SlotNode)) {
					continue;
				}
				next = items.get(i + 1);
				if (!joined.equals(next.payload)) {
					continue;
				}
				op = (SlotNode) itemNode;
				cache.resetAll();
				qualifier = op.qualifier;
				if (!rightEdge.equals(qualifier)) {
					continue;
				}
			}
			// The following item (the joined one) is passed first, as "left".
			splitPath(next, item, op.name, qualifier);
		}
		return expr;
	}

	/**
	 * node.payload must be a UnaryNode. Its operand gets a trailing FieldStep on self that holds
	 * the joined payload, and node itself becomes a slot on that operand.
	 */
	public final void splitPath(FlowNode left, FlowNode node,
			PrioritizedItem attributeType, Expression self) {
		Node lastPayload = left.payload;
		FlowNode leftNode = ((UnaryNode) node.payload).operand;
		SlotNode slot = SlotNode.create(null, leftNode,
				attributeType);
		node.payload = slot;
		slot.owner = node;

		SequenceNode2 newLeft;
		Node alt = leftNode.payload;
		// A lone payload is wrapped in a one-item sequence so the new step can be appended after
		// it.
		if (alt instanceof SequenceNode2) {
			newLeft = (SequenceNode2) alt;
		} else {
			newLeft = new SequenceNode2(new FlowNode(alt));
			leftNode.payload = newLeft;
			newLeft.owner = leftNode;
		}
		FlowNode joinNode = new FlowNode(new FieldStep(Coverage.ABSENT,
				new ListWrapExpr(Coverage.ABSENT, self),
				new FlowNode(new SequenceNode2(new FlowNode(lastPayload)))));
		newLeft.items.add(joinNode);
		// The joined item stays in the outer sequence; only its comment is cleared.
		left.setComment("");
	}

	/**
	 * Left edge is a bare reference to base; right edge is the same reference guarded by a cache
	 * placeholder.
	 */
	public PathSplitEffect(MemberType base) {
		cache = new TypeCache();
		leftEdge = new WrapperNode2(new RefNode(base));
		rightEdge = new Guarded(Coverage.ABSENT, new WrapperNode2(
				new RefNode(base)), cache
				.placeholder(decodeName(0, 9, 7490)),
				BinaryOp.OR);
		joined = new FilterPlan(Coverage.UNKNOWN,
				cache.constructorRefOf(decodeName(9, 15, 6420),
						Defaults.DEFAULT_CLASS));
	}
	private static short[] encodedNames = {(short)0x1d21, (short)0x1d2d,
	(short)0x1d2c, (short)0x1d26, (short)0x1d2b, (short)0x1d36, (short)0x1d2b,
	(short)0x1d2d, (short)0x1d2c, (short)0x197d, (short)0x1973, (short)0x197a,
	(short)0x197b, (short)0x1966, (short)0x1971 };
	/**
	 * len is an end index: names use entries 0..8 and 9..14 with different keys.
	 */
	private static String decodeName(int offset, int len, int key) {
	    char[] chars = new char[len - offset];
	    for (int i = 0; i < len - offset; i++)
	        chars[i] = (char) (encodedNames[offset + i] ^ key);
	    return new String(chars);
	}	
}
