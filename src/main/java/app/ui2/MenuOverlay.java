/*
 * Marker type joining Weighted and Tracked, adding no members of its own.
 */
package app.ui2;

public interface MenuOverlay extends app.model8.Weighted, app.model8.Tracked {}
