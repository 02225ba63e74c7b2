/*
 * Marker type extending Container alone, adding no members of its own.
 */
package app.ui2;

public interface TitledMenu extends app.model8.Container {}
