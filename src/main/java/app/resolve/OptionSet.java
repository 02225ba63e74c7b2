package app.resolve;

/**
 * The engine's options as its callers read them: get is resolveVoid (or resolve with an
 * argument), and the boolean forms read a Boolean option.
 */
public interface OptionSet extends Resolver {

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
