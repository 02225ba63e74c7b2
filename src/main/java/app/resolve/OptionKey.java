/*
 * Fixes a key's argument type to Void, so the key is read through resolveVoid; construction only
 * forwards to SimpleKey.
 */
package app.resolve;

/**
 * An option read without an argument.
 */
public class OptionKey<X> extends SimpleKey<X> {
	public OptionKey(String key, Converter<X, Void> converter, String doc) {
		super(key, converter, doc);
	}
}
