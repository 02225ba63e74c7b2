/*
 * Carries only a name, fixed when the entry is built.
 */
package app.extraction;

/**
 * A named entry of an extraction.
 */
public class ExtractionEntry {
    public final String name;

    public ExtractionEntry(String name) {
        this.name = name;
    }
}
