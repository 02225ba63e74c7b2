/*
 * Holds a three-valued setting and converts it to and from boolean and text: of maps a boolean to
 * YES or NO, and toString gives lowercase "true", "false" or "default".
 */
package app.config;

/**
 * A three-way answer: DEFAULT (not said), YES, NO. Where an operand is written inside another
 * expression it tells the side: LEFT is YES, RIGHT is NO, and the side-less positions (NONE,
 * STANDARD, NESTED) are DEFAULT.
 */
public enum Collation {
	DEFAULT,
	YES,
	NO;

	public static final Collation LEFT = YES;
	public static final Collation RIGHT = NO;
	public static final Collation NONE = DEFAULT;
	public static final Collation STANDARD = DEFAULT;
	public static final Collation NESTED = DEFAULT;

	public static Collation of(boolean value) {
		return value ? YES : NO;
	}

	public boolean booleanValue() {
		// DEFAULT answers false here, so to boolean callers an unset value looks the same as NO.
		return this == YES;
	}

	/** The text BooleanConverter reads back as this value. */
	@Override
	public String toString() {
		switch (this) {
		case YES:
			return "true";
		case NO:
			return "false";
		default:
			return "default";
		}
	}
}
