/*
 * Base for ordered instruction lists keyed by integer offset, where each entry is reached either
 * by list position or by key. indexOf maps an absolute key to a position, and indexOfRelative maps
 * a key relative to the instruction at position base, which is what branch and switch resolve
 * methods call. dump prints one line per instruction as key, separator and instruction text.
 */
package app.bytecode;

import app.remap.ClassRegistry;
import app.sets.IndexedList;
import app.sets.JavaSourceUtils;

public abstract class InsnList
{
	public final IndexedList<Insn, Integer> insns;
	/**
	 * Position, not key, of the instruction that relative offsets are measured from; it must be a
	 * valid position when indexOfRelative is called.
	 */
	public int base = 0;
	public FrameList frameList = FrameList.EMPTY;

	public InsnList()
	{
		this(new IndexedList<>());
	}

	public int lookupValue(int key)
	{
		return insns.keys.get(key).intValue();
	}

	public InsnList(IndexedList<Insn, Integer> list)
	{
		insns = list;
	}

	public void put(Insn insn, int position)
	{
		insns.addWithKey(insn, position);
	}

	public InsnList copy()
	{
		return null;
	}

	public Insn get(int index)
	{
		return insns.get(index);
	}

	public Object clone()
	{
		return copy();
	}

	public Insn last()
	{
		return insns.getLast();
	}

	/**
	 * Returns -1 rather than throwing when no instruction has this key, so callers must check for
	 * it.
	 */
	public int indexOf(int key)
	{
		Integer k = Integer.valueOf(key);
		if (insns.containsKey(k))
		{
			return insns.indexOfKey(k);
		}
		return -1;
	}

	/**
	 * The offset is added to the key at position base; for example, a base instruction keyed 10
	 * and an offset of 5 looks up key 15.
	 */
	public int indexOfRelative(int key)
	{
		Integer k = Integer.valueOf(insns.keyAt(base).intValue() + key);
		if (insns.containsKey(k))
		{
			return insns.indexOfKey(k);
		}
		return -1;
	}

	public boolean isEmpty()
	{
		return insns.isEmpty();
	}

	public int size()
	{
		return insns.size();
	}

	/**
	 * Does nothing on an empty list instead of removing at position -1.
	 */
	public void removeLast()
	{
		if (!insns.isEmpty())
		{
			insns.remove(insns.size() - 1);
		}
	}

	private static short[] encodedChars = {3710, 3684};

	private static String decode(int start, int end, int key)
	{
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++)
		{
			buf[i] = (char) ((int) encodedChars[start + i] ^ key);
		}
		return new String(buf);
	}

	public String dump(int indent)
	{
		String ln = ClassRegistry.lineSeparator();
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < insns.size(); i++)
		{
			str.append(JavaSourceUtils.indent(indent));
			// Each line shows the stored key first, so gaps between keys show where instructions
			// take more than one unit.
			str.append(insns.keyAt(i).intValue()).append(decode(0, 2, 3652)).append(insns.get(i).toString()).append(ln);
		}
		return str.toString();
	}

	public String toString()
	{
		return dump(0);
	}
}
