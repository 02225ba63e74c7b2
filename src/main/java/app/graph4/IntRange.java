/*
 * Holds an immutable start and end pair with value equality and a short text form.
 */
package app.graph4;

public class IntRange {

    private static short[] encodedData = { 30397 };

    private static String decodeText(int start, int end, int seed) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }

    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o != null) {
            // Requires an exact class match, so an instance of a subclass never equals an
            // IntRange.
            if (IntRange.class != o.getClass()) return false;
            IntRange rng = (IntRange) o;
            if (this.end != rng.end) return false;
            return this.start == rng.start;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Pairs can collide: (1, 0) and (0, 31) both hash to 31, and equals still tells them
        // apart.
        return this.start * 31 + this.end;
    }

    public String toString() {
        // An end of zero prints the start alone, so (4, 0) shows as 4.
        if (end == 0) return "" + start;
        else return "" + start + decodeText(0, 1, 0x76e2) + end;
    }
}
