/*
 * Declares a loadable feed exposing its title, author, item elements, URL and source.
 */
package app.feed;

import java.util.List;

import app.content.Element;

public interface Feed extends Loadable
{
	String getTitle();
	Author getAuthor();
	List<? extends Element> getItems();
	String getUrl();
	Source getSource();
}
