package store;

/**
 * One command of structured decompiler output that a caching writer hands to its callback.
 */
public interface Entry {
}
