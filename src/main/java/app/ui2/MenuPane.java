/*
 * Marker type extending Measured alone, adding no members of its own.
 */
package app.ui2;

public interface MenuPane extends app.model8.Measured {}
