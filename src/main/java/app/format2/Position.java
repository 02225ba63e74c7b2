/*
 * Immutable pair of ints, ordered first by first and then by second, that prints through a format
 * pattern. Comparison treats null, or any position whose fields are both below 1, as smaller than
 * every position. Equality and hashing stay identity-based.
 */
package app.format2;

import java.io.Serializable;

public final class Position implements Comparable, Serializable {
    private static short[] encoded = {21436, 21464, 21501, 21498, 21489, 21428, 21425, 21488, 21432, 21428, 21463, 21499,
            21496, 21473, 21497, 21498, 21428, 21425, 21488, 21437};

    /**
     * Shared instance with both fields 0.
     */
    public static final Position ZERO = new Position();

    public final int first;
    public final int second;

    public Position() {
        this.first = 0;
        this.second = 0;
    }

    public Position(int a, int b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public int compareTo(Object obj) {
        Position other = (Position) obj;
        // For a null other this short-circuits without dereferencing, so lt ends false and the
        // result below is 1.
        boolean lt =
                other == null
                        || other.first < 1 && other.second < 1;
        // Ordinary lexicographic less-than applies only when other is non-null and not "empty":
        // (2,5) against (2,7) gives -1.
        lt = lt == false && (first < other.first
                || first == other.first && second < other.second);

        if (lt) {
            return -1;
        }

        // Null or a both-below-1 other forces 1, so even ZERO.compareTo(ZERO) returns 1. Otherwise
        // (3,0) against (2,9) gives 1, and equal fields give 0.
        boolean gte =
                other == null
                        || other.first < 1 && other.second < 1;
        gte = gte
                || first > other.first
                || first == other.first && second > other.second;
        return gte ? 1 : 0;
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public boolean equals(Object other) {
        // Identity equality: two Positions with equal fields are not equal even though compareTo
        // returns 0 for them.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public final String toString() {
        // first and second fill the pattern's two slots in that order.
        return String.format(decode(0, 20, 21396), first, second);
    }
}
