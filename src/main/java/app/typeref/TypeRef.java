/*
 * Keeps the inferred type of a value as a TypeRef that points at a Resolution, which holds the
 * type. merge, refine and unify make values share one resolution or copy types between them, so a
 * type learnt at one use reaches every value that met it. A locked resolution keeps its type
 * through assign and through the TypeRef methods; adopt itself ignores the lock, so its callers
 * test the lock first. An unfixed boolean guess yields to an int-like type and passes that type on
 * through its linked resolutions.
 */
package app.typeref;

import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.expr.BinaryOp;
import java.util.ArrayList;
import java.util.List;

/**
 * The type the engine infers for a value, with where the inference came from (source, a small
 * code the callers choose) and whether it is fixed (locked). Values that meet (the two arms of a
 * conditional, a variable and what is assigned to it) merge their inferences.
 */
public class TypeRef {
	/** The type of a wildcard in a pattern: it matches any type. */
	public static final TypeRef ANY = new TypeRef(ColumnRef.ANY, 0, true);
	/** The source of an inference the class file declares (a field's or a parameter's type). */
	public static final int DEFAULT_FLAGS = 2;
	/** No inference at all. */
	public static final TypeRef NONE = new TypeRef(ColumnRef.UNKNOWN, 0, true);

	/**
	 * What is inferred; inferences that meet (see refine) share one resolution, so fixing the type
	 * of one fixes it for all of them.
	 */
	public Resolution resolved;

	/** An inference with nothing known yet. */
	public TypeRef() {
		// Unknown and unlocked, so the first merge or hint decides the type.
		this(ColumnRef.UNKNOWN, 0, false);
	}

	public TypeRef(Type type, int source) {
		this(type, source, false);
	}

	public TypeRef(Type type, int source, boolean locked) {
		// Each TypeRef starts with a resolution of its own; only merge and refine make two of them
		// share one.
		this.resolved = new Resolution(type, source, locked, null);
	}

	/**
	 * One inference: the type, where it came from (source), whether it is fixed (locked), the
	 * instruction it was made at (index, -1 when none) and, for the inference of values of several
	 * types (the columns of one row), the types that meet in it (parts).
	 */
	public static class Resolution {
		/**
		 * Changed by assign and adopt, and written directly by unify.
		 */
		public Type type;
		public final int source;
		public boolean locked;
		public int index = -1;
		public final List<Type> parts;
		/** The guesses of boolean that met this one: what one is found to be, the others are too. */
		public final List<Resolution> linked = new ArrayList<Resolution>();

		public Resolution(Type type, int source, boolean locked, List<Type> parts) {
			this.type = type;
			this.source = source;
			this.locked = locked;
			// A given list is kept, not copied, so parts added later also go into the caller's
			// list.
			this.parts = parts == null ? new ArrayList<Type>() : parts;
		}

		/** Fixes the type: later inferences no longer change it. */
		public void close() {
			locked = true;
		}

		/** Lets later inferences change the type again. */
		public void release() {
			locked = false;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		/** The type that all parts fit in, or null when there are no parts. */
		public Type lookup() {
			Type result = null;
			for (Type part : parts)
				result = result == null ? part : common(result, part).getType();
			return result;
		}

		/** Sets the type where it is not fixed; lock fixes it. */
		public void assign(Type type, boolean lock) {
			// A locked resolution keeps its type, yet lock still applies, so assign(t, true) on a
			// fixed resolution changes nothing.
			if (!locked)
				this.type = type;
			if (lock)
				locked = true;
		}

		/**
		 * True when this is only a guess of boolean (an unfixed 0 or 1) that a use as the other,
		 * int-like type contradicts: the value is of that type.
		 */
		public boolean guessesBoolean(Type other) {
			// Never true once locked, never for boolean itself (descriptor Z), and never for a
			// type that is not a ColumnRef.
			return type == ColumnRef.BOOLEAN && !locked && other instanceof ColumnRef
					&& ((ColumnRef) other).descriptor != 'Z' && ((ColumnRef) other).getKind() == ColumnRef.INT;
		}

		/** Takes the type a use shows, as do the linked guesses of boolean that it contradicts. */
		public void adopt(Type type) {
			// The type is set before the loop, so when two guesses are linked to each other the
			// second finds the first no longer boolean, and the recursion stops.
			this.type = type;
			for (Resolution other : linked)
				if (other.guessesBoolean(type))
					other.adopt(type);
		}

		/** Takes the type all parts fit in as the inferred type. */
		public void normalize() {
			Type common = lookup();
			if (common != null)
				assign(common, false);
		}
	}

	public Type getType() {
		return resolved.type;
	}

	public String getName() {
		return resolved.type.getQualifiedName();
	}

	/** How the value sits on the stack. */
	public ColumnRef getKind() {
		return resolved.type.getKind();
	}

	/** True once a type is known. */
	public boolean isResolved() {
		// UNRESOLVED counts as not known, just like UNKNOWN.
		return resolved.type != ColumnRef.UNKNOWN && resolved.type != ColumnRef.UNRESOLVED;
	}

	/** True while the type is still open and not known. */
	public boolean needsResolve() {
		return !resolved.locked && !isResolved();
	}

