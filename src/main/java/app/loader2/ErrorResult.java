/*
 * Holds the title and message of a failed load as two non-null strings, checked in the constructor
 * before assignment; FileLoadTask builds it for parse, extraction and missing-output failures.
 */
package app.loader2;

import app.rewrite.NodeRewriter;

public final class ErrorResult implements LoadResult {

    private static short[] encoded = {3088, 3085, 3088, 3080, 3073, 6043, 6035, 6021, 6021, 6039, 6033, 6035};

    public final String title;
    public final String message;

    /**
     * Both arguments go through NodeRewriter.checkNotNullMessage first, so a null rejects
     * construction before any field is set.
     */
    public ErrorResult(String title, String message) {
        NodeRewriter.checkNotNullMessage(title, decode(0, 5, 3172));
        NodeRewriter.checkNotNullMessage(message, decode(5, 12, 6134));
        this.title = title;
        this.message = message;
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int from, int to, int mask) {
        char[] cs = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            cs[i] = (char) (encoded[from + i] ^ mask);
        }
        return new String(cs);
    }

}
