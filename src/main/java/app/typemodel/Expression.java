/*
 * Describes one method and serves calls against it. The key and the raw-type comparisons tell
 * overloads and overrides apart, newResolver and hasOverloads search the owner's method list, and
 * substitutionFor with instantiate binds type variables to get a call's result type. parameters
 * builds the parameter locals once and caches them, and components reads them together with the
 * hidden set. bindArgs pushes the parameter types into the inferences of a call's arguments. The
 * hidden set and the modified and tracksSlots flags change after construction, so any result that
 * reads them depends on when it is asked.
 */
package app.typemodel;

import androidx.appcompat.widget.y_2;
import app.layout.ClassInfo;
import app.emit.OverloadResolver;
import app.event.Event;
import app.graph4.IntRange;
import app.typeref.TypeRef;
import app.layout.ExecutionContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import renaming.Config;

/**
 * A method's prototype: its owner, name, parameter and result types, generic parameters and
 * thrown types, whether it is an instance method or varargs, and which leading parameters are
 * hidden (the outer instance of an inner class's constructor, an enum's name and ordinal).
 */
public class Expression {
	public final Config state;
	/**
	 * May be null; newResolver then gives null and hasOverloads gives false.
	 */
	public final ClassInfo classInfo;
	/**
	 * Given to a call's receiver as a type hint, and used in instantiate as the generic form whose
	 * variables the receiver's type arguments bind.
	 */
	public final Type ownerType;
	public final String methodName;
	/**
	 * When true, slot 0 is the receiver, so parameter slots start at 1.
	 */
	public final boolean isInstance;
	/** 1 for a plain method; other values mark constructors. */
	public final int kind;
	/** The generic type parameters the method declares. */
	public final List parameterTypes;
	public final List<Type> arguments;
	/**
	 * May be null; instantiate then returns null and toString writes only the signature.
	 */
	public final Type result;
	public final List<Type> exceptionTypes;
	public final boolean variadic;
	/** Names the method's variables. */
	public final app.graph4.NodeStore namer;
	public final boolean synthetic;
	/** The descriptor the prototype was read from. */
	public final String descriptor;
	/** Parameters left out where the method is written or called. */
	public final Set<Integer> hidden = new TreeSet<>();
	/** The name with the raw parameter types as read (see signature); equal for overrides. */
	public final String key;
	/** Set once an inner class's outer instance parameter is hidden. */
	public boolean modified;
	/** The parameters as locals, made on the first call of parameters(). */
	public List<Event> parameterLocals;
	/**
	 * Set when the hidden leading parameters of an inner class's constructor are tracked by slot
	 * (markSlot) rather than named.
	 */
	public boolean tracksSlots;

	/** How a parameter is passed: as written, only where the slot is written, or from the outer instance. */
	public enum Mode {
		FIXED, CONDITIONAL, INHERITED
	}

	/** A parameter of the method: its local and how it is passed. */
	public static class Component {
		public final Event event;
		public final Mode mode;

		public Component(Event event, Mode mode) {
			this.event = event;
			this.mode = mode;
		}
	}

	public Expression(Config state, ClassInfo classInfo, Type ownerType, String methodName, boolean isInstance, int kind,
			List parameterTypes, List<Type> arguments, Type result, List<Type> exceptionTypes, boolean variadic,
			app.graph4.NodeStore namer, boolean synthetic, String descriptor) {
		this.state = state;
		this.classInfo = classInfo;
		this.ownerType = ownerType;
		this.methodName = methodName;
		this.isInstance = isInstance;
		this.kind = kind;
		this.parameterTypes = parameterTypes;
		// Copied, so later changes to the caller's list do not reach this prototype;
		// exceptionTypes and parameterTypes are kept as given.
		this.arguments = new ArrayList<>(arguments);
		this.result = result;
		this.exceptionTypes = exceptionTypes;
		this.variadic = variadic;
		this.namer = namer;
		this.synthetic = synthetic;
		this.descriptor = descriptor;
		// Computed once, after methodName and arguments are set, because signature reads both; a
		// later change to arguments does not update key.
		this.key = signature();
	}

	/** The result type. */
	public Type getType() {
		return result;
	}

