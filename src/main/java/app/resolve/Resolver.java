package app.resolve;

public interface Resolver {
	<T,A> T resolve(Key<T,A> key, A arg);

	<T> T resolveVoid(Key<T, Void> key);
	
	/**
	 * resolveVoid serves keys whose converters take no argument (Void).
	 */
	boolean contains(Key<?, ?> key);
}
