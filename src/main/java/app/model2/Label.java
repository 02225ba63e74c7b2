/*
 * Immutable wrapper around a single string, which toString returns unchanged.
 */
package app.model2;

public class Label {
    public final String text;

    public Label(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
