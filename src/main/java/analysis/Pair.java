/*
 * Immutable holder whose equality, hash and text come from both parts, so it works as a map key
 * when its parts do.
 */
package analysis;

import java.util.Objects;

/**
 * Two values held together; equal when both parts are equal.
 */
public class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		// Objects.equals lets either part be null.
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "P[" + first + "," + second + "]";
	}
}
