package app.project;

/**
 * Lightweight ordered pair of integers.
 */
public final class IntPair {
    public final int first;
    public final int second;

    private static short[] encodedData = {19706};

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Decodes encodedData over [s, e) with key k.
     */
    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
        return new String(b);
    }

    @Override
    public boolean equals(final Object o) {
        // Short-circuit if the objects are the same instance.
        if (this == o) {
            return true;
        }
        // Ensure the other object is of the same class before casting.
        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        final IntPair intPair = (IntPair) o;
        // Fields are equal if they have the same primitive values.
        return first == intPair.first && second == intPair.second;
    }

    @Override
    public int hashCode() {
        // Combines the two int values to produce a hash code.
        return 31 * second + first;
    }

    @Override
    public String toString() {
        // Prints first, a one-character decoded separator, then second.
        return first + decodeChars(0, 1, 19648) + second;
    }
}
