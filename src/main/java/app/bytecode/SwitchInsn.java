/*
 * Switch instruction that resolve turns into a default target plus parallel keys and targets
 * arrays of list positions. Operand 0 is always the default offset; the remaining layout depends
 * on whether the opcode is tableswitch or lookupswitch.
 */
package app.bytecode;

public class SwitchInsn extends Insn
{
	public int[] targets;
	public int[] keys;
	public int defaultTarget;

	public SwitchInsn(int opcode, int index, boolean wide, int argType, int[] operands)
	{
		super(opcode, index, wide, argType, operands);
	}

	public Object clone()
	{
		return copy();
	}

	public void resolve(InsnList list)
	{
		defaultTarget = list.indexOfRelative(operands[0]);
		int keyOffset;
		// tableswitch has two header operands after the default, so targets start at operand 3;
		// lookupswitch has one, so pairs start at operand 2.
		if (opcode == 170)
		{
			keyOffset = 3;
		}
		else
		{
			keyOffset = 2;
		}
		int pairCount = operands.length - keyOffset;
		int startKey;
		if (opcode == 171)
		{
			// For lookupswitch operands [d, n, 4, t0, 9, t1], length 6 gives (6 - 2) / 2 = 2 pairs
			// with keys 4 and 9.
			pairCount /= 2;
			startKey = 0;
		}
		else
		{
			// For tableswitch operands [d, 5, 6, t0, t1], pairCount is 2 and the keys are 5 and 6.
			startKey = operands[1];
		}
		targets = new int[pairCount];
		keys = new int[pairCount];
		// lookupswitch operands alternate key and target; otherwise keys count up from startKey
		int offset = 0;
		for (int i = 0; i < pairCount; i++)
		{
			if (opcode == 171)
			{
				keys[i] = operands[keyOffset + offset];
				offset++;
			}
			else
			{
				keys[i] = startKey + offset;
			}
			targets[i] = list.indexOfRelative(operands[keyOffset + offset]);
			offset++;
		}
	}

	public SwitchInsn copy()
	{
		// resolve must have run first, since the arrays are cloned and are null until then.
		SwitchInsn swInsn = (SwitchInsn) super.copy();
		swInsn.defaultTarget = defaultTarget;
		swInsn.targets = ((int[]) targets.clone());
		swInsn.keys = ((int[]) keys.clone());
		return swInsn;
	}
}
