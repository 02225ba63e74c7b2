/*
 * Carries flags, a name, a label and an owner for a declaration and hands itself to the sink's
 * visitDeclaration. toString shows only label, placed between a 30-char decoded prefix and a
 * 2-char tail; flags, name and owner take no part in it. Label extends this type and overrides
 * both accept and toString.
 */
package app.ast;

import androidx.appcompat.widget.x_2;

/**
 * Node holding flags, a name, a label and an owner.
 */
public class DescriptorTag implements Action {
    private static short[] encoded = {
            23779, 23746, 23748, 23755, 23750, 23765, 23750, 23763, 23758, 23752, 23753, 23795,
            23752, 23756, 23746, 23753, 23772, 23747, 23746, 23748, 23755, 23750, 23765, 23750, 23763, 23758, 23752,
            23753, 23706, 23680, 16744, 16690
    };
    public int flags;
    public String name;
    public String label;
    public String owner;

    /**
     * Stores the four values as given, with no checks; every field stays public and writable
     * afterwards.
     */
    public DescriptorTag(final int flags, final String name, final String label, final String owner) {
        this.flags = flags;
        this.name = name;
        this.label = label;
        this.owner = owner;
    }

    /**
     * getLabel is the only accessor here; the other fields are read directly.
     */
    public String getLabel() {
        return label;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitDeclaration(this);
    }

    @Override
    public String toString() {
        return x_2.a(androidx.activity.result.a_2.a(decode(0, 30, 23719)), label, decode(30, 32, 16719));
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
