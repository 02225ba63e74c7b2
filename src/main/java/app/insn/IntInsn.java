/*
 * Holds a single index and forwards it with the context to forwardIndex.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class IntInsn extends Insn {

	public final int index;

	public IntInsn(IndexContext context, int index) {
		super(context);
		this.index = index;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardIndex(context, index);
	}
}
