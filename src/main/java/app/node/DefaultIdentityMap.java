/*
 * Identity-keyed map whose get creates, stores and returns a value from factory when a key is
 * missing.
 */
package app.node;

import functional.Supplier;

import java.util.IdentityHashMap;

public final class DefaultIdentityMap<K, V> extends IdentityHashMap<K, V>
{
	public final Supplier<V> factory;

	@Override
	public V get(Object key)
	{
		var result = super.get(key);
		
		// A key mapped to null also counts as missing, so the null is replaced by a fresh factory
		// value.
		if (result == null)
		{
			result = factory.get();
			put((K)key, result);
		}
		
		return result;
	}

	public DefaultIdentityMap(Supplier<V> factory)
	{
		this.factory = factory;
	}
}
