/*
 * The constants are in kind order, so ordinal() is the number minus one: INVOKE_STATIC, kind 6,
 * has ordinal 5.
 */
package settings;

/**
 * The kind of a method handle (the reference_kind of a CONSTANT_MethodHandle), by its number
 * 1 to 9.
 */
public enum ElementKind {
	GET_FIELD,
	GET_STATIC,
	PUT_FIELD,
	PUT_STATIC,
	INVOKE_VIRTUAL,
	INVOKE_STATIC,
	INVOKE_SPECIAL,
	NEW_INVOKE_SPECIAL,
	INVOKE_INTERFACE
}
