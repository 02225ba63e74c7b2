/*
 * Four input kinds; UNKNOWN is declared first and so has ordinal zero.
 */
package app.config;

/**
 * What an input file holds: the analysis type. UNKNOWN lets the file's extension decide.
 */
public enum Status {
	UNKNOWN,
	BYTECODE,
	JAVA,
	KOTLIN
}
