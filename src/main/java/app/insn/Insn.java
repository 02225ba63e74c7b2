package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

/**
 * Represents a single instruction, dispatched to a visitor through {@link #accept}.
 */
public abstract class Insn {

	/**
	 * Not set by the constructor, so it stays 0 until assigned.
	 */
	public int offset;

	public final IndexContext context;

	public Insn(IndexContext context) {
		this.context = context;
	}

	public abstract void accept(TaggedNode visitor);
}
