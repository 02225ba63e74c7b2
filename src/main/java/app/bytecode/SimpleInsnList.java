/*
 * Concrete instruction list whose copy and clone build a new list over a clone of the indexed list
 * and carry over base.
 */
package app.bytecode;

import app.sets.IndexedList;

public class SimpleInsnList extends InsnList
{
	/**
	 * Starts from the empty indexed list made by the InsnList no-argument constructor.
	 */
	public SimpleInsnList()
	{
	}

	public SimpleInsnList(IndexedList<Insn, Integer> array)
	{
		super(array);
	}

	public InsnList copy()
	{
		InsnList list = new SimpleInsnList(insns.clone());
		list.base = base;
		return list;
	}

	public Object clone()
	{
		InsnList list = new SimpleInsnList(insns.clone());
		list.base = base;
		return list;
	}
}
