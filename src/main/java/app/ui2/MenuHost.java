/*
 * Marker type joining Sized and Entity, adding no members of its own.
 */
package app.ui2;

public interface MenuHost extends app.model8.Sized, app.model8.Entity {}
