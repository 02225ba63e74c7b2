/*
 * Holds one note: its text, an optional exception and two flags. It prints as the text, followed
 * by the exception when one is attached. The two public constructors fix failed: text alone gives
 * false, text with an exception gives true. The private constructor lets the shared constants
 * choose for themselves. Directive keeps Object's identity equality, so the same constant added
 * twice to a set stays one entry, while two notes built from equal text stay two.
 */
package app.config;

/**
 * A note the engine attaches to a class or method it wrote: what it had to do or could not do.
 * failed marks notes that say the result is not trustworthy; enabled marks notes that came from
 * an exception.
 */
public class Directive {
	public final String text;
	public final Exception error;
	public final boolean failed;
	public final boolean enabled;

	public Directive(String text) {
		this(text, null, false);
	}

	/**
	 * failed is true even when the exception passed is null; enabled is false in that case.
	 */
	public Directive(String text, Exception error) {
		this(text, error, true);
	}

	private Directive(String text, Exception error, boolean failed) {
		this.text = text;
		this.error = error;
		this.failed = failed;
		// enabled depends on error alone, so a failed note with no exception, such as primary,
		// reports false.
		this.enabled = error != null;
	}

	/** The code could not be fully structured; the flat form was written. */
	public static final Directive primary = new Directive("Could not fully structure the code; control flow is written with labels", null, true);
	// analysis retried with one of the fallback settings (the retry rules of the method compiler)
	public static final Directive secondary = new Directive("Retried with types recovered from clashes");
	public static final Directive tertiary = new Directive("Retried with the blocks sorted by position");
	public static final Directive quinary = new Directive("Retried with conditions propagated");
	public static final Directive senary = new Directive("Retried with returning branches folded");
	public static final Directive septenary = new Directive("Retried allowing malformed switches");
	public static final Directive octonary = new Directive("Retried with comments on monitors");
	public static final Directive nonary = new Directive("Retried allowing loops between handlers");
	/** A jump target did not decode and was read leniently. */
	public static final Directive lenient = new Directive("A jump target could not be decoded; the code around it may be wrong", null, true);
	/** The exception ranges had to be rearranged. */
	public static final Directive duodenary = new Directive("Exception handler ranges were rearranged");
	public static final Directive tredenary = new Directive("Loops were rewritten to keep variables in scope");
	public static final Directive quattuordenary = new Directive("Statements were reordered to structure the code");
	/** A labelled block had to be kept. */
	public static final Directive LABELED = new Directive("Labelled blocks are used for jumps");
	public static final Directive KIND_THREE = new Directive("A switch on strings was rebuilt");
	public static final Directive KIND_FOUR = new Directive("A switch on an enum was rebuilt");
	public static final Directive KIND_OTHER = new Directive("A switch could not be rebuilt");
	/** Two cache slots of different owners were merged. */
	public static final Directive strict = new Directive("Variables of different owners were merged");
	// class-level notes
	public static final Directive proxyAuthorization = new Directive("Illegal identifiers were renamed");
	public static final Directive authorization = new Directive("Duplicate member names were renamed");
	public static final Directive host = new Directive("The class was renamed by the name mapping");
	public static final Directive connection = new Directive("Inner class names were adjusted");
	public static final Directive contentType = new Directive("Overridden methods could not all be linked");
	public static final Directive cacheControl = new Directive("Enum constants could not all be recovered");
	/** Written inline before a nested type whose enclosing classes could not all be resolved. */
	public static final Directive userAgent = new Directive("/* enclosing class not resolved */ ");
	/**
	 * A plain note with failed left false; among the constants, only primary and lenient set
	 * failed.
	 */
	public static final Directive acceptEncoding = new Directive("A type annotation did not fit the type it was recorded on and was left out");

	@Override
	public String toString() {
		// With an exception attached, the text is followed by a colon and the exception's own
		// toString, as in "text: java.lang.IllegalStateException: msg".
		return error == null ? text : text + ": " + error;
	}
}
