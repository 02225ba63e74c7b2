/*
 * Carries only its context and forwards it to forwardDetach.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class EndInsn extends Insn {

	public EndInsn(IndexContext context) {
		super(context);
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardDetach(context);
	}
}