	/**
	 * No range check; a repeated index is ignored by the set, which keeps the indices in ascending
	 * order.
	 */
	public void hideParam(int index) {
		hidden.add(index);
	}

	/** True when the parameter at the index exists and is written (not hidden). */
	public boolean hasSlot(int index) {
		// With three parameters and index 0 hidden, hasSlot(0) and hasSlot(3) are false and
		// hasSlot(2) is true.
		return index >= 0 && index < arguments.size() && !hidden.contains(index);
	}

	public boolean isSkipped(int index) {
		// Unlike hasSlot, there is no range test: an index out of range is simply not hidden.
		return hidden.contains(index);
	}

	/** Same name and the same parameter types (raw). */
	public boolean matches(Expression other) {
		// Result types and type arguments are not compared, so parameters of type List<String> and
		// List<Integer> match as List.
		if (!methodName.equals(other.methodName) || arguments.size() != other.arguments.size())
			return false;
		for (int i = 0; i < arguments.size(); i++) {
			if (!arguments.get(i).getRawType().equals(other.arguments.get(i).getRawType()))
				return false;
		}
		return true;
	}

	/** Same name, and each parameter of the other converts to this one's through the binding. */
	public boolean isCompatible(Expression other, Substitution binding) {
		if (!methodName.equals(other.methodName) || arguments.size() != other.arguments.size())
			return false;
		for (int i = 0; i < arguments.size(); i++) {
			Type mine = arguments.get(i);
			Type theirs = other.arguments.get(i);
			// Equal types pass at once; otherwise the other's parameter must convert to this
			// one's, not the reverse, so the test is one-way.
			if (!mine.equals(theirs) && !theirs.isCompatibleWith(mine, binding))
				return false;
		}
		return true;
	}

