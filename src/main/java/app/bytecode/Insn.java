/*
 * Models one bytecode instruction as an opcode, operands, a wide flag and an argument type, with a
 * factory that picks a branch, switch or plain subclass from the opcode. Subclasses override
 * resolve to turn their offset operands into positions in an InsnList, and copy goes back through
 * the factory so the subclass type survives.
 */
package app.bytecode;

import app.sets.JavaSourceUtils;

public class Insn
{
	public final int opcode;
	public final int[] operands;
	public final boolean wide;
	public final int argument;
	public final int index;

	public Insn(int op, int pos, boolean wide, int argType, int[] operands)
	{
		opcode = op;
		index = pos;
		this.wide = wide;
		argument = argType;
		this.operands = operands;
	}

	public static Insn create(int opcode, boolean wide, int index, int argType, int[] operands)
	{
		// These are the JVM conditional branch, goto and jsr opcodes, wide forms included; 170 and
		// 171 are tableswitch and lookupswitch, which carry several targets and need their own
		// resolve.
		if (opcode >= 153 && opcode <= 166 || opcode == 198 || opcode == 199 || opcode == 168 || opcode == 201 || opcode == 167 || opcode == 200)
		{
			return new JumpInsn(opcode, index, wide, argType, operands);
		}
		if (opcode == 170 || opcode == 171)
		{
			return new SwitchInsn(opcode, index, wide, argType, operands);
		}
		return new Insn(opcode, index, wide, argType, operands);
	}

	/**
	 * Compares opcode, wide flag and operand count only, not operand values; a null on either side
	 * gives false, and the same object is always equivalent to itself.
	 */
	public static boolean equivalent(Insn first, Insn second)
	{
		return first != null && second != null && (first == second || first.opcode == second.opcode && first.wide == second.wide && first.operandCount() == second.operandCount());
	}

	public Insn copy()
	{
		// Operands are cloned so a copy can be changed without touching the source array; null
		// stays null.
		int[] ops = operands == null ? null : operands.clone();
		return Insn.create(opcode, wide, index, argument, ops);
	}

	public Object clone()
	{
		return copy();
	}

	/**
	 * Plain instructions have no targets, so this is a no-op; branch and switch subclasses replace
	 * it.
	 */
	public void resolve(InsnList list)
	{
	}

	public int operandCount()
	{
		return operands == null ? 0 : operands.length;
	}

	private static short[] encodedChars = {18489, 18446, 18448, 18461, 18460, 18521, 21299, 20118, 20123, 17845};

	private static String decode(int start, int end, int key)
	{
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++)
		{
			buf[i] = (char) ((int) encodedChars[start + i] ^ key);
		}
		return new String(buf);
	}

	/**
	 * Prints an optional wide prefix, a separator, the opcode name from JavaSourceUtils.words,
	 * then each operand in hex.
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		if (wide)
		{
			str.append(decode(0, 6, 18553));
		}
		str.append(decode(6, 7, 21363));
		str.append(JavaSourceUtils.words[opcode]);
		for (int i = 0, l = operandCount(); i < l; i++)
		{
			int operand = operands[i];
			// Negative operands get a different separator and are printed by magnitude, so -16
			// shows as that separator followed by 10.
			if (operand < 0)
			{
				str.append(decode(7, 9, 20150));
				operand = -operand;
			}
			else
			{
				str.append(decode(9, 10, 17813));
			}
			str.append(Integer.toHexString(operand));
		}
		return str.toString();
	}
}
