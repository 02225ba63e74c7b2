/*
 * Declares a loadable, sortable source linked to a parent Loadable and reporting a length.
 */
package app.feed;

public interface Source extends Loadable, Comparable<Source>
{
	public Loadable getParent();
	
	@Override
	int compareTo(Source s);
	@Override
	boolean equals(Object o);
	@Override
	int hashCode();
	int getLength();
}
