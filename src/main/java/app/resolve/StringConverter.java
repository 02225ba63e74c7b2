package app.resolve;

public class StringConverter implements VoidConverter<String> {		
	/** 
	 * Converts a string to an object.
	 */
	@Override
	public Object convert(Object from, Object arg, Object resolver) {
		// Returns the input unchanged; null stays null and arg is ignored.
		String str = (String) from;
		Void ignored = (Void) arg;
		return str;
	}
}
