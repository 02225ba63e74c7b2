/*
 * Holds an index and a start and end value, all forwarded with the context to forwardQuad.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class IndexedIntInsn extends Insn {

	public final int index;
	public final int start;
	public final int end;

	public IndexedIntInsn(IndexContext context, int index, int start, int end) {
		super(context);
		this.index = index;
		this.start = start;
		this.end = end;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardQuad(context, index, start, end);
	}
}
