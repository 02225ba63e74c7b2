/*
 * Base for instructions that carry an operand array and expose a target text through target().
 */
package app.insn;

import app.model2.JoinedText;
import data.index.IndexContext;

public abstract class ArrayInsn extends Insn {

	public final int[] operands;

	public ArrayInsn(IndexContext context, int[] operands) {
		super(context);
		this.operands = operands;
	}

	public abstract JoinedText target();

}
