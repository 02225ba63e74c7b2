/*
 * Marker type extending Indexed alone, adding no members of its own.
 */
package app.ui2;

public interface MenuHolder extends app.model8.Indexed {}
