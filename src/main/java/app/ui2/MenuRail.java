/*
 * Marker type joining Measured and Timed, adding no members of its own.
 */
package app.ui2;

public interface MenuRail extends app.model8.Measured, app.model8.Timed {}
