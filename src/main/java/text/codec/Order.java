/*
 * Precedence is compared by ordinal: ADDITIVE inside MULTIPLICATIVE, as in (a + b) * c, comes
 * later and so is bracketed. CONSTANT, EXPRESSION, LIST, LIST_NODE and REFERENCE are the same
 * instances as ATOM, RELATIONAL or PRIMARY, so they compare equal to those constants and share
 * their ordinals.
 */
package text.codec;

/**
 * Operator precedence, strongest first: an expression is bracketed when its own precedence is
 * weaker (a later constant) than the one it is written inside. reversed marks the levels that
 * group left to right; exact marks the levels whose operators are associative, so that a chain
 * of the same operator needs no brackets.
 */
public enum Order {
	ATOM(true, false),
	PRIMARY(true, false),
	POSTFIX(false, false),
	UNARY(false, false),
	MULTIPLICATIVE(true, false),
	ADDITIVE(true, false),
	SHIFT(true, false),
	RELATIONAL(true, false),
	EQUALITY(true, false),
	BIT_AND(true, true),
	BIT_XOR(true, true),
	BIT_OR(true, true),
	LOGICAL_AND(true, true),
	LOGICAL_OR(true, true),
	CONDITIONAL(false, false),
	ASSIGNMENT(false, false),
	PAIR(false, false),
	/**
	 * DEFAULT comes last, so it is weaker than every other level and nothing written inside it
	 * needs brackets.
	 */
	DEFAULT(true, false);

	/** Literals and names. */
	public static final Order CONSTANT = ATOM;
	/** instanceof is a relational operator. */
	public static final Order EXPRESSION = RELATIONAL;
	/** Member access, array index and calls share one level. */
	public static final Order LIST = PRIMARY;
	public static final Order LIST_NODE = PRIMARY;
	public static final Order REFERENCE = PRIMARY;

	/** Groups left to right. */
	public final boolean reversed;
	/** Associative: a chain of the same operator needs no brackets. */
	public final boolean exact;

	Order(boolean reversed, boolean exact) {
		this.reversed = reversed;
		this.exact = exact;
	}
}
