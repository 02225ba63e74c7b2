/*
 * Holds a name and a suffix plus a fixed kind; kind 0 sends the node to visitPlainReference and
 * any other kind to visitReference. toString shows the name only, never the suffix.
 */
package app.ast;

/**
 * Node holding a name and a suffix; its kind selects the visitor method.
 */
public class Text implements Action {
    private static short[] encoded = {
            18346, 18416, 17286, 17325, 17316, 17335, 17316, 17318, 17329, 17312, 17335, 17286,
            17322, 17323, 17334, 17329, 17316, 17323, 17329, 17297, 17322, 17326, 17312, 17323, 17342, 17378, 21144,
            21183, 21177, 21154, 21157, 21164, 21128, 21156, 21157, 21176, 21183, 21162, 21157, 21183, 21151, 21156,
            21152, 21166, 21157, 21168, 21228
    };
    public final int kind;
    public String name;
    public String suffix;

    public Text(final String name, final String suffix, final int kind) {
        this.kind = kind;
        // Both branches store the same two fields, so the constructor behaves the same for every
        // kind.
        switch (kind) {
            case 0x1:
                this.name = name;
                this.suffix = suffix;
                break;
            default:
                this.name = name;
                this.suffix = suffix;
                break;
        }
    }

    @Override
    public void accept(final Sink sink) {
        // The default branch also takes negative or large kinds, so only exactly 0 reaches
        // visitPlainReference.
        switch (kind) {
            case 0x0:
                sink.visitPlainReference(this);
                break;
            default:
                sink.visitReference(this);
                break;
        }
    }

    @Override
    public String toString() {
        // The tail from entries 0 and 1 ends both forms; kind 0 starts with the 24-char prefix
        // from entries 2 to 25, others with the 21-char prefix from entries 26 to 46.
        final String end = decode(0, 2, 18317);
        switch (kind) {
            case 0x0:
                return decode(2, 26, 17349) + name + end;
            default:
                return decode(26, 47, 21195) + name + end;
        }
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
