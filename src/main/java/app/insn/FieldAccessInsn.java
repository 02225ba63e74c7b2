/*
 * Adds a field descriptor and an explicit target to the operand array, and forwards all of them to
 * forwardArrayEntryGroup.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Descriptor;
import app.model2.JoinedText;
import data.index.IndexContext;

public class FieldAccessInsn extends ArrayInsn {

	public final Descriptor field;
	public final JoinedText target;

	public FieldAccessInsn(IndexContext context, int[] operands, Descriptor field, JoinedText target) {
		super(context, operands);
		this.field = field;
		this.target = target;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardArrayEntryGroup(context, operands, field, target);
	}

	@Override
	public JoinedText target() {
		return target;
	}
}
