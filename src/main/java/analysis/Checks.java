/*
 * Gathers static helpers that share no state; each takes everything it needs as arguments. The set
 * tests treat null as an absent set. The access test compares class names as text. The two graph
 * tests walk Node.owner links upward from a statement until one rule decides.
 */
package analysis;

import app.codegen.Node;
import app.codegen.StructuredBlock;
import app.functional.Function2;
import app.output.CodeWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import util.collect.LoadingMap;

/**
 * Small shared helpers of the engine: list separators, maps that make their values on first
 * use, set tests and access-flag tests.
 */
public class Checks {

	/** Writes the separator before every element but the first; returns false (no longer first). */
	public static boolean writeSeparator(boolean first, CodeWriter writer) {
		// Meant to be used as first = writeSeparator(first, writer), so the separator goes before
		// every element after the first.
		if (!first)
			writer.write(", ");
		return false;
	}

	/** A map whose get makes, stores and returns the value for a key it does not hold yet. */
	public static <K, V> Map<K, V> lazyMap(Function2<K, V> factory) {
		return new LoadingMap<K, V>(new HashMap<K, V>(), factory);
	}

	/** lazyMap over the given map factory's values (a Function2 from key to new value). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static LoadingMap newLoadingMap(Function2 factory) {
		return new LoadingMap(new HashMap(), factory);
	}

	/** True when the two sets share an element. */
	public static boolean containsLabel(Set<?> a, Set<?> b) {
		if (a == null || b == null)
			return false;
		// Loops over the smaller set and probes the larger, so sizes 3 and 1000 cost three
		// lookups; with equal sizes a is the one looped.
		Set<?> small = a.size() <= b.size() ? a : b;
		Set<?> large = small == a ? b : a;
		for (Object o : small)
			if (large.contains(o))
				return true;
		return false;
	}

	/** The elements the two sets share, or null when they share none. */
	public static <T> Set<T> intersection(Set<? extends T> a, Set<? extends T> b) {
		// A null set gives null, just as no common element does, rather than an empty set, so
		// callers must test for null.
		if (a == null || b == null)
			return null;
		// LinkedHashSet keeps the shared elements in a's iteration order.
		Set<T> common = new LinkedHashSet<>();
		for (T t : a)
			if (b.contains(t))
				common.add(t);
		return common.isEmpty() ? null : common;
	}

	/** True when both sets hold the same elements (two nulls are the same). */
	public static boolean isSameSet(Set<?> a, Set<?> b) {
		if (a == null || b == null)
			return a == b;
		// Equal sizes plus containment in one direction are enough for sets, since a set holds no
		// duplicates.
		return a.size() == b.size() && a.containsAll(b);
	}

	/** The elements' texts joined with the separator. */
	public static String join(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			String text = String.valueOf(item);
			// Empty texts are skipped so no separator is doubled: ["a", "", "b"] joined with ","
			// gives "a,b". A null item becomes "null" through String.valueOf.
			if (text.isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(text);
		}
		return sb.toString();
	}

	/** The public bit of class-file access flags. */
	public static boolean isPublic(int accessFlags) {
		return (accessFlags & 0x0001) != 0;
	}

	/** The static bit of class-file access flags. */
	public static boolean isStatic(int accessFlags) {
		return (accessFlags & 0x0008) != 0;
	}

	/**
	 * True when control leaving stat without an explicit jump arrives at target (the statement
	 * graph of the fernflower engine).
	 */
	public static boolean canEnclose(Node stat, Node target) {
		// When the node lists successors for this query, they alone decide the answer.
		List<Node> next = stat.getNodes(0x40000000, 1);
		if (!next.isEmpty())
			return next.contains(target);
		// With no such successor, control leaves through the owner, so the owner's kind decides.
		Node parent = stat.owner;
		if (parent == null)
			return false;
		switch (parent.kind) {
		case 13:
			// method root: falls to the exit
			return target.kind == 14;
		case 5:
			// loop body: back to the loop
			return target == parent;
		case 6: {
			List<Node> cases = ((StructuredBlock) parent).children2;
			int i = cases.indexOf(stat);
			if (i >= 0 && i < cases.size() - 1) {
				Node nextCase = cases.get(i + 1);
				// When the next case has an empty, non-null input list, the comparison uses the
				// target of its first out-edge instead.
				if (nextCase.inputs != null && nextCase.inputs.isEmpty())
					nextCase = nextCase.getOutEdges().get(0).target;
				return target == nextCase;
			}
			// The last case leaves the block, so the question moves up to the block itself.
			return canEnclose(parent, target);
		}
		default:
			// Other owners pass control on, so the same test repeats one level up.
			return canEnclose(parent, target);
		}
	}

