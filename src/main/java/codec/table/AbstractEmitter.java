/*
 * Offers static helpers only; charBuilder returns a new builder that holds just the given
 * character.
 */
package codec.table;

/**
 * String-building helper: a builder that starts with one character.
 */
public final class AbstractEmitter {
    private AbstractEmitter() {
    }

    public static StringBuilder charBuilder(char first) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder;
    }
}
