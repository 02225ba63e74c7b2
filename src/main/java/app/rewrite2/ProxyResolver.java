/*
 * Moves matched operations from inside methods into the nodes of the classes they name, and then
 * flattens scopes. visit runs three steps in order. First ClassRecorder maps each labelled
 * PairNode by qualified name. Then the main walk records OperationNodes that match mainPattern,
 * keyed by class name, while walkNode and visitField track which method is being walked. Finally
 * each pending operation's right operand is moved into its class node, its statement is removed or
 * unwrapped, and FlowRules.ScopeFlattener runs over the whole tree. stagedUnit and stagedCandidate
 * form the state shared by the visit methods, and each change to them is undone in a finally
 * block.
 */
package app.rewrite2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.util8.CoreUtils;
import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.types.AbstractClassType;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.TypeNode;
import html.select.AnyOfEvaluator;
import html.select.CaptureEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TypeMatchEvaluator;
import html.select.TypedEvaluator;

import ast.Call;
import ast.Condition;
import ast.ContextVisitor;
import ast.Equality;
import ast.ExprNode;
import ast.FieldNode;
import ast.FlowRules;
import ast.LinkNode;
import ast.NamedGroupNode;
import ast.NamedPair;
import ast.NamedTerm;
import ast.Node;
import ast.Node2;
import ast.OperationNode;
import ast.Options;
import ast.PairNode;
import ast.RefNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypedNode;
import ast.ValueNode;

public class ProxyResolver extends ContextVisitor {

	/**
	 * Read only through decodeString34, by index ranges.
	 */
	private static short[] strTable = { 10992, 10933, 10938, 10925, 10992,
			11091, 11078, 11093, 11072, 11074, 11091, 6116, 6131, 6142, 6119,
			6135, 4447, 4426, 4441, 4428, 4430, 4447, 1406, 1387, 1400, 1389,
			1391, 1406, 3706, 3702, 3703, 3693, 3708, 3681, 3693, 414, 415,
			404, 405

	};

	public ProxyResolver(ConnectionState context) {
		super(context);
	}

	/**
	 * Complete once the ClassRecorder pass ends; a later class with the same qualified name
	 * replaces the earlier one.
	 */
	public final Map<String, PairNode> classNodesByName //
			= new HashMap<>();
	/**
	 * Operations waiting to be moved, keyed by class qualified name; a later match for the same
	 * name replaces the earlier one.
	 */
	public final Map<String, OperationNode> pendingByName //
			= new HashMap<>();

	/**
	 * Matches an operation whose left operand is typed as an AbstractClassType and is either a
	 * group node with no arguments on a RefNode or ValueNode receiver, or a named pair; the other
	 * operand is a capture. It is built once in the static initializer.
	 */
	public static final Evaluator mainPattern;

	static {
		Object leftType = OperationNode.LEFT_KEY;
		Evaluator[] alternatives = new Evaluator[2];
		Evaluator[] receivers = { new TypeMatchEvaluator(RefNode.class),
				new TypeMatchEvaluator(ValueNode.class) };
		Condition receiver = new AnyOfEvaluator(receivers).asSequence();
		ExprNode[] noArguments = new ExprNode[0];
		String name = decodeString34(0, 5, 10964);
		alternatives[0] = new NamedGroupNode(-34, receiver, name, noArguments);
		alternatives[1] = new NamedPair(-34, name);
		Condition target = new AnyOfEvaluator(alternatives).asSequence();
		String typedName = decodeString34(5, 11, 11047);
		Condition typed = new TypedEvaluator(typedName, target,
				AbstractClassType.class).asSequence();
		String captureName = decodeString34(11, 16, 6034);
		Condition capture = new CaptureEvaluator(captureName).asSequence();
		mainPattern = new OperationNode(typed, 1, capture);
	}

	/**
	 * Set by walkNode while a signature of the reserved-name kind is walked.
	 */
	public MethodSignature stagedUnit;
	/**
	 * Set by walkNode while an abstract signature is walked; walkNode never leaves both fields set
	 * at once.
	 */
	public MethodSignature stagedCandidate;

