/*
 * Ties a model's text to a ClassDef scope. The superclass constructor checks text first, then
 * scope goes through NodeRewriter.checkNotNullMessage with an 8-char decoded message. Scope plays
 * no part in the inherited equals, hashCode and compareTo.
 */
package app.text2;

import app.rewrite.NodeRewriter;

import com.android.tools.smali.dexlib2.iface.ClassDef;

/**
 * A text model bound to a member.
 */
public final class CacheKey extends Model {
    private static short[] encoded2 = {
            0x660, 0x66F, 0x662, 0x670, 0x670, 0x647, 0x666, 0x665
    };
    public final ClassDef scope;

    public CacheKey(String text, ClassDef scope) {
        super(text);
        NodeRewriter.checkNotNullMessage(scope, decode21(0, 8, 0x603));
        this.scope = scope;
    }

    private static String decode21(final int base, final int limit, final int scale) {
        final char[] out = new char[limit - base];
        for (int i = 0; i < limit - base; ++i) {
            out[i] = (char)((encoded2[base + i]) ^ scale);
        }
        return new String(out);
    }
}
