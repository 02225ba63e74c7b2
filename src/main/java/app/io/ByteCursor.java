/*
 * Adds a movable position to ByteReader. Reads stay relative to that position, and only skip
 * advances it.
 */
package app.io;

/**
 * A reader whose start moves: reads are relative to its current position, and skip moves the
 * position on by the length of what was read.
 */
public interface ByteCursor extends ByteReader {
	void skip(long count);

	/** How far the cursor has moved from where it started. */
	long getPosition();
}
