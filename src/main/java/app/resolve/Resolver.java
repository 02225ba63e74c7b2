/*
 * Looks up typed values by Key, with or without an argument, and reports whether a key has a
 * value; the default methods are aliases that forward to resolve or resolveVoid.
 */
package app.resolve;

public interface Resolver {
	<T,A> T resolve(Key<T,A> key, A arg);

	<T> T resolveVoid(Key<T, Void> key);
	
	boolean contains(Key<?, ?> key);

	/** resolveVoid under the names the engine's callers use. */
	default <T> T get(Key<T, Void> key) {
		return resolveVoid(key);
	}

	default <T, A> T get(Key<T, A> key, A arg) {
		return resolve(key, arg);
	}

	default Boolean getBoolean(Key<Boolean, Void> key) {
		return resolveVoid(key);
	}

	default Boolean isEnabled(Key<Boolean, Void> key) {
		return resolveVoid(key);
	}

	default <A> Boolean isEnabledFor(Key<Boolean, A> key, A arg) {
		return resolve(key, arg);
	}
}
