/*
 * Holds three Pattern2 rules built once in the static initializer from strings in one shared
 * table, plus unquote for trimming one character from each end of matched text. The third rule is
 * built with DOT_MATCHES_ALL, so its dot also matches line breaks; the first two use default
 * options.
 */
package app.checklist;

import app.rewrite.NodeRewriter;
import app.text.Pattern2;

public final class ParserPatterns {
    public static final Pattern2 firstRule;
    public static final Pattern2 secondRule;
    public static final Pattern2 optionRule;

    // Drops the first and last character when the string has at least two.
    public static final String unquote(String str) {
        String substring;
        // Strings of length 0 or 1 come back unchanged. The ends are not checked to be quotes, so
        // "ab" gives an empty string and "abc" gives "b".
        if (str.length() < 2) {
            return str;
        }
        substring = str.substring(1, str.length() - 1);
        NodeRewriter.checkNotNullParam(substring, decodeRange(91, 141, 8788));
        return substring;
    }

    /**
     * One table feeds every decodeRange call, each slice with its own key: entries 0 to 32 build
     * firstRule, 33 to 64 build secondRule, 65 to 90 build optionRule, and 91 to 140 build the
     * unquote check message.
     */
    private static short[] encodedStrings = {(short) 1920, (short) 1922, (short) 2032, (short) 1971,
            (short) 1979, (short) 1962, (short) 1974, (short) 1969, (short) 1978, (short) 2046, (short) 2038,
            (short) 2017, (short) 2020, (short) 2038, (short) 2017, (short) 2020, (short) 1925, (short) 1983,
            (short) 2035, (short) 1956, (short) 1922, (short) 2035, (short) 1923, (short) 2036, (short) 2039,
            (short) 2046, (short) 2039, (short) 2036, (short) 2038, (short) 2032, (short) 2036, (short) 2039,
            (short) 2042, (short) 3056, (short) 3058, (short) 2944, (short) 3016, (short) 3015, (short) 3019,
            (short) 3010, (short) 3018, (short) 2958, (short) 2950, (short) 2961, (short) 2964, (short) 2950,
            (short) 2961, (short) 2964, (short) 3061, (short) 3023, (short) 2947, (short) 3028, (short) 3058,
            (short) 2947, (short) 3059, (short) 2948, (short) 2951, (short) 2958, (short) 2951, (short) 2948,
            (short) 2950, (short) 2944, (short) 2948, (short) 2951, (short) 2954, (short) 10360, (short) 10248,
            (short) 10252, (short) 10265, (short) 10254, (short) 10254, (short) 10346, (short) 10248, (short) 10252,
            (short) 10265, (short) 10269, (short) 10255, (short) 10362, (short) 10325, (short) 10252, (short) 10251,
            (short) 10264, (short) 10362, (short) 10325, (short) 10252, (short) 10254, (short) 10248, (short) 10252,
            (short) 10255, (short) 10255, (short) 10242, (short) 8828, (short) 8736, (short) 8764, (short) 8765,
            (short) 8743, (short) 8820, (short) 8757, (short) 8743, (short) 8820, (short) 8766, (short) 8757,
            (short) 8738, (short) 8757, (short) 8826, (short) 8760, (short) 8757, (short) 8762, (short) 8755,
            (short) 8826, (short) 8711, (short) 8736, (short) 8742, (short) 8765, (short) 8762, (short) 626,
            (short) 8765, (short) 8762, (short) 8755, (short) 8828, (short) 8743, (short) 8736, (short) 8757,
            (short) 8742, (short) 8736, (short) 8733, (short) 8762, (short) 8752, (short) 8753, (short) 8748,
            (short) 8824, (short) 8820, (short) 8753, (short) 8762, (short) 8752, (short) 8733, (short) 8762,
            (short) 8752, (short) 8753, (short) 8748, (short) 8829};

    static {
        // The fields are final and assigned here, so if a Pattern2 constructor throws, class
        // initialization fails and every later use of the class fails with it.
        String decodeRange = ParserPatterns.decodeRange(0, 33, 2014);
        firstRule = new Pattern2(decodeRange);
        secondRule = new Pattern2(decodeRange(33, 65, 2990));
        Pattern2.Option regexOption = Pattern2.Option.DOT_MATCHES_ALL;
        optionRule = new Pattern2(decodeRange(65, 91, 10278), regexOption);
    }

    /**
     * start is inclusive and end exclusive, matching the slices listed above the table.
     */
    private static String decodeRange(int start, int end, int xor) {
        char[] buf = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encodedStrings[start + i] ^ xor);
        }
        return new String(buf);
    }
}
