/*
 * Holds two values that compare, hash and print as a unit. equals matches element by element with
 * null-safe equality, compareTo orders by first and then by second through
 * CoreUtils.compareComparables, and hashCode is computed once and cached in the hash field.
 */
package app.collect;

import app.util8.CoreUtils;

/**
 * A two-element tuple that can be used as a map key.
 *
 * @param <TFirst> type of the first element
 * @param <TSecond> type of the second element
 */
@SuppressWarnings("unchecked")
public final class Pair<TFirst, TSecond> implements Comparable<Object> {

    public final TFirst first;

    public final TSecond second;

    // Integer.MIN_VALUE marks a hash that has not been computed yet
    public int hash = Integer.MIN_VALUE;

    @Override
    public int compareTo(Object obj) {
        // The argument is cast before any check, so a non-Pair argument fails with
        // ClassCastException. A null argument passes the cast and returns 1, which sorts it before
        // this pair.
        Pair<TFirst, TSecond> other = (Pair<TFirst, TSecond>)obj;

        if (other == this) {
            return 0;
        } else if (other == null) {
            return 1;
        } else {
            int result = CoreUtils.compareComparables(first, other.first);

            if (result != 0) {
                return result;
            } else {
                return CoreUtils.compareComparables(second, other.second);
            }
        }
    }

    public Pair(TFirst first, TSecond second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Pair)) {
            return false;
        } else {
            Pair<TFirst, TSecond> pair = (Pair<TFirst, TSecond>)obj;

            return CoreUtils.nullSafeEquals(first, pair.first) && CoreUtils.nullSafeEquals(second, pair.second);
        }
    }

    @Override
    public final int hashCode() {
        int h = hash;

        if (h != Integer.MIN_VALUE) {
            return h;
        } else {
            // Null elements contribute fixed constants instead of 0. Example: element hashes 1 and
            // 2 give (1 << 5) ^ 2 = 34.
            int hash1 = (first == null) ? 0x61E04917 : first.hashCode();
            int hash2 = (second == null) ? 0x198ED6A3 : second.hashCode();

            // The assignment stores the result for later calls. A result that happens to equal
            // Integer.MIN_VALUE is recomputed on every call.
            return (hash = (hash1 << 5) ^ hash2);
        }
    }

    @Override
    public final String toString() {
        return String.format(decodeString(0, 8, 20910), first, second);
    }

    private static short[] encoded = {20870, 20875, 20957, 20885, 20878, 20875, 20957, 20871};

    private static String decodeString(int start, int end, int xor) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xor);
        }

        return new String(chars);
    }
}
