/*
 * Declares a loadable, sortable summary exposing text, subtitle, note and keywords, with
 * redeclared equality and hashing.
 */
package app.feed;

import java.util.List;

public interface Summary extends Loadable, Comparable<Summary>
{
	int compareTo(Summary s);
	String getSummaryText();
	String getSubtitle();
	@Override
	boolean equals(Object e);
	String getNote();
	List<? extends CharSequence> getKeywords();
	@Override
	int hashCode();
}
