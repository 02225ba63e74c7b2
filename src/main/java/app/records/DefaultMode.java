package app.records;

/**
 * Type path step: deeper in an array type.
 */
public final class DefaultMode {
    public static final DefaultMode INSTANCE = new DefaultMode();

    private DefaultMode() {
    }
}
