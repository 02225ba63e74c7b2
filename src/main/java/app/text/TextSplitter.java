/*
 * Gathers plain text helpers: line splitting, trimming, index search with optional case folding,
 * and delimiter splitting. splitRanges checks its limit first, then returns a MatchSequence built
 * from a supplier of iterators; each iterator keeps its own position and piece count and finds the
 * next delimiter with indexOf. Ranges are inclusive at both ends, which is why substring adds one
 * to last.
 */
package app.text;

import app.codec8.IntRange;
import seq.MatchSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Splitting and searching text: lines, trimming, index of a string or character, the ranges
 * between delimiters.
 */
public final class TextSplitter {
    private TextSplitter() {}

    /** The lines of a text, split at \r\n, \n or \r. */
    public static List<String> lines(CharSequence text) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                lines.add(text.subSequence(start, i).toString());
                // \r\n counts as one break: i skips the \n, so no empty line appears between the
                // two.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                start = i + 1;
            }
            i++;
        }
        // The text after the last break is always added, so "a\n" gives "a" and "", and an empty
        // text gives one empty line.
        lines.add(text.subSequence(start, text.length()).toString());
        return lines;
    }

    /** The text without whitespace at either end. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    public static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        String source = text.toString();
        // Case-sensitive search goes to String.indexOf; a negative start is treated as 0.
        if (!ignoreCase) return source.indexOf(other, Math.max(0, startIndex));
        // Stops once fewer characters remain than other has; an empty other matches at the start
        // index.
        for (int i = Math.max(0, startIndex); i + other.length() <= source.length(); i++) {
            if (source.regionMatches(true, i, other, 0, other.length())) return i;
        }
        return -1;
    }

    public static int indexOf(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) {
        for (int i = Math.max(0, startIndex); i < text.length(); i++) {
            char at = text.charAt(i);
            // With ignoreCase, both characters are lower-cased before comparing.
            if (at == c || (ignoreCase && Character.toLowerCase(at) == Character.toLowerCase(c))) return i;
        }
        return -1;
    }

    public static void checkLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
    }

    public static String substring(CharSequence text, IntRange range) {
        // last is inclusive, so one is added for subSequence's exclusive end.
        return text.subSequence(range.first, range.last + 1).toString();
    }

    /**
     * The ranges of text between occurrences of any delimiter, from startIndex; at most limit
     * pieces when limit is above 0 (the last holds the rest).
     */
    public static MatchSequence splitRanges(CharSequence text, String[] delimiters, int startIndex, boolean ignoreCase,
            int limit, int mask) {
        checkLimit(limit);
        return new MatchSequence(() -> new Iterator<IntRange>() {
            int start = startIndex;
            int count = 0;
            boolean done;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public IntRange next() {
                if (done) throw new NoSuchElementException();
                int found = -1;
                int length = 0;
                // When limit is positive, no delimiter is searched once count + 1 reaches limit,
                // so that piece runs to the end: limit 2 on "a,b,c" with "," gives 0..0 and 2..4.
                if (limit <= 0 || count + 1 < limit) {
                    for (String delimiter : delimiters) {
                        // Empty delimiters are skipped, since they would match at every index.
                        if (delimiter.isEmpty()) continue;
                        int at = indexOf(text, delimiter, start, ignoreCase);
                        // The earliest delimiter wins; on a tie the one listed first is kept.
                        if (at >= 0 && (found < 0 || at < found)) {
                            found = at;
                            length = delimiter.length();
                        }
                    }
                }
                count++;
                IntRange range;
                if (found < 0) {
                    // The final piece runs to the end; when start equals the length it is empty,
                    // so "a," gives 0..0 and then 2..1.
                    range = new IntRange(start, text.length() - 1);
                    done = true;
                } else {
                    // The piece stops before the delimiter, and the next search starts just past
                    // it.
                    range = new IntRange(start, found - 1);
                    start = found + length;
                }
                return range;
            }
        });
    }
}
