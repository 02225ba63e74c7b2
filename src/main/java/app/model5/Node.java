/*
 * Abstract base storing a node's title and zero-based line index; the Utils argument is ignored.
 */
package app.model5;

import app.collect2.Utils;

public abstract class Node 
{
	public final String title;
	public final int index;

	public Node(String title, int index, Utils ign0) 
	{
		this.title = title;
		this.index = index;
	}
}
