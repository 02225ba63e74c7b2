/*
 * Copies each key/value pair of an iterable into a caller-supplied map in iteration order and
 * returns that same map. Because put is used, a later pair with an equal key replaces an earlier
 * one.
 */
package app.collect2;

import java.util.Iterator;

public class MapBuilder extends Utils 
{
	public static final <K, V, M extends java.util.Map<? super K, ? super V>> M fillMap(Iterable<? extends app.util3.Pair<? extends K, ? extends V>> pairs, M destination)
	{
		Iterator<? extends app.util3.Pair<? extends K, ? extends V>> iterator = pairs.iterator();
		while (iterator.hasNext()) {
			app.util3.Pair<? extends K, ? extends V> pair = (app.util3.Pair) iterator.next();
			// Pair.first becomes the key and Pair.second becomes the value.
			destination.put((K)pair.first, (V)pair.second);
		}
		return (M)destination;
	}
}
