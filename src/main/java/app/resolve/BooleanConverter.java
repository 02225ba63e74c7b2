package app.resolve;

import app.config.Collation;

/**
 * 3-state: DEFAULT when unspecified, YES for "true", NO for anything else.
 */
public class BooleanConverter implements VoidConverter<Collation> {
	/**
	 * Converts a string to an object.
	 */
	@Override
	public Object convert(Object from, Object arg, Object resolver) {
		String str = (String) from;
		Void ignored = (Void) arg;
		Collation rt = Collation.DEFAULT;
		if (str != null) {
			// parseBoolean ignores case, so "TRUE" gives YES; only null input gives DEFAULT.
			Boolean b = Boolean.parseBoolean(str);
			if (b != null) {
				rt = b ? Collation.YES : Collation.NO;
			}
		}
		return rt;
	}
}
