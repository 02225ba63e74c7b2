/*
 * Adds a default target to the count and labels from SwitchInsn, and forwards them with the
 * context to forwardBuffers.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Identifier;
import data.index.IndexContext;

public class LookupSwitchInsn extends SwitchInsn {

	public final int defaultTarget;

	public LookupSwitchInsn(IndexContext context, int count,
							int defaultTarget, Identifier[] labels) {
		super(context, count, labels);
		this.defaultTarget = defaultTarget;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardBuffers(context, count, defaultTarget, labels);
	}
}
