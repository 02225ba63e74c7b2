package app.model8;

/**
 * A Labeled node with width, depth, offset, quality and units values.
 */
public interface Sized extends Labeled {
    int width();
    int depth();
    int offset();
    int quality();
    int units();
}
