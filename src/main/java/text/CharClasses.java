/*
 * Fills the table once at class load by testing all 65536 char values; isIdentifierStart then
 * reads a single bit, for example 'A' (65) is bit 1 of starts[2].
 */
package text;

/**
 * Character classes of Java identifiers, with a bit table of the identifier-start characters
 * below 0x10000 for the lexers' fast test: starts[c / 32] has bit c % 32 set.
 */
public final class CharClasses {
    private CharClasses() {}

    /**
     * 2048 ints of 32 bits cover every char value.
     */
    public static final int[] starts = new int[2048];

    static {
        for (int c = 0; c < 0x10000; c++) {
            if (Character.isJavaIdentifierStart((char) c)) starts[c / 32] |= 1 << (c % 32);
        }
    }

    public static boolean isIdentifierStart(char c) {
        return (starts[c / 32] & 1 << c % 32) != 0;
    }

    public static boolean isIdentifierPart(char c) {
        return Character.isJavaIdentifierPart(c);
    }
}