	/**
	 * The other value meets this one (a value stored in a place, the two arms of a conditional):
	 * an unknown, unfixed side joins the known side's resolution, so what is learnt later about
	 * either (an arithmetic use making a 0 an int) holds for both. Two guesses of boolean are
	 * linked (see adopt), and a guess of boolean met by an int-like type takes that type.
	 */
	public void merge(TypeRef other) {
		if (other == this || other.resolved == resolved)
			return;
		// This side is tested first, so when both sides are unknown and open, this one joins
		// other's. Only this TypeRef is redirected; any other TypeRef still holding the old
		// resolution keeps it.
		if (!isResolved() && !resolved.locked) {
			resolved = other.resolved;
		} else if (!other.isResolved() && !other.resolved.locked) {
			other.resolved = resolved;
		} else if (resolved.guessesBoolean(ColumnRef.INT) && other.resolved.guessesBoolean(ColumnRef.INT)) {
			resolved.linked.add(other.resolved);
			other.resolved.linked.add(resolved);
		} else if (resolved.guessesBoolean(other.resolved.type)) {
			resolved.adopt(other.resolved.type);
		} else if (other.resolved.guessesBoolean(resolved.type)) {
			// Two known types that are not boolean guesses are left as they are and do not come to
			// share a resolution.
			other.resolved.adopt(resolved.type);
		}
	}

	/**
	 * This inference joins other's: both share one resolution from now on, typed as other's type
	 * or, while that is not known, as column; lock fixes it.
	 */
	public void refine(TypeRef other, ColumnRef column, boolean lock) {
		// This inference is replaced even if it was locked; column is written only when other's
		// type is unknown and its resolution is open.
		Resolution shared = other.resolved;
		if (!other.isResolved())
			shared.assign(column, false);
		this.resolved = shared;
		// Closing the shared resolution fixes the type for every inference that holds it.
		if (lock)
			shared.close();
	}

	/** Adds the type of a value that meets in this inference (a column of one row). */
	public void add(TypeRef part) {
		Type type = part.getType();
		// Parts are kept without duplicates by equals; while nothing is known, the part's type
		// also becomes the inferred type.
		if (!resolved.parts.contains(type))
			resolved.parts.add(type);
		if (!isResolved())
			resolved.assign(type, false);
	}

	/** True when values of more than one type meet in this inference. */
	public boolean isComposite() {
		return resolved.parts.size() > 1;
	}

	/** The type all the values fit in: the common type of the parts, else the inferred type. */
	public Type build() {
		Type common = resolved.lookup();
		return common != null ? common : resolved.type;
	}

	/**
	 * The operands of a binary operation meet before the typed expression is built over them: the
	 * side whose type is not known takes the other's; comparisons and the boolean-keeping bit
	 * operations also give an int-like side the narrower primitive of the other (a char compared
	 * with 65 is a char).
	 */
	public static void unify(TypeRef left, TypeRef right, BinaryOp op) {
		// Merging first lets an unknown side share the other's resolution before the kinds are
		// compared.
		left.merge(right);
		if (!op.comparison && !op.keepsBoolean) {
			// Arithmetic has no boolean operands: a value only guessed boolean (an unfixed 0 or
			// 1) is an int here.
			if (left.resolved.type == ColumnRef.BOOLEAN && !left.resolved.locked)
				left.resolved.adopt(ColumnRef.INT);
			if (right.resolved.type == ColumnRef.BOOLEAN && !right.resolved.locked)
				right.resolved.adopt(ColumnRef.INT);
			return;
		}
		ColumnRef a = left.getKind();
		ColumnRef b = right.getKind();
		// Equal kinds, or kinds of different categories, need nothing more. A CHAR compared with
		// an INT 65 of the same category makes the INT side CHAR if that side is open.
		if (a == b || a.kind != b.kind)
			return;
		// The type is written directly, not through adopt, so the booleans linked to this side are
		// not updated.
		if (a == ColumnRef.INT && !left.resolved.locked)
			left.resolved.type = b;
		else if (b == ColumnRef.INT && !right.resolved.locked)
			right.resolved.type = a;
	}

	/** Uses the value as the given type where that needs no cast: an unlocked inference adopts it. */
	public void narrow(Type target) {
		if (!resolved.locked && target != null)
			resolved.adopt(target);
	}

	/**
	 * A type the value is expected to have, taken only while nothing else is known or while only
	 * boolean is guessed.
	 */
	public void setHint(Type hint) {
		// A null hint is ignored. A known type is replaced only when it is an open boolean guess
		// that the hint contradicts.
		if (!resolved.locked && (!isResolved() || resolved.guessesBoolean(hint)) && hint != null)
			resolved.adopt(hint);
	}

	/** The inference for a value that may be of either type. */
	public static TypeRef common(Type a, Type b) {
		// Equal types give that type. Of two ColumnRef types, the one the other converts to is
		// taken; null gives the other side; anything else falls back to ColumnRef.ROOT. The null
		// test comes after the ColumnRef test, so a null against another ColumnRef is first tried
		// for conversion.
		if (a.equals(b))
			return new TypeRef(a, 0);
		if (a instanceof ColumnRef && b instanceof ColumnRef) {
			ColumnRef x = (ColumnRef) a;
			ColumnRef y = (ColumnRef) b;
			if (x.isCompatibleWith(y, null))
				return new TypeRef(y, 0);
			if (y.isCompatibleWith(x, null))
				return new TypeRef(x, 0);
		}
		if (a == ColumnRef.NULL)
			return new TypeRef(b, 0);
		if (b == ColumnRef.NULL)
			return new TypeRef(a, 0);
		return new TypeRef(ColumnRef.ROOT, 0);
	}

	@Override
	public String toString() {
		// A trailing ! marks a locked type.
		return resolved.type + (resolved.locked ? "!" : "");
	}
}