	/** True when a break from source out of closure needs a label. */
	public static boolean reaches(Node source, Node closure) {
		// Only kinds 5 and 6 can take an unlabelled break; any other closure always needs a label.
		if (closure.kind != 5 && closure.kind != 6)
			return true;
		Node parent = source.owner;
		// Walks up owners from source. Reaching closure first means no label is needed. Meeting
		// another kind 5 or 6 node on the way means a plain break would stop there, so a label is
		// needed.
		return parent != closure && (parent.kind == 5 || parent.kind == 6 || reaches(parent, closure));
	}

	/** A method other than a static one, a constructor or a private one (the overridable methods). */
	public static boolean isNotSynthetic(Set<app.layout.StyleFlag> flags) {
		// True only when none of KEY, CONSTRUCTOR and PRIVATE is set.
		return !flags.contains(app.layout.StyleFlag.KEY) && !flags.contains(app.layout.StyleFlag.CONSTRUCTOR)
				&& !flags.contains(app.layout.StyleFlag.PRIVATE);
	}

	/** The static initializer (a static method flagged CONSTRUCTOR). */
	public static boolean hasFlag(Set<app.layout.StyleFlag> flags) {
		// Needs both flags; either one alone gives false.
		return flags.contains(app.layout.StyleFlag.KEY) && flags.contains(app.layout.StyleFlag.CONSTRUCTOR);
	}

	/**
	 * Whether a member of owner with the given access (private, public, protected; none set is
	 * package access) can be reached from the class from: public always; private from the same
	 * outermost class; package access from the same package; protected also from a subclass.
	 */
	public static boolean matchesTarget(app.typemodel.ClassType from, app.layout.ClassInfo owner, boolean isPrivate,
			boolean isPublic, boolean isProtected) {
		if (isPublic)
			return true;
		// Both classes are compared by qualified name.
		String target = owner.getSelf().getRawType().getQualifiedName();
		String source = from.qualifiedName;
		if (isPrivate)
			return outermost(source).equals(outermost(target));
		// The package is the text before the last dot; a name with no dot is in the package "".
		if (packageOf(source).equals(packageOf(target)))
			return true;
		if (!isProtected)
			return false;
		// Walks up from's superclass chain; reaching owner grants protected access.
		for (app.layout.ClassInfo info = from.resolveEntity(); info != null;) {
			if (info == owner)
				return true;
			app.typemodel.Type sup = info.resolvedType.body;
			// The walk stops when the superclass is missing or is not a class type.
			info = sup != null && sup.getRawType() instanceof app.typemodel.ClassType
					? ((app.typemodel.ClassType) sup.getRawType()).resolveEntity()
					: null;
		}
		return false;
	}

	private static String outermost(String name) {
		int dollar = name.indexOf('$');
		return dollar < 0 ? name : name.substring(0, dollar);
	}

	private static String packageOf(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot);
	}

	/** The case number of a kind constant (its position in its enum). */
	public static int kindOf(Enum<?> kind) {
		// The number follows declaration order, so reordering the enum's constants changes every
		// result.
		return kind.ordinal();
	}
	/** The keyword of a wildcard's bound kind: 2 is a lower bound, the others an upper bound. */
	public static String label(int kind) {
		// Any value other than 2, including 0 or a negative one, gives extends.
		return kind == 2 ? "super" : "extends";
	}

	public static int hash(int value) {
		return Integer.hashCode(value);
	}
}
