/*
 * A progression whose step is fixed at 1, built through the IntProgression constructor, with its
 * own equality, hash and text form that leave the step out.
 */
package app.codec8;

public final class IntRange extends IntProgression {
    public static final IntRange NULL_RANGE = null;

    @Override
    public boolean equals(Object other) {
       // Only another IntRange can be equal here; all empty ranges equal each other, e.g. EMPTY
       // and 3..2.
       return other instanceof IntRange && (this.isEmpty() && ((IntRange)other).isEmpty() || this.first == ((IntRange)other).first && this.last == ((IntRange)other).last);
    }

    @Override
    public int hashCode() {
       // 31 * start + last for a non-empty range and -1 for every empty one, matching equals.
       return this.isEmpty() ? -1 : this.getStart() * 31 + this.last;
    }

    @Override
    public boolean isEmpty() {
       return this.first > this.last;
    }

    @Override
    public String toString() {
       StringBuilder sb = new StringBuilder();
       sb.append(this.getStart());
       sb.append(decodeText42(0, 2, 29210));
       sb.append(this.last);
       return sb.toString();
    }

    public Integer getStart() {
       return super.first;
    }

    public IntRange(int start, int endInclusive) {
       super(start, endInclusive, 1);
    }

    /**
     * With start above end and step 1 the constructor leaves the end unadjusted, so 1..0 stays
     * empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    private static short[] encodedChars42 = new short[]{
            29236, 29236
    };
    /**
     * Same XOR walk as the decoder in IntProgression, over encodedChars42.
     */
    private static String decodeText42(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars42[start + i] ^ key);
        }
        return new String(chars);
    }
}
