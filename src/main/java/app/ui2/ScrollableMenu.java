/*
 * Marker type joining Sized and Counted, adding no members of its own.
 */
package app.ui2;

public interface ScrollableMenu extends app.model8.Sized, app.model8.Counted {}
