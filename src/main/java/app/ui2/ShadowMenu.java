/*
 * Marker type joining Weighted, Flagged and Tracked, adding no members of its own.
 */
package app.ui2;

public interface ShadowMenu extends app.model8.Weighted, app.model8.Flagged, app.model8.Tracked {}
