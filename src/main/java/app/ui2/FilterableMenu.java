/*
 * Marker type joining Scored and Ranked, adding no members of its own.
 */
package app.ui2;

public interface FilterableMenu extends app.model8.Scored, app.model8.Ranked {}
