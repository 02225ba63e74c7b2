/*
 * Marker type joining Sized and Item, adding no members of its own.
 */
package app.ui2;

public interface IconMenu extends app.model8.Sized, app.model8.Item {}
