/*
 * Names the three contexts in which CodeWriter.writeValue writes a type.
 */
package app.output;

/**
 * The context a type is written in: DEFAULT as a plain use, NORMAL where a static member's owner
 * is named, RESERVED for names that clash with reserved words.
 */
public enum FlowUtil {
	DEFAULT,
	NORMAL,
	RESERVED
}
