package app.router;

/**
 * A marker placed between items; it carries nothing but its identity.
 */
public final class Marker {
}
