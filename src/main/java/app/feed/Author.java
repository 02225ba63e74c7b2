/*
 * Declares a loadable, sortable author with a label, tag list, and redeclared equality and
 * hashing.
 */
package app.feed;

import java.util.List;

public interface Author extends Loadable, Comparable<Author>
{
	@Override
	boolean equals(Object o);
	String getLabel();
	List<? extends CharSequence> getTags();
	
	@Override
	int hashCode();
	@Override
	int compareTo(Author a);
}
