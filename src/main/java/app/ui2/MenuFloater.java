/*
 * Marker type joining Weighted and Indexed, adding no members of its own.
 */
package app.ui2;

public interface MenuFloater extends app.model8.Weighted, app.model8.Indexed {}
