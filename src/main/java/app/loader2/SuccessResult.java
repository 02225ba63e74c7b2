/*
 * Wraps the non-null text returned by a successful import or export, checking it before
 * assignment; FileLoadTask posts it as the final result.
 */
package app.loader2;

import app.rewrite.NodeRewriter;

public final class SuccessResult implements LoadResult {

    private static short[] encoded = {892, 887, 864, 887, 853, 889, 882, 883};

    public final String message;

    /**
     * A null argument is rejected by checkNotNullMessage before the field is assigned.
     */
    public SuccessResult(String str) {
        NodeRewriter.checkNotNullMessage(str, decode(0, 8, 790));
        this.message = str;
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
