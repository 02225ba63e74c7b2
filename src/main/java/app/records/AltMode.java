package app.records;

/**
 * Type path step: deeper in a nested type.
 */
public final class AltMode {
    public static final AltMode INSTANCE = new AltMode();

    private AltMode() {
    }
}
