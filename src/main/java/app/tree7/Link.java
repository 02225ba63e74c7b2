/*
 * Gives statements sortable positions that new statements can be slotted between without
 * renumbering. A position is a path of ints that starts at a bytecode index and is compared
 * element by element, with a shorter prefix first, so lbl5 precedes lbl5.-1. insertAfter and
 * insertBefore extend a path by one number, and each Link counts what it has handed out so that
 * repeated inserts stay distinct.
 */
package app.tree7;

import java.util.Arrays;

/**
 * The position of a statement in its method: the bytecode position it came from, refined by
 * further numbers for statements made later just after or just before another. Positions are
 * ordered; a position comes after every position it extends.
 */
public class Link implements Comparable<Link> {
	public final int[] path;
	private int afterCount;
	private int beforeCount;

	public Link(int index) {
		this.path = new int[] { index };
	}

	private Link(int[] path) {
		this.path = path;
	}

	public int getIndex() {
		return path[0];
	}

	/**
	 * A new position right after this one, before any position made earlier after it and before
	 * the next position of the code.
	 */
	public Link insertAfter() {
		int[] p = Arrays.copyOf(path, path.length + 1);
		// Negative extensions sort in reverse order of creation: from lbl5 the first call gives
		// 5.-1 and the second 5.-2, which compares lower, so the newest sits nearest the original,
		// and both still precede lbl6.
		p[path.length] = -(++afterCount);
		return new Link(p);
	}

	/** A new position right before this one and after the positions that precede it. */
	public Link insertBefore() {
		int[] p = Arrays.copyOf(path, path.length + 1);
		// Lowers the last number by one and appends a value just under Integer.MAX_VALUE: lbl5
		// gives 4.(MAX-1), which follows lbl4 and anything inserted after it, yet precedes lbl5.
		p[path.length - 1] = path[path.length - 1] - 1;
		p[path.length] = Integer.MAX_VALUE - (++beforeCount);
		return new Link(p);
	}

	public Link copy() {
		// Copies only the path; the new Link starts with both insert counters at zero.
		return new Link(path.clone());
	}

	/** True when this position lies before the other. */
	public boolean isBefore(Link other) {
		return compareTo(other) < 0;
	}

	@Override
	public int compareTo(Link other) {
		int n = Math.min(path.length, other.path.length);
		for (int i = 0; i < n; i++)
			if (path[i] != other.path[i])
				return Integer.compare(path[i], other.path[i]);
		return Integer.compare(path.length, other.path.length);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Link && Arrays.equals(path, ((Link) o).path);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(path);
	}

	/** The statement's label: lbl and the position. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("lbl");
		for (int i = 0; i < path.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(path[i]);
		}
		return sb.toString();
	}

	/** The position right before this one (where a try entry that starts here goes). */
	public Link keys() {
		return insertBefore();
	}

	/** True when the other position lies at or after this one. */
	public boolean covers(Link other) {
		return !other.isBefore(this);
	}
}
