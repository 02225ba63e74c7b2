/*
 * Marker type joining Measured and Entity, adding no members of its own.
 */
package app.ui2;

public interface MenuRoot extends app.model8.Measured, app.model8.Entity {}
