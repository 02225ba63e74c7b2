/*
 * Builds an instruction list from an already filled indexed list and, on construction, fills each
 * frame's position fields by looking up its offset keys, leaving -1 where a key is absent.
 */
package app.bytecode;

import app.sets.IndexedList;

public class FrameInsnList extends InsnList
{

	public FrameInsnList(IndexedList<Insn, Integer> list, FrameList frames)
	{
		super(list);
		frameList = frames;
		for (StackFrame frame : frames.frames)
		{
			frame.startIndex = indexOf(frame.start);
			frame.endIndex = indexOf(frame.end);
			frame.handlerIndex = indexOf(frame.localCount);
		}
	}

}
