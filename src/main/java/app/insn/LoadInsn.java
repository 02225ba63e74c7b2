package app.insn;

import app.location.TaggedNode;
import app.model2.Descriptor;
import app.model2.JoinedText;
import data.index.IndexContext;

/**
 * Its target comes from field.meta, so field must be non-null whenever target() is called.
 */
public class LoadInsn extends ArrayInsn {

	public final Descriptor field;

	@Override
	public JoinedText target() {
		return field.meta;
	}

	public LoadInsn(IndexContext context, int[] operands, Descriptor field) {
		super(context, operands);
		this.field = field;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardArrayEntry(context, operands, field);
	}
}
