/*
 * Holds a mode taken from an EnumRef, the class reference obtained from it, and an array of
 * operands. The constructor accepts only the INVOKE_STATIC and NEW_INVOKE_SPECIAL kinds. For any
 * other kind it throws IllegalArgumentException whose message is a decoded prefix followed by the
 * rejected kind.
 */
package settings;

import app.serial.EnumRef;
import app.serial.MemberRef;
import app.serial.Operand;

public class ModeHolder {
    private static short[] encoded = { 6860, 6897, 6905, 6892, 6890, 6909, 6892, 6893, 6825, 6848, 6855, 6879, 6854, 6850, 6860, 6870, 6874, 6877, 6856, 6877, 6848, 6858, 6825, 6822, 6825, 6855, 6860, 6878, 6848, 6855,
                         6879, 6854, 6850, 6860, 6870, 6874, 6873, 6860, 6858, 6848, 6856, 6853, 6821, 6825, 6894, 6886, 6909, 6825 };
    public final ElementKind mode;

    public final MemberRef settings;

    public final Operand[] entries;

    public ModeHolder(EnumRef settings, Operand[] entries) {
        this.mode = settings.kind;
        if ((this.mode != ElementKind.INVOKE_STATIC) && (this.mode != ElementKind.NEW_INVOKE_SPECIAL))
            throw new IllegalArgumentException(decode(0, 48, 6793) + this.mode);
        // getClassRef is called only after the kind check passes, so a rejected ref never reaches
        // it.
        this.settings = settings.getClassRef();
        // The array reference is stored without a copy, so the caller's later changes to it are
        // visible through entries.
        this.entries = entries;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }
}
