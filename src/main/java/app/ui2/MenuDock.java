/*
 * Marker type joining Measured and Indexed, adding no members of its own.
 */
package app.ui2;

public interface MenuDock extends app.model8.Measured, app.model8.Indexed {}
