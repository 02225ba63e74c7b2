/*
 * Marker type joining Scored and Item, adding no members of its own.
 */
package app.ui2;

public interface DividedMenu extends app.model8.Scored, app.model8.Item {}
