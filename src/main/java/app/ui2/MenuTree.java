/*
 * Marker type joining Measured and Tracked, adding no members of its own.
 */
package app.ui2;

public interface MenuTree extends app.model8.Measured, app.model8.Tracked {}
