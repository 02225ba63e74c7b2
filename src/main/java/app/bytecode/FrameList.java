/*
 * Holds a list of stack frames; EMPTY is one shared instance over an immutable empty list, used as
 * the default before real frames are attached.
 */
package app.bytecode;

import java.util.Collections;
import java.util.List;

public class FrameList
{
	/**
	 * The list is stored as given, not copied, so changes made by the caller show through.
	 */
	public final List<StackFrame> frames;
	public static final FrameList EMPTY = new FrameList(Collections.emptyList());

	public FrameList(List<StackFrame> list)
	{
		frames = list;
	}
}
