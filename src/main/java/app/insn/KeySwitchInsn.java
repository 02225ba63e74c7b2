/*
 * Adds a key array to the count and labels from SwitchInsn, and forwards all of them with the
 * context to forwardIndexed.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Identifier;
import data.index.IndexContext;

public class KeySwitchInsn extends SwitchInsn {

	public final int[] keys;

	public KeySwitchInsn(IndexContext context, int count, int[] keys, Identifier[] labels) {
		super(context, count, labels);
		this.keys = keys;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardIndexed(context, count, keys, labels);
	}
}
