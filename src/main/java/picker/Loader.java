/*
 * Receives the array of paths the picker hands over when its select button is pressed.
 */
package picker;

/**
 * Receives the paths chosen in the file picker.
 */
public interface Loader {
    void load(String[] paths);
}
