/*
 * Pairs an index with an arbitrary constant and forwards both with the context to
 * forwardIndexedObject.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class ConstInsn extends Insn {

	public final int index;
	public final Object constant;

	public ConstInsn(IndexContext context, int index, Object constant) {
		super(context);
		this.index = index;
		this.constant = constant;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardIndexedObject(context, index, constant);
	}
}
