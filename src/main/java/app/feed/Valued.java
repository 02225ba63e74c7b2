/*
 * Declares a loadable, comparable character sequence that also exposes a label.
 */
package app.feed;

public interface Valued extends Loadable, CharSequence , Comparable<CharSequence>
{
	String label();
}
