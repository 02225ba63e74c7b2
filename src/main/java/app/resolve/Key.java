package app.resolve;

/**
 * Names a config entry and the converter that parses it.
 */
public class Key<X, InputType> {
	/**
	 * The name matched against OverrideResolver.overrides; converter parses the string found
	 * there.
	 */
	public final String key;

	public final Converter<X, InputType> converter;

	public Key(String key, Converter<X, InputType> converter, String doc) {
		this.key = key;
		this.converter = converter;
	}

	public Key(String key, Converter<X, InputType> converter, String doc, boolean flag) {
		this.key = key;
		this.converter = converter;
	}
}
