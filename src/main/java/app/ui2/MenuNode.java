/*
 * Marker type extending Weighted alone, adding no members of its own.
 */
package app.ui2;

public interface MenuNode extends app.model8.Weighted {}
