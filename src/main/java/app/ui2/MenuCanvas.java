/*
 * Marker type extending Measured alone, adding no members of its own.
 */
package app.ui2;

public interface MenuCanvas extends app.model8.Measured {}
