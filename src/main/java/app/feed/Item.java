/*
 * Declares a loadable, sortable item with a name, path and key plus redeclared equality and
 * hashing.
 */
package app.feed;

public interface Item extends Loadable, Comparable<Item>
{
	@Override
	int compareTo(Item i);
	String getName();
	String getPath();
	String getKey();
	@Override
	boolean equals(Object i);
	@Override
	int hashCode();
}
