/*
 * Marker type joining Weighted and Stamped, adding no members of its own.
 */
package app.ui2;

public interface ToolbarMenu extends app.model8.Weighted, app.model8.Stamped {}
