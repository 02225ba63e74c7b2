/*
 * Marker type joining Weighted, Stamped and Flagged, adding no members of its own.
 */
package app.ui2;

public interface MenuPanel extends app.model8.Weighted, app.model8.Stamped, app.model8.Flagged {}
