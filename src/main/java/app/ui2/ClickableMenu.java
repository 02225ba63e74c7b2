/*
 * Marker type joining Scored and Entity, adding no members of its own.
 */
package app.ui2;

public interface ClickableMenu extends app.model8.Scored, app.model8.Entity {}
