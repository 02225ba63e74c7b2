package app.records;

/**
 * Type path step: on the type argument at index of a parameterized type.
 */
public final class ExtractionFlags {
    public final short index;

    public ExtractionFlags(short index) {
        this.index = index;
    }
}
