/*
 * Writes an annotation operator made of a header, an optional name and three registered reference
 * parts: a key reference, an OffsetTag for the value and an extra reference. The constructor
 * registers all three parts with the factory and keeps what register returns. writeTo then prints
 * the parts between fixed separators in the order key, value, extra, and always returns true.
 */
package app.tagwriter;

import app.format.ValueWriter;
import app.text.table.StringTable;

import java.io.IOException;

/**
 * An annotation.
 */
public class AnnotationTag extends Operator {
    public final String name;
    public final ReferenceTag keyRef, valueRef, extraRef;

    /**
     * Constructor.
     */
    public AnnotationTag(
        final StringTable owner,
        final TagPool.Factory factory,
        final int length,
        final String name,
        final int keyOffset,
        final int valueOffset,
        final int extraOffset
    ) {
        super(length);
        this.name = name;
        this.keyRef = factory.register(new ReferenceTag(owner, keyOffset, decodeString(0, 10, 6738)));
        // The value part stores valueOffset and reports it as its index, so the hex written for it
        // is the offset itself.
        this.valueRef = factory.register(new OffsetTag(owner, length, valueOffset));
        // The extra reference's label is one of two fixed strings, chosen by whether name is null.
        this.extraRef = factory.register(name == null ? new ReferenceTag(owner, extraOffset, decodeString(10, 19, 4526)) :
            new ReferenceTag(owner, extraOffset, decodeString(19, 25, 6359)));
    }

    @Override
    public boolean writeTo(final ValueWriter writer) throws IOException {
        // A null name writes one fixed header; otherwise a different header is written, followed
        // by the name itself.
        if (name == null) {
            writer.out.write(decodeString(25, 34, 7712));
        }
        else {
            writer.out.write(decodeString(34, 41, 7785));
            writer.out.write(name);
        }
        writer.out.write(decodeString(41, 43, 7477));
        keyRef.writeTo(writer);
        writer.out.write(decodeString(43, 47, 4573));
        valueRef.writeTo(writer);
        writer.out.write(decodeString(47, 49, 7985));
        extraRef.writeTo(writer);
        return true;
    }

    @Override
    public double getPriority() {
        // Ranks above OffsetTag (101) and ReferenceTag (0), and below UnboundedTag.
        return 102;
    }

    /**
     * Encoded fragments
     */
    private static short[] D = {6694, 6688, 6699, 6669, 6689, 6694, 6707, 6688, 6694, 6669, 4557, 4559, 4570, 4557, 4550, 4559, 4546, 4546, 4593, 6324, 6326, 6307, 6324, 6335, 6280, 7694, 7747, 7745, 7764, 7747, 7752, 7745, 7756, 7756, 7751, 7690, 7688, 7709, 7690, 7681, 7753, 7445, 7502, 4605, 4595, 4595, 4605, 8012, 7953};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        // Each output char is the XOR of one D entry in start..end-1 with key.
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(D[start + i] ^ key);
        }
        return new String(chars);
    }
}
