/*
 * Marker type extending Node alone, adding no members of its own.
 */
package app.ui2;

public interface MenuBase extends app.model8.Node {}
