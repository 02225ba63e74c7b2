/*
 * Extends the declaration node with a tag string and routes itself to visitNamedDeclaration
 * instead of visitDeclaration. Its toString still prints only label, framed by a 16-char prefix
 * and a 2-char tail from its own table encoded3; tag does not appear.
 */
package app.ast;

import androidx.appcompat.widget.x_2;

/**
 * Descriptor tag with an additional tag string.
 */
public class Label extends DescriptorTag {
    private static short[] encoded3 = {
            16857, 16878, 16877, 16878, 16889, 16878, 16869, 16872, 16878, 16863, 16868, 16864,
            16878, 16869, 16880, 16812, 23982, 24052
    };
    public String tag;

    public Label(final int flags, final String name, final String label, final String owner, final String tag) {
        super(flags, name, label, owner);
        this.tag = tag;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitNamedDeclaration(this);
    }

    @Override
    public String toString() {
        return x_2.a(androidx.activity.result.a_2.a(decode22(0, 16, 16779)), label, decode22(16, 18, 23945));
    }

    /**
     * decode22 reads encoded3 because the parent's table and decode are private to DescriptorTag.
     */
    private static String decode22(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded3[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
