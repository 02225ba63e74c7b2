/*
 * Marker type joining Scored and Counted, adding no members of its own.
 */
package app.ui2;

public interface ExpandableMenu extends app.model8.Scored, app.model8.Counted {}
