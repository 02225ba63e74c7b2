/*
 * Models a call-like node that applies a head expression to a list of argument items. Its type
 * comes from the resolved member, instantiated with the head's type and those items. rewrite and
 * handle both get an OverloadResolver through getSolver, which tries findSolver on the head's
 * declared type and otherwise falls back to the member's own resolver. rewrite then coerces the
 * arguments that the target does not accept. head is reassigned by process, substitute and
 * withArguments, while items is edited in place through set.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.ResultListener;
import app.coverage.Coverage;
import app.emit.OverloadResolver;
import app.layout.ClassInfo;
import app.model.ClassType;
import app.model.TypeMembers;
import app.serial.MemberRef;
import app.serial.Table;
import app.typemodel.ColumnRef;
import app.typemodel.Composite;
import app.typemodel.Generic;
import app.typemodel.Substitution;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.tree7.ByteReader;
import app.visit.Handler;
import app.visit.Rewritable;
import java.util.List;
import math.expr.ExpressionRewriter;
import resolver.FeatureFilter;

public abstract class FunctionNode extends ContainerNode implements Handler, Rewritable {

	/**
	 * Argument expressions; rewrite and coerce replace entries with set, so the list must support
	 * modification.
	 */
	public final List<ClassType> items;
	public final List<Boolean> flags;
	/**
	 * Table checked in coerce: a Composite parameter type that occurs in it is not wrapped in a
	 * cast.
	 */
	public final Table resolver;

	public ClassType head;

	public Type getResultType() {
		return source.getClassRef().resolve();
	}

	public final OverloadResolver getSolver() {

		Type head = this.head.getDeclaredKind().getType();

		OverloadResolver solver = findSolver(head);
		// findSolver returns null when the head's raw type is the member's owner type, so the
		// member's own resolver is used in that case.
		if (solver == null)
			solver = meta.newResolver();

		if (solver == null)
			return null;
		else if (head instanceof Generic) {
			Generic subst = (Generic) head;
			return solver.substitute(subst);
		}
		return solver;
	}

	@Override
	public boolean rewrite(ExpressionRewriter origin) {

		// With no arguments there is nothing to coerce, and the call reports no change.
		if (items.isEmpty())
			return false;

		OverloadResolver solver = getSolver();

		if (solver == null) {

			// Without a resolver, only identities are stripped from the items, and the call
			// reports no change.
			origin.stripIdentities(items);

			return false;
		}

		Substitution subst = meta.substitutionFor(items);

		boolean result, cast;

		// When the target is already the best match for all items, the loop coerces no argument.
		result = solver.targetIsBest(items, subst);
		cast = false;

		for (int k = 0; k < items.size(); k++) {

			ClassType item = items.get(k);

			// An argument is coerced only when the target is not best overall and also does not
			// accept this item at position k.
			if (result || solver.targetApplies(item, k, subst))
				;
			else
				item = coerce(item, solver, k);

			item = origin.rewriteExpression(item, null, null, null);

			item = origin.chooseCoercion(item, k, solver, subst, meta);

			// Records whether any rewritten argument became the null constant or has the
			// placeholder type, for the second pass below.
			cast |= isPlaceholder(item);

			items.set(k, item);
		}

		// coerce remaining placeholders when the target is no longer the best match
		if (cast && !solver.targetIsBest(items, subst)) {

			for (int k = 0; k < items.size(); k++) {

				ClassType item = items.get(k);
				if (isPlaceholder(item)) {

					item = coerce(item, solver, k);
					items.set(k, item);
				}
			}
		}
		// Returns true whenever a resolver was found, even if no item actually changed.
		return true;
	}

	public OverloadResolver findSolver(Type erasure) {

		erasure = erasure.getRawType();

		Type type = source.resolve().ownerType;

		OverloadResolver result;

		// Calls on the member's own owner type get null here, which leaves getSolver to fall back
		// to meta.newResolver(). Other receivers use their resolved class's dispatch, and keep
		// meta.newResolver() when that class does not resolve.
		if ((type != null) && (erasure == type.getRawType()))
			result = null;
		else {
			result = meta.newResolver();

			if (erasure instanceof app.typemodel.ClassType) {

				app.typemodel.ClassType owner = (app.typemodel.ClassType) erasure;

				ClassInfo target = owner.resolveEntity();

				if (target != null)
					result = target.getOrCreateDispatch(meta);
			}
		}
		return result;
	}

	// "Coerces an expression to match the target parameter type.
	// Returns the coerced ClassType expression"
	public final ClassType coerce(ClassType node, OverloadResolver solver, int index) {

		Type type = node.getDeclaredKind().getType();

		// Parameter type that the target expects at this argument index.
		Type sub = OverloadResolver.Candidate.paramAt(solver.target, index, type);


		boolean cast;

		// A cast is needed unless the parameter is a Composite that occurs in the resolver table.
		if (!(sub instanceof Composite))
			cast = true;
		else if (((Composite) sub).occursIn(resolver, 0, false, null))
			cast = false;
		else
			cast = true;

		if (!cast)
			;
		else if ((node instanceof ListExpression) || (node instanceof ListNode3))
			cast = false;

		if (cast) {
			// Wraps the argument in a ValueExpr that carries the parameter type, with unknown
			// coverage.
			TypeRef ref = new TypeRef(sub, 10, true);
			node = new ValueExpr(Coverage.UNKNOWN, ref, node);
		}
		return node;
	}

	public static boolean isPlaceholder(ClassType enumeration) {
		// True for the shared null constant, or for any node whose declared type is
		// ColumnRef.PLACEHOLDER.
		return ConstantNode.NULL_VALUE.equals(enumeration) || (enumeration.getDeclaredKind().getType() == ColumnRef.PLACEHOLDER);
	}

	@Override
	public void onResult(d_2 demux) {

		// Arguments report first, then the member's result, arguments and parameter types, then
		// the head, and finally this node's own type.
		for (ClassType e : items)
			e.onResult(demux);

		demux.x(meta.result);
		demux.w(meta.arguments);
		demux.y(meta.parameterTypes);

		ResultListener listener = head;
		if (listener != null)
			listener.onResult(demux);

		demux.x(info.getType());
	}

	@Override
	public void collectTypes(List<Type> result) {
	}

	public FunctionNode(Coverage context, Table resolver, MemberRef source, ClassType head, List<ClassType> items, List<Boolean> operators) {
		// Takes the instantiation type from the head's declared kind.
		this(context, resolver, source, head, head.getDeclaredKind().getType(), items, operators);
	}

	public FunctionNode(Coverage context, Table table, MemberRef source, ClassType head, Type type, List<ClassType> items, List<Boolean> operators) {

		// The node's type is computed at construction from the resolved member, the given type and
		// the arguments.
		super(context, source, new TypeRef(source.resolve().instantiate(type, items), 5, true));

		this.head = head;
		this.items = items;
		this.flags = operators;
		this.resolver = table;
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		head.setEnclosing(collector);
		for (ClassType e : items)
			e.setEnclosing(collector);
	}

	@Override
	public void process(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode type) {
		// Only the head is rewritten here; rewriteChildren handles the items.
		head = visitor.rewriteExpression(head, constraints, members, type);
	}

	@Override
	public boolean isSubclassOf(FeatureFilter specification) {
		return specification.acceptsRequest(this);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {

		// With an empty environment the head is substituted before the items; otherwise the items
		// go first.
		if (env.isEmpty()) {

			head = head.substitute(env, constraints, members);
			Environment2.ListOps.substituteAll(env, constraints, members, items);
		}
		else {
			Environment2.ListOps.substituteAll(env, constraints, members, items);

			head = head.substitute(env, constraints, members);
		}

		return this;
	}

	@Override
	public ClassType withArguments(AccessVisitor out, ConstraintMap constraints, TypeMembers members, AccessMode type) {
		head = out.rewriteExpression(head, constraints, members, type);
		// Rewrites the head, then every argument.
		ByteReader.visitAll(items, out, constraints, members, type);
		return this;
	}

	@Override
	public void rewriteChildren(AccessVisitor visitor, ConstraintMap constraints, TypeMembers resolver, AccessMode mode) {
		ByteReader.visitAll(items, visitor, constraints, resolver, mode);
	}

	@Override
	public void handle(ExpressionRewriter worker) {

		// Only variadic members have addends to merge; all other members, and calls without a
		// resolver, are left alone.
		if (!meta.variadic)
			return;

		OverloadResolver solver = getSolver();
		if (solver == null)
			return;

		Substitution subst = meta.substitutionFor(items);

		worker.mergeAddends(solver, meta, items, subst);
	}

	@Override
	public List<ClassType> getElements() {
		return items;
	}

	@Override
	public List<Type> getTypes() {
		return null;
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.combine(this, items);
	}

	@Override
	public boolean matches(Object target, EqualityChecker checker) {

		// Accepts any FunctionNode subclass, unlike KeyedNode and WrapperNode, which demand the
		// exact class.
		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (!(target instanceof FunctionNode))
			return false;

		FunctionNode node = (FunctionNode) target;

		if (!checker.equalMatchers(this.head, node.head))
			return false;

		// The cast requires the checker to be a DefaultEqualityChecker; any other checker raises
		// ClassCastException here.
		if (!((DefaultEqualityChecker) checker).equalCollections(this.items, node.items))
			return false;
		return true;
	}

	@Override
	public boolean equals(Object target) {
		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (!(target instanceof FunctionNode))
			return false;
		FunctionNode node = (FunctionNode) target;

		// Equality compares head and items only; the member, flags and table are ignored.
		if (!this.head.equals(node.head))
			return false;
		else if (!this.items.equals(node.items))
			return false;
		return true;
	}
}
