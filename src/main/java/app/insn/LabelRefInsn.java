/*
 * Holds an index, a depth and a label, and forwards them with the context to forwardRange.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Identifier;
import data.index.IndexContext;

public class LabelRefInsn extends Insn {

	public final int index;
	public final int depth;
	public final Identifier label;

	public LabelRefInsn(IndexContext context, int index, int depth, Identifier label) {
		super(context);
		this.index = index;
		this.depth = depth;
		this.label = label;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardRange(context, index, depth, label);
	}
}
