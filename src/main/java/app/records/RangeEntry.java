package app.records;

/**
 * One entry of a local-variable table: the code range [start, start + length) where a local
 * slot holds a named variable, the pool indexes of its name and descriptor, and the slot (file).
 */
public class RangeEntry {
    public final int start;
    public final int length;
    public final int nameIndex;
    public final int typeIndex;
    public final int file;

    public RangeEntry(int start, int length, int nameIndex, int typeIndex, int file) {
        this.start = start;
        this.length = length;
        this.nameIndex = nameIndex;
        this.typeIndex = typeIndex;
        this.file = file;
    }

    @Override
    public String toString() {
        return "slot " + this.file + " [" + this.start + ", " + (this.start + this.length) + ")";
    }
}
