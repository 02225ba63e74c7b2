/*
 * A ReferenceTag with a fixed label whose index is a stored offset rather than the inherited
 * index. Because ReferenceTag.writeTo reads getIndex, it prints this offset in hex.
 */
package app.tagwriter;

import app.text.table.StringTable;

/**
 * A reference with a known offset value.
 */
public class OffsetTag extends ReferenceTag {
    /**
     * Public and mutable, so later getIndex calls and writes see any change.
     */
    public int offset;

    /**
     * Constructor.
     */
    public OffsetTag(StringTable owner, int length, int offset) {
        super(owner, length, decodeString(0, 8, 4074));
        this.offset = offset;
    }

    @Override
    public double getPriority() {
        // Ranks between ReferenceTag (0) and AnnotationTag (102).
        return 101;
    }

    @Override
    public int getIndex() {
        return offset;
    }

    /**
     * Encoded fragments
     */
    private static short[] encoded = {3998, 3992, 3987, 4021, 3983, 3972, 3982, 4021};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
