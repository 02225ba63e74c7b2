/*
 * Three kinds with read and write tests; the named aliases are the same constants, not new ones.
 */
package analysis;

/**
 * How an expression uses an assignable place: reads it, writes it, or both (a compound
 * assignment). LITERAL and TYPE are reads made by constants and type references.
 */
public enum RefKind {
	STRONG,
	SHARED,
	BOTH;

	/**
	 * READ, LITERAL and TYPE are all STRONG, so == cannot tell them apart.
	 */
	public static final RefKind READ = STRONG;
	public static final RefKind WRITE = SHARED;
	public static final RefKind LITERAL = STRONG;
	public static final RefKind TYPE = STRONG;

	/**
	 * BOTH counts as a read and also as a write.
	 */
	public boolean isRead() {
		return this != SHARED;
	}

	public boolean isWrite() {
		return this != STRONG;
	}
}
