/*
 * Holds one string constant; the private constructor prevents instances.
 */
package text;

/**
 * The text written where a name is absent.
 */
public final class NullMarker {
    public static final String INSTANCE = "null";

    private NullMarker() {
    }
}
