/*
 * Declares a loadable character sequence that compares to other sequences and exposes its text.
 */
package app.feed;

public interface Labeled extends Loadable, CharSequence , Comparable<CharSequence>
{
	String getText();
}
