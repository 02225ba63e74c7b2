package analysis.frame;

import app.util8.CoreUtils;

/**
 * A range of instructions with both ends inclusive, compared by offset. start must be non-null;
 * end is not checked.
 */
public final
class InstructionRange {

    private static short[] ENCODED = {1895, 1896, 1907, 1906, 1909, 1864, 1903, 1906, 1909, 1907, 1908, 1890, 1909,
            1896, 1902, 1903};

    public final
    Instruction start, end;

    public
    boolean contains(Instruction node) {
        if (node == null) {
            return false;
        }

        final int offset = node.offset;
        // Only offsets are compared, so an instruction from another list at a matching offset also
        // counts.
        return offset >= this.start.offset && offset <= this.end.offset;
    }

    public
    boolean containsRange(InstructionRange range) {
        if (range == null) {
            return false;
        }

        return range.start.offset >= this.start.offset && range.end.offset <= this.end.offset;
    }

    public
    InstructionRange(Instruction start, Instruction end) {
        CoreUtils.checkNotNull(start, decode(0, 16, 1793));

        this.start = start;
        this.end = end;
    }

    // Decodes the XOR-masked characters from start (inclusive) to end (exclusive).
    private static
    String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public final
    boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Instruction does not override equals, so two ranges are equal only when they hold the
        // same start and end objects.
        if (o instanceof InstructionRange) {
            final InstructionRange range = (InstructionRange) o;
            return CoreUtils.nullSafeEquals(start, range.start) && CoreUtils.nullSafeEquals(end, range.end);
        }

        return false;
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by
     * {@link java.util.HashMap}.
     *
     * @return a hash code value for this object.
     */
    @Override
    public final
    int hashCode() {
        int a = this.start != null ? this.start.hashCode() : 0;
        int b = this.end != null ? this.end.hashCode() : 0;

        // Built from the same two fields as equals, so equal ranges hash alike.
        return a * 31 + b;
    }
}
