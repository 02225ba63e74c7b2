/*
 * Serves two modes chosen by constructor, each filling only its own fields and leaving the other
 * mode's fields null, so each mode's methods go with its own constructor. In writer mode,
 * writeValue, writeLiteral and writeField record types into used before delegating, and getUsage
 * turns them into a NameAssigner once. In capture mode, link walks a body, and rewriteExpression
 * (reads) and visitMember (stores) swap a captured field for one Event per field, held in
 * captured.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.binding.BindingWrapper;
import app.binding.Key;
import app.event.Event;
import app.expr.Expression;
import app.expr.RefNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;
import app.matching.Visitor;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.TextEmitter;
import app.resolve.Resolver;
import app.tree7.FlowNode;
import app.typemodel.Type;
import codec2.ResolverState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import renaming.Context2;
import renaming.NameAssigner;

/**
 * Two passes the shrinker merged under one name.
 * <p>
 * Linker(options, classInfo): the writer a class is written to once before its real output. It
 * keeps no text of interest; it records every type the class names, and getUsage() turns them
 * into the naming context of the real writer (which types are imported and written short).
 * <p>
 * Linker(fields, method, state): in a method of a local or anonymous class, the hidden fields
 * that hold captured variables (their label is the variable's name) are read as the variables
 * themselves: link(body) replaces each use of such a field by its local.
 */
public class Linker extends TextEmitter implements Visitor, AccessVisitor {
	public final Resolver options;
	public final ClassInfo classInfo;
	/** The types named while the class was written here. */
	public final Set<Type> used = new LinkedHashSet<>();
	private Context2 usage;

	public final List<ElementWriter> fields;
	public final ExecutionContext method;
	public final ResolverState state;
	/**
	 * One Event per captured field, kept for the instance's lifetime, so every use across all
	 * bodies linked by it names the same local.
	 */
	private final Map<ElementWriter, Event> captured = new HashMap<>();

	public Linker(Resolver options, ClassInfo classInfo) {
		this.options = options;
		this.classInfo = classInfo;
		this.fields = null;
		this.method = null;
		this.state = null;
	}

	public Linker(List<ElementWriter> fields, ExecutionContext method, ResolverState state) {
		this.options = null;
		this.classInfo = null;
		this.fields = fields;
		this.method = method;
		this.state = state;
	}

	// ---- type usage ----------------------------------------------------------------------

	@Override
	public CodeWriter writeValue(Type type, FlowUtil flow) {
		// Output is unchanged; the type is only recorded before the base writer runs.
		used.add(type);
		return super.writeValue(type, flow);
	}

	@Override
	public CodeWriter writeLiteral(app.typemodel.ClassType type) {
		used.add(type);
		return super.writeLiteral(type);
	}

	/** A static field is written with its owner, which the class then names too. */
	@Override
	public CodeWriter writeField(String name, Type owner, boolean isStatic, boolean hidden, boolean defines) {
		// A field that isn't static, or that has no owner, adds nothing.
		if (isStatic && owner != null)
			used.add(owner);
		return super.writeField(name, owner, isStatic, hidden, defines);
	}

	/**
	 * The naming context for the real writer: every class type named here or reported by the
	 * class's parts, placed against the class itself.
	 */
	public Context2 getUsage() {
		// Built on the first call and cached, so types recorded after that call don't reach the
		// context.
		if (usage == null) {
			// A copy of used goes to getAllDependencies, so the class's own reported types join
			// the list without growing used.
			List<Type> types = new ArrayList<>(used);
			classInfo.getAllDependencies(types);
			// Insertion-ordered and deduplicated, so a class named many times appears once.
			Set<app.typemodel.ClassType> nodes = new LinkedHashSet<>();
			for (Type type : types) {
				Type t = type;
				// Array types are unwrapped through getCanonical until they are no longer arrays
				// and are then reduced to raw types, so an array or parameterized type counts by
				// its class; whatever is not then a ClassType is dropped.
				while (t != null && t.isArray())
					t = t.getCanonical();
				if (t != null)
					t = t.getRawType();
				if (t instanceof app.typemodel.ClassType)
					nodes.add((app.typemodel.ClassType) t);
			}
			usage = new NameAssigner(options, classInfo.getSelfNode(), nodes, new HashSet<>());
		}
		return usage;
	}

	/** getUsage() under the name JarFileScanner calls it by. */
	public Context2 getProgress() {
		return getUsage();
	}

	// ---- captured variables --------------------------------------------------------------

	public void link(FlowNode body) {
		body.applyVisitor(this, new NodeStack());
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		node.onEvent(this);
		return node;
	}

	/** The local a use of a captured field stands for, or null for any other place. */
	private Event capturedFor(MemberType place) {
		if (!(place instanceof BindingWrapper))
			return null;
		BindingWrapper field = (BindingWrapper) place;
		// A wrapper with no field, or with a field outside the given ones, is an ordinary field
		// access.
		if (field.field == null || !fields.contains(field.field))
			return null;
		// The first use makes the Event from the field's label and the wrapper's typeRef, and
		// later uses reuse it.
		return captured.computeIfAbsent(field.field, f -> new Event(f.getLabel(), field.typeRef));
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		if (expression instanceof RefNode) {
			Event local = capturedFor(((RefNode) expression).ref);
			if (local != null)
				return new RefNode(((RefNode) expression).context, local);
		}
		return expression.withArguments(this, ssa, statement, mode);
	}

	@Override
	public Expression transformExpression(Expression condition, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		return (Expression) condition.withArguments(this, ssa, statement, mode);
	}

	@Override
	public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		Event local = capturedFor(place);
		// Stores to a captured field are replaced the same way, so writes and reads land on one
		// local.
		return local != null ? local : place.withTypeArgs(this, ssa, statement, mode);
	}

	@Override
	public Key transformKey(Key label, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		return label;
	}

	/** Nothing is kept per statement. */
	@Override
	public void onEnd(TypeMembers statement) {
	}
}
