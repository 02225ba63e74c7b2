/*
 * Marker type extending Bounded alone, adding no members of its own.
 */
package app.ui2;

public interface MenuSurface extends app.model8.Bounded {}
