/*
 * Branch instruction whose first operand is a relative offset, turned into a list position by
 * resolve.
 */
package app.bytecode;

public class JumpInsn extends Insn
{
	/**
	 * Stays 0 until resolve runs; afterwards it is the target position, or -1 if no instruction
	 * sits at that offset.
	 */
	public int label;

	public JumpInsn(int op, int index, boolean wide, int argType, int[] operands)
	{
		super(op, index, wide, argType, operands);
	}

	public Insn copy()
	{
		// The cast holds because Insn.copy goes through create, which returns a JumpInsn for
		// branch opcodes.
		JumpInsn insn = (JumpInsn) super.copy();
		insn.label = label;
		return insn;
	}

	public Object clone()
	{
		JumpInsn insn = (JumpInsn) super.copy();
		insn.label = label;
		return insn;
	}

	public void resolve(InsnList list)
	{
		label = list.indexOfRelative(operands[0]);
	}

}
