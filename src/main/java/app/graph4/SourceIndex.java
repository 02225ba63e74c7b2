/*
 * Pairs a source type with an integer index, comparing and hashing by the index alone.
 */
package app.graph4;

import app.typemodel.Type;

public class SourceIndex {

    private static short[] encodedData = { 22962, 22938 };

    private static String decodeText(int start, int end, int seed) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }
    public final Type source;
    public final int index;

    public SourceIndex(Type source, int index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null) {
            if (SourceIndex.class != o.getClass()) return false;
            SourceIndex other = (SourceIndex) o;
            // The source is ignored, so two instances with different sources but index 7 are equal
            // and share hash 7.
            return this.index == other.index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        // The text is a two-char prefix from the table, then the index, then a closing brace.
        return decodeText(0, 2, 23009) + index + '}';
    }
}
