/*
 * Holds mutable line, indent, counter and comment-block state that is shared by reference, so
 * writers given the same instance carry on from where the others stopped.
 */
package app.output;

/**
 * The line, indent and comment-block state of a writer that prints on its own (DelegatingWriter
 * mode 0). Writers that share one ValueNode continue the same text.
 */
public class ValueNode {
	/** Pending indentation at the start of the next text (AbstractWriter). */
	public boolean pending = true;
	/** A line is open: text has been printed since the last line break. */
	public boolean open;
	/** Lines broken so far (AbstractWriter). */
	public int depth;
	/** Write and line calls so far. */
	public int count;
	/** Indent level. */
	public int indent;
	/** Comment-block state: 3 none open, 1 inline, 2 on its own lines. */
	public int state = 3;
	/** A line break is deferred to the next text (TextEmitter). */
	public boolean pendingNewline;
	/** The next text starts a line. */
	public boolean lineStart = true;
	/** Lines finished (TextEmitter). */
	public int lines;
	/** Write calls (TextEmitter). */
	public int length;

	/**
	 * Starts with indentation pending, at a line start, with no comment block open (state 3) and
	 * all counts at zero.
	 */
	public ValueNode() {
	}
}
