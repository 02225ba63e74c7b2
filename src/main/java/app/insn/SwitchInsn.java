/*
 * Shared base for switch instructions, holding a count and an array of labels for subclasses to
 * forward.
 */
package app.insn;

import app.model2.Identifier;
import data.index.IndexContext;

public abstract class SwitchInsn extends Insn {

	public final int count;
	public final Identifier[] labels;

	public SwitchInsn(IndexContext context, int count, Identifier[] labels) {
		super(context);
		this.count = count;
		this.labels = labels;
	}
}
