package app.model8;

/**
 * A Stamped node that adds an int flags value.
 */
public interface Tracked extends Stamped {
    int flags();
}