	@Override
	public Object visitField(FieldNode n, Object v) {
		Void ctx = (Void) v;
		// Field initializers are walked with no staged method, so nothing inside them gets
		// recorded; the saved values come back even if the walk throws.
		MethodSignature savedClass = stagedUnit;
		MethodSignature savedMethod = stagedCandidate;
		stagedUnit = null;
		stagedCandidate = null;

		try {
			visitChildren(n, ctx);
		} finally {
			stagedUnit = savedClass;
			stagedCandidate = savedMethod;
		}
		return null;
	}

	@Override
	public Object visitOperation(OperationNode n, Object v) {
		visitChildren(n, (Void) v);

		Node2 p = n.parent;
		// Only operations whose parent is a Node count, since that parent is what may be detached
		// below.
		if (!(p instanceof Node)) {
			return null;
		}

		// Operations are only considered inside a staged method, and only when the context has an
		// annotation.
		if (stagedUnit != null || stagedCandidate != null) {
			if (context.annotation != null) {
				EvalContext ctx = ((Node) mainPattern).contextFor(n);
				// A missing match store means the operation does not fit mainPattern.
				if (!ctx.hasStore()) {
					return null;
				}

				Condition decision = (Condition) Iterables.getFirstOrNull(
						ctx.lookup(decodeString34(16, 22, 4395)));

				Object vt = decision.getValue(TypeKeys.CLASS_KEY);
				AbstractClassType klass = (AbstractClassType) vt;
				Edge real = klass.toClassType();
				// For a final field with a constant value, the whole statement is removed instead of
				// being recorded.
				if (real != null && real.isInner() && real.owner != null) {
					p.detach();
					return null;
				}
				MethodSignature unit = stagedUnit;
				// Recorded only inside a constructor of an interface owner, for a field declared by
				// the current type.
				if (unit != null && unit.owner.isInterface()) {
					TypeNode fn = klass.getOuter();
					String name1 = context.annotation.getName();
					String name2 = fn.getName();
					// Recorded only when the class's outer type has the annotation's name.
					if (Strings.equals(name1, name2)) {
						pendingByName.put(klass.getQualifiedName(), n);
					}
				}
			}
		}
		return null;
	}

