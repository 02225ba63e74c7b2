/*
 * Marker type joining Sized and Ranked, adding no members of its own.
 */
package app.ui2;

public interface SortableMenu extends app.model8.Sized, app.model8.Ranked {}
