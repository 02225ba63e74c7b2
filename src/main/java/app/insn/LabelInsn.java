/*
 * Has no context, since it passes null to the superclass. accept hands only the mutable label to
 * replaceWith.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Identifier;

public class LabelInsn extends Insn {

	public Identifier label;

	public LabelInsn(Identifier label) {
		super(null);
		this.label = label;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.replaceWith(label);
	}
}