	/** The name with the raw parameter types: equal for overrides of the same method. */
	public String signature() {
		// Parameters are joined by commas without spaces and the result type is left out, so two
		// methods that differ only in their result share a key.
		StringBuilder sb = new StringBuilder(methodName).append('(');
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(arguments.get(i).getRawType().getQualifiedName());
		}
		return sb.append(')').toString();
	}

	/**
	 * The methods of the owner class that a call of this one could also mean (same name, same
	 * number of parameters), with this one as the target; null when the class is not known.
	 */
	public OverloadResolver newResolver() {
		if (classInfo == null)
			return null;
		List<Expression> overloads = new ArrayList<>();
		// The loop does not skip this prototype, so when it is among the class's methods it is in
		// the list too; only the name and the number of parameters are checked.
		for (ExecutionContext method : classInfo.methods) {
			Expression other = method.expression;
			if (other.methodName.equals(methodName) && other.arguments.size() == arguments.size())
				overloads.add(other);
		}
		return new OverloadResolver(classInfo, this, overloads);
	}

	/** True when the owner class has another method of this name. */
	public boolean hasOverloads() {
		if (classInfo == null)
			return false;
		for (ExecutionContext method : classInfo.methods) {
			Expression other = method.expression;
			// Identity rather than matches: a different prototype object with the same signature
			// still counts as an overload.
			if (other != this && other.methodName.equals(methodName))
				return true;
		}
		return false;
	}

	/** Binds the type variables of the parameter types to the declared types of the arguments. */
	public Substitution substitutionFor(List<app.model.ClassType> args) {
		// A new map on each call, so bindings from one call never carry into the next.
		Substitution subst = new Substitution(new HashMap<String, Type>());
		// Arguments beyond the parameters, or parameters without an argument, are skipped rather
		// than rejected.
		int n = Math.min(arguments.size(), args.size());
		for (int i = 0; i < n; i++) {
			Type param = arguments.get(i);
			// Only composite parameter types can hold type variables to bind; the result of
			// matches is not checked.
			if (param instanceof Composite)
				((Composite) param).matches(args.get(i).getDeclaredKind().getType(), subst);
		}
		return subst;
	}

	/**
	 * The result type of a call on a receiver of the given type with these arguments: the type
	 * variables bound from the receiver's type arguments (against the owner's generic form) and
	 * from the arguments.
	 */
	public Type instantiate(Type receiver, List<app.model.ClassType> args) {
		if (result == null)
			return null;
		Substitution subst = substitutionFor(args);
		// The receiver's type arguments are added to the bindings already taken from the
		// arguments; when either side is not composite, the owner's variables stay unbound.
		if (receiver instanceof Composite && ownerType instanceof Composite)
			Substitution.collectBindings(subst.bindings, (Composite) ownerType, receiver);
		return subst.substitute(result);
	}

	/**
	 * The parameters as the method's locals, made once: the slots start after the receiver of an
	 * instance method, long and double take two; each is defined from offset 0 and typed as
	 * declared.
	 */
	public List<Event> parameters() {
		// Built on the first call and reused afterwards, so later changes to arguments do not show
		// in the locals.
		if (parameterLocals == null) {
			List<Event> locals = new ArrayList<>();
			int slot = isInstance ? 1 : 0;
			for (Type arg : arguments) {
				// Each inference is locked, with the declared-type source, so merges and hints
				// from the method body cannot change a parameter's type.
				locals.add(new Event(slot, new IntRange(slot, 0), namer, 0, false, new TypeRef(arg, TypeRef.DEFAULT_FLAGS, true)));
				// An identity test against the shared constants. For an instance method taking
				// (long, int), the slots are 1 and 3.
				slot += arg == ColumnRef.LONG || arg == ColumnRef.DOUBLE ? 2 : 1;
			}
			parameterLocals = locals;
		}
		return parameterLocals;
	}

	/**
	 * Fits the arguments of a call to the parameter types before the call node is built: an int
	 * argument passed to a narrower primitive parameter (boolean, byte, char, short) takes the
	 * parameter's type, any other argument gets the parameter type as a hint; the receiver (null
	 * for a static call) gets the owner's type as a hint.
	 */
	public void bindArgs(app.model.ClassType receiver, List<app.model.ClassType> args) {
		// A null receiver marks a static call, which has no receiver to hint.
		if (receiver != null)
			receiver.getDeclaredKind().setHint(ownerType);
		int n = Math.min(arguments.size(), args.size());
		for (int i = 0; i < n; i++) {
			Type param = arguments.get(i);
			TypeRef ref = args.get(i).getDeclaredKind();
			// A literal such as 1 inferred as int and passed to a char parameter becomes char.
			// narrow still leaves a locked inference alone, and setHint only acts while the type
			// is unknown or only a boolean guess.
			if (param instanceof ColumnRef && ref.getKind() == ColumnRef.INT
					&& (param == ColumnRef.BOOLEAN || param == ColumnRef.BYTE || param == ColumnRef.CHAR || param == ColumnRef.SHORT))
				ref.narrow(param);
			else
				ref.setHint(param);
		}
	}

	/**
	 * The parameters with how each is passed: the outer instance an inner class's constructor
	 * hides (slot 0 once modified) is INHERITED, other hidden ones CONDITIONAL, the rest FIXED.
	 */
	public List<Component> components() {
		List<Event> locals = parameters();
		List<Component> result = new ArrayList<>(locals.size());
		for (int i = 0; i < locals.size(); i++) {
			// For an inner class's constructor with index 0 hidden and modified set, index 0 is
			// INHERITED and a hidden index 1 is CONDITIONAL; without modified, a hidden 0 is
			// CONDITIONAL too.
			Mode mode = !hidden.contains(i) ? Mode.FIXED : (i == 0 && modified ? Mode.INHERITED : Mode.CONDITIONAL);
			result.add(new Component(locals.get(i), mode));
		}
		return result;
	}

	/** True when this prototype is the same method as the other one (same name and raw parameters). */
	public boolean derivesFrom(Expression other) {
		// The identity test is a shortcut; otherwise this is the same test as matches.
		return other == this || matches(other);
	}

	/** Leaves the parameter at the slot out where the method is written or called. */
	public void markSlot(int index) {
		hideParam(index);
		// hideParam alone leaves this flag as it was.
		tracksSlots = true;
	}

	@Override
	public String toString() {
		return (result == null ? "" : result.getQualifiedName() + " ") + signature();
	}
}
