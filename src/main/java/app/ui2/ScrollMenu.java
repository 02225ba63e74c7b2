/*
 * Marker type joining Weighted and Entity, adding no members of its own.
 */
package app.ui2;

public interface ScrollMenu extends app.model8.Weighted, app.model8.Entity {}
