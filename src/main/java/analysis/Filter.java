/*
 * Each instance counts from 0 on its own: the first apply gives definition 0 and the next gives 1,
 * whatever the key.
 */
package analysis;

import app.functional.Function2;

/**
 * Numbers the definitions of places: each call gives a new marker for the key, of the kind the
 * optional function gives it.
 */
public class Filter<K, C> {
	public final Function2<K, C> kindOf;
	private int next;

	public Filter(Function2<K, C> kindOf) {
		this.kindOf = kindOf;
	}

	public Marker apply(K key) {
		return new Marker(next++, kindOf == null ? null : kindOf.apply(key));
	}
}
