package app.model8;

/**
 * Stand-alone contract, not a Node: an int extent and an int key.
 */
public interface Keyed {
    int extent();
    int getKey();
}
