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
	PRIMITIVE,
	REFERENCE,
	CLASS,
	UNKNOWN
}
