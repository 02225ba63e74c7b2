/*
 * Indexes a FreezableList from the end, so i = 1 gives the last element and i = size gives the
 * first.
 */
package app.node;

import app.classpath.FreezableList;

public final class ListUtil
{
	public static Object getFromEnd(FreezableList freezableList, int i)
	{
		return freezableList.get(freezableList.size() - i);
	}
}
