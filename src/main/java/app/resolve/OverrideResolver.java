package app.resolve;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up overrides by key name first, then falls back to parent. Overrides convert with this
 * resolver, so nested lookups also see overrides.
 */
public class OverrideResolver implements Resolver{
	public final Resolver parent; 
	public Map<String, String> overrides = new HashMap<String, String>();
	
	public OverrideResolver(Resolver parent) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, A> T resolve(Key<T, A> key, A arg) {
		String val = overrides.get(key.key);
		// cast allowed because the key must resolve to T, A here
		if(val != null) return (T)key.converter.convert(val, arg, this);
		return parent.resolve(key, arg);	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T resolveVoid(Key<T, Void> key) {
		String val = overrides.get(key.key);
		// cast allowed because the key must resolve to T here
		if(val != null) return (T)key.converter.convert(val, null, this);
		return parent.resolveVoid(key);	
	}

	@Override
	public boolean contains(Key<?, ?> key) {
		if(overrides.containsKey(key.key)) return true;
		return parent.contains(key);
	}
}
