/*
 * Holds an index and one int argument, and forwards both with the context to forwardPair.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class PairIntInsn extends Insn {

	public final int index;
	public final int arg;

	public PairIntInsn(IndexContext context, int index, int arg) {
		super(context);
		this.index = index;
		this.arg = arg;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardPair(context, index, arg);
	}
}
