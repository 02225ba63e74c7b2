package app.matching;

import java.util.HashSet;
import java.util.Set;

import analysis.ConstraintMap;
import analysis.RefKind;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.tree7.FlowNode;
import app.typemodel.ColumnRef;
import app.typemodel.Kind;
import app.typemodel.Type;
import codec.BaseVisitor;
import app.event.Event;
import app.binding.Key;
import math.expr.ExpressionRewriter;
import traversal.TraversalListener;
import app.typeref.TypeRef;
import app.access.AccessMode;

public class DashStyleCollector implements TraversalListener, Visitor {

	/**
	 * Ids of Event members that pass recordDashes.
	 */
	public final Set<Integer> seenIds = new HashSet<>();

	@Override
	public boolean isTreeMode() {
		return false;
	}

	@Override
	public void accept(FlowNode expr) {
		expr.payload.attachListener(this);
	}

	@Override
	public void enter(Node block) {
	}

	@Override
	public void collect(MemberType pending, RefKind report) {
		// Without a parent, unresolved events not DETACHED are never recorded.
		recordDashes(pending, null);
	}

	@Override
	public boolean isReusable() {
		return false;
	}

	@Override
	public void leave(Node block) {
	}

	@Override
	public void setCurrent(TypeMembers<Node> members) {
	}

	@Override
	public void collect(MemberType fn, TypeMembers<Node> node,
			ClassType parent) {
		recordDashes(fn, parent);
	}

	@Override
	public void collect(Key key, TypeMembers<Node> node, ClassType parent) {
		recordDashes(key, parent);
	}

	@Override
	public void collectMultiUse(Key key, TypeMembers<Node> node, ClassType parent) {
		recordDashes(key, parent);
	}

	@Override
	public void handle(Event helper, TypeMembers<Node> node, ClassType parent) {
		recordDashes(helper, parent);
	}

	@Override
	public Node visit(Node expr, NodeStack path) {
		Node node = expr;
		// The listener is attached before the context is restored.
		node.attachListener(this);
		node.restoreContext(this, path);
		return node;
	}

	/**
	 * Probes a parent expression for one target column. visible starts true, and rewrite resolves
	 * the probe but returns the expression unchanged.
	 */
	public static class DashStateTracker extends BaseVisitor {
		public boolean visible;
		public ColumnRef target;

		public class DashBoundsProbe extends ExpressionRewriter {
			/** The tracker that owns this probe. */
			public final DashStateTracker outer = DashStateTracker.this;

			public DashBoundsProbe() {
				super(5);
			}

		}

		public DashBoundsProbe probe;

		public DashStateTracker(ColumnRef target) {
			super(8);
			visible = true;
			probe = new DashBoundsProbe();
			this.target = target;
		}

		@Override
		public ClassType rewriteExpression(ClassType expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			expr.resolve(probe);
			return expr;
		}

	}

	public void recordDashes(MemberType pending, ClassType parent) {
		// Dependencies are collected for every member, events or not.
		pending.collectDependencies(this);
		if (!(pending instanceof Event)) {
			return;
		}
		Event helper = (Event) pending;
		int id = helper.slot;
		TypeRef type = pending.getMetadata();
		if (type == null) {
			return;
		}
		Type info = type.getType();
		// Events whose inference met clashing types (composite) and DETACHED events are recorded
		// directly. Others need a class-typed parent and a class-typed info.
		if (!type.isComposite() && info != ColumnRef.DETACHED) {
			if (parent == null) {
				return;
			}
			if (info.getTypeKind() != Kind.CLASS) {
				return;
			}
			Type parentType = parent.getDeclaredKind().getType();
			if (parentType.getTypeKind() != Kind.CLASS) {
				return;
			}
			// A parent that is not a subtype of info is recorded. A subtype is recorded only when
			// info is a ColumnRef and the probe leaves visible false.
			if (parentType.isSubtypeOf(info, null)) {
				if (info instanceof ColumnRef) {
					DashStateTracker stateTracker = new DashStateTracker(
							(ColumnRef) info);
					parent.resolve(stateTracker.probe);
					if (stateTracker.visible) {
						return;
					}
				} else {
					return;
				}
			}
		} 
		seenIds.add(id);
	}
}
