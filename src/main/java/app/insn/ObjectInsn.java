/*
 * Pairs an index with an arbitrary constant and forwards both with the context to forwardObject.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class ObjectInsn extends Insn {

	public final int index;
	public final Object constant;

	public ObjectInsn(IndexContext context, int index, Object constant) {
		super(context);
		this.index = index;
		this.constant = constant;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardObject(context, index, constant);
	}
}
