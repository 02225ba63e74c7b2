/*
 * Holds a name plus a fixed kind that picks both the sink callback and the toString prefix: kind 0
 * goes to visitPlainText, and any other value, negatives included, goes to visitTextNode.
 */
package app.ast;

/**
 * Node holding a name; its kind selects the visitor method.
 */
public class FlagTag implements Action {
    private static short[] encoded = {
            20977, 20907, 20920, 20886, 20874, 20868, 20892, 20865, 20887, 20903, 20892, 20888,
            20886, 20893, 20872, 20948, 21710, 21749, 21741, 21733, 21746, 21737, 21731, 21699, 21743, 21742, 21747,
            21748, 21729, 21742, 21748, 21716, 21743, 21739, 21733, 21742, 21755, 21671
    };
    public final int kind;
    public String name;

    public FlagTag(final String name, final int kind) {
        this.kind = kind;
        // Both branches store the same name, so kind changes nothing here; it matters only in
        // accept and toString.
        switch (kind) {
            case 0x1:
                this.name = name;
                break;
            default:
                this.name = name;
                break;
        }
    }

    @Override
    public void accept(final Sink sink) {
        switch (kind) {
            case 0x0:
                sink.visitPlainText(this);
                break;
            default:
                sink.visitTextNode(this);
                break;
        }
    }

    @Override
    public String toString() {
        // The 2-char tail from entries 0 and 1 ends both forms; kind 0 uses the 14-char prefix
        // from entries 2 to 15, every other kind the 22-char one from entries 16 to 37.
        final String end = decode(0, 2, 20950);
        switch (kind) {
            case 0x0:
                return decode(2, 16, 20979) + name + end;
            default:
                return decode(16, 38, 21632) + name + end;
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
