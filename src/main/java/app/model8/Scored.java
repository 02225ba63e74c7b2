package app.model8;

/**
 * A Labeled node that adds an int kind.
 */
public interface Scored extends Labeled {
    int kind();
}
