/*
 * Three uses of an expression, with aliases that are the same constants, so READ == VALUE holds.
 */
package app.access;

/**
 * How a rewritten expression is used where it stands: read (DEFAULT), written (MEMBER) or both
 * read and written, as the target of a compound assignment (TYPE). The other names are the same
 * three uses as the callers spell them.
 */
public enum AccessMode {
	DEFAULT,
	MEMBER,
	TYPE;

	public static final AccessMode VALUE = DEFAULT;
	public static final AccessMode CLASS = DEFAULT;
	public static final AccessMode READ = DEFAULT;
	public static final AccessMode KEY = MEMBER;
	public static final AccessMode WRITE = MEMBER;

	/**
	 * True for DEFAULT and TYPE.
	 */
	public boolean isRead() {
		return this != MEMBER;
	}

	/**
	 * True for MEMBER and TYPE, so TYPE is the only mode that is both read and written.
	 */
	public boolean isWrite() {
		return this != DEFAULT;
	}
}
