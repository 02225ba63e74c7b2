/*
 * Removes the last count tokens from each consumed marker's token list, in place.
 */
package app.optimize;

import java.util.List;
import java.util.function.Consumer;

import app.router.Marker;
import app.router.Token;

public final class TrailingTruncator implements Consumer {
    public final int count;

    public final void accept(Object obj) {
        int count = this.count;
        Marker marker = (Marker)obj;
        List<Token> tokens = marker.tokens;
        int size = tokens.size();
        // Clearing the subList shrinks the backing list: with 5 tokens and count 2, the tokens at
        // indices 3 and 4 go. Count 0 changes nothing, and a count above the size throws
        // IndexOutOfBoundsException.
        tokens.subList(size - count, size).clear();
    }

    public TrailingTruncator(int trim) {
        this.count = trim;
    }
}
