/*
 * Classifies both values and types; each constant gets its stack size and its own one-element
 * TypeList when the enum is initialized.
 */
package app.typemodel;

/**
 * The category of a value: how it sits on the operand stack (INT, INT_LIKE for the narrow int
 * types, FLOAT, LONG, DOUBLE, OBJECT), and the kind of a type (PRIMITIVE, REFERENCE, CLASS, or UNKNOWN for type variables and wildcards).
 */
public enum Kind {
	INT,
	INT_LIKE,
	FLOAT,
	LONG,
	DOUBLE,
	OBJECT,
	/**
	 * PRIMITIVE through UNKNOWN classify types, not stack values; they still take a slot size of
	 * 1.
	 */
	PRIMITIVE,
	REFERENCE,
	CLASS,
	UNKNOWN;

	/** Stack words a value of this kind takes: 2 for LONG and DOUBLE, else 1. */
	public final int slotSize = name().equals("LONG") || name().equals("DOUBLE") ? 2 : 1;
	/** The one-element list of this kind (a stack effect of one value). */
	public final TypeList types = new TypeList(this);
}
