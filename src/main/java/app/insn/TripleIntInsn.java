/*
 * Has the same shape as IndexedIntInsn, with an index, start and end, but forwards them to
 * forwardTriple.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class TripleIntInsn extends Insn {

	public final int index;
	public final int start;
	public final int end;

	public TripleIntInsn(IndexContext context, int index, int start, int end) {
		super(context);
		this.index = index;
		this.start = start;
		this.end = end;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardTriple(context, index, start, end);
	}
}
