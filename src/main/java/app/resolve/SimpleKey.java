/*
 * Key fixed to a Void argument, for lookup through resolveVoid; the three-argument constructor
 * passes false as flag.
 */
package app.resolve;

/**
 * Key whose converter takes no argument.
 */
public class SimpleKey<X> extends Key<X, Void> {

	public SimpleKey(String key, Converter<X, Void> defaultVal, String doc) {
		super(key, defaultVal, doc, false);
	}

	public SimpleKey(String key, Converter<X, Void> defaultVal, String doc, boolean flag) {
		super(key, defaultVal, doc, flag);
	}
}