	@Override
	public Object visitTypedNode(TypedNode n, Object v) {
		visitChildren(n, (Void) v);

		// Acts only in an abstract signature that is an override or is owned by an annotation, and
		// only for a RIGHT_KEY child of a Call.
		MethodSignature m = context.signature;
		if (m == null || !m.isAbstract()) {
			return null;
		}

		if (!m.isOverride() && !m.owner.isAnnotation()) {
			return null;
		}

		Node2 p = n.parent;

		if (!(p instanceof Call) || n.getTokenType() != Terms.RIGHT_KEY) {
			return null;
		}

		Node parent = Iterables.getFirstOrNull(n.childrenOfType(Node.class));
		Equality eq = Iterables.getFirstOrNull(n.childrenOfType(Equality.class));
		if (parent != null) {
			if (eq != null) {
				if (eq.parent != null) {
					Node k = parent.previousNode();
					if (k == null) {
						return null;
					}

					// Walks backwards from the first Node child through the chain of consecutive
					// LinkNode siblings, recording each link's owner operation in the same way as
					// visitOperation. A link whose owner does not match ends the whole method at
					// once.
					while (k instanceof LinkNode) {
						Node prev = k.previousNode();
						Condition decision = ((LinkNode) k).getOwnerNode();

						EvalContext ctx = ((Node) mainPattern).contextFor(decision);
						if (!ctx.hasStore()) {
							return null;
						}
						AbstractClassType klass = (AbstractClassType) ((Condition) Iterables.getFirstOrNull(
								ctx.lookup(decodeString34(22, 28, 1290)))).getValue(TypeKeys.CLASS_KEY);

						TypeNode fn = klass.getOuter();
						String name1 = context.annotation.getName();
						String name2 = fn.getName();
						if (Strings.equals(name1, name2)) {
							pendingByName.put(klass.getQualifiedName(),
									(OperationNode) decision);
						}
						k = prev;
					}
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public void visit(ast.Node2 root) {

        // Class nodes must be recorded before pending entries are applied, or the lookups below
        // would miss them.
        root.accept(new ClassRecorder(), null);

		root.accept(this, null);

		// HashMap key order is unspecified, so pending operations are applied in no fixed order.
		for(String name : pendingByName.keySet()) {
			
		PairNode node = classNodesByName.get(name);
		// Applied only when the class node exists and the inner of its first scope child is
		// top-level.
		if (node != null && ((NamedTerm) node.scopeChildren().first()).getInner().isTopLevel()) {
		OperationNode v = pendingByName.get(name);

        // The right operand is detached and becomes the LEFT child of the class node's first scope
        // child.
        Condition right = v.rightOperand();
		right.detach();

		Node2 parent2 = (NamedTerm) node.scopeChildren().first();
		Objects.requireNonNull(parent2);
		parent2.setChildOfType(Terms.LEFT_KEY, right);
        Node2 cond = v.parent;

        // A LinkNode parent is removed whole. Under a scope parent, the left operand is moved in
        // front of the operation. In any other case, it is moved in front of the parent.
        if (cond instanceof LinkNode) {
			cond.detach();
		} else if (cond.getTokenType() == Terms.SCOPE_KEY) {
            Node2 node2 = v.leftOperand();
			node2.detach();
			v.insertBefore(node2);
		} else {
			Node2 c2 = v.leftOperand();
			c2.detach();
			cond.insertBefore(c2);
		}
		}
        }
		ConnectionState context = this.context;
		Options o = FlowRules.defaultConfig;
		CoreUtils.checkNotNull(context, decodeString34(28, 35, 3609));

		CoreUtils.checkNotNull(root, decodeString34(35, 39, 496));

		// Flattening runs last, after every move has been made.
		root.accept(new FlowRules.ScopeFlattener(context), null);
	}

	/**
	 * Builds end - start characters, each being strTable[start + i] XOR key.
	 */
	private static String decodeString34(int start, int end, int key) {
		char[] out = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			out[i] = (char) (strTable[start + i] ^ key);
		}
		return new String(out);
	}

	/**
	 * First pass of visit: maps the qualified name of each PairNode that has a LABEL_KEY value to
	 * that node. The walk then continues into its children.
	 */
	public final class ClassRecorder extends ContextVisitor<Void> {

		public ClassRecorder() {
			super(ProxyResolver.this.context);
		}

		@Override 
		public Void visitPairNode(PairNode n, Void v) {
			Void ctx = (Void) v;

			AbstractClassType decl = (Edge) n.getValue(TypeKeys.LABEL_KEY);
			if (decl != null) {
				classNodesByName.put(decl.getQualifiedName(), n);
			}

			visitChildren(n, ctx);
			return null;
		}
	}

	@Override
	public Object visitTypeNode(ast.TypeNode node, Object v) {
		return walkNode(node, (Void) v);
	}

	@Override
	public Object evaluateComposite(ast.TypeNode node, Void ctx) {
		return walkNode(node, ctx);
	}

    /**
     * The ID_KEY signature decides the staged state: reserved-name kind sets stagedUnit, abstract
     * sets stagedCandidate, and anything else clears both. visitTypeNode and evaluateComposite
     * both come here, and the state is restored after the children.
     */
    public Void walkNode(ast.TypeNode node, Void ctx) {
		MethodSignature prevClass = stagedUnit;
		MethodSignature prevMethod = stagedCandidate;

		MethodSignature current = node.getValue(TypeKeys.ID_KEY);
		if (current != null && current.isOtherReservedName()) {
			stagedCandidate = null;
			stagedUnit = current;
		} else {
			stagedCandidate = current == null || !current.isAbstract() ? null
					: current;
			stagedUnit = null;
		}
		try {
			return (Void) super.evaluateComposite(node, ctx);
		} finally {
			stagedCandidate = prevMethod;
			stagedUnit = prevClass;
		}
	}
}
