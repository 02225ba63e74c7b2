/*
 * Table builds one of these for each method-handle entry. It reads a reference-kind byte, maps it
 * to an ElementKind, and then reads a two-byte index to another entry. getValue makes text from
 * the entry at that index. The four field-access kinds give that entry's escaped name. Every other
 * kind resolves the referenced member and returns its signature. The encoded shorts hold the text
 * for the error message and for toString.
 */
package app.serial;

import app.collect2.Utils;
import app.io.ByteReader;
import app.io.ByteCursor;
import app.layout.BaseHolder;
import text.Descriptors;
import settings.ElementKind;

public class EnumRef extends BaseHolder {
    /**
     * Three slices are used: 0..32 for the bad-kind message, 32..51 for the toString prefix, and
     * 51..52 for its separator.
     */
    private static short[] encoded = {(short) 1711, (short) 1684, (short) 1681, (short) 1684, (short) 1685, (short) 1677, (short) 1684, (short) 1754, (short) 1687, (short) 1695, (short) 1678, (short) 1682, (short) 1685, (short) 1694, (short) 1754, (short) 1682, (short) 1691, (short) 1684, (short) 1694, (short) 1686, (short) 1695, (short) 1754, (short) 1688, (short) 1695, (short) 1682, (short) 1691, (short) 1676, (short) 1683, (short) 1685, (short) 1679, (short) 1672, (short) 1754, (short) 21277, (short) 21301, (short) 21284, (short) 21304, (short) 21311, (short) 21300, (short) 21272, (short) 21297, (short) 21310, (short) 21300, (short) 21308, (short) 21301, (short) 21360, (short) 21286, (short) 21297, (short) 21308, (short) 21285, (short) 21301, (short) 21357, (short) 19761};
    public final ElementKind kind;
    public final int classIndex;

    @Override
    public long length() {
        // One tag byte, one reference-kind byte and a two-byte index.
        return 4;
    }

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    public EnumRef(Table context, ByteReader b) {
        super(context);
        // The reader must be a ByteCursor for this cast; offset 1 skips the tag byte.
        byte tag = ((ByteCursor) b).readByte(1L);
        switch (tag) {
            case 1:
                this.kind = ElementKind.GET_FIELD;
                break;
            case 2:
                this.kind = ElementKind.GET_STATIC;
                break;
            case 3:
                this.kind = ElementKind.PUT_FIELD;
                break;
            case 4:
                this.kind = ElementKind.PUT_STATIC;
                break;
            case 5:
                this.kind = ElementKind.INVOKE_VIRTUAL;
                break;
            case 6:
                this.kind = ElementKind.INVOKE_STATIC;
                break;
            case 7:
                this.kind = ElementKind.INVOKE_SPECIAL;
                break;
            case 8:
                this.kind = ElementKind.NEW_INVOKE_SPECIAL;
                break;
            case 9:
                this.kind = ElementKind.INVOKE_INTERFACE;
                break;
            default:
                // Any kind byte outside 1..9 stops construction, and the byte value goes into the
                // message.
                throw new IllegalArgumentException(Descriptors.concat(decode(0, 32, 1786), tag));
        }
        // The index comes after the tag and kind bytes, so it is read at offset 2.
        this.classIndex = b.readUnsignedShort(2L);
    }

    public String getValue() {
        if (isKnownKind()) {
            // For field kinds the target is cast to MethodRef, which is the class Table builds for
            // field-reference entries.
            return Utils.escapeJava(((MethodRef) super.getState().entryAt(this.classIndex)).getName());
        }
        // For invoke kinds the target is cast to MemberRef, and the signature comes from its
        // resolved expression.
        return getClassRef().resolve().signature();
    }

    public MemberRef getClassRef() {
        return (MemberRef) super.getState().entryAt(this.classIndex);
    }

    public boolean isKnownKind() {
        // True only for the four field get and put kinds; all five invoke kinds and any other
        // value give false.
        switch (this.kind) {
            case GET_FIELD:
            case GET_STATIC:
            case PUT_FIELD:
            case PUT_STATIC:
                return true;
            case INVOKE_VIRTUAL:
            case INVOKE_STATIC:
            case INVOKE_SPECIAL:
            case NEW_INVOKE_SPECIAL:
            case INVOKE_INTERFACE:
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        // Does the same as decode(32, 51, 21328), written inline.
        char[] cArr = new char[19];
        for (int i = 0; i < 19; i++) {
            cArr[i] = (char) (encoded[32 + i] ^ 21328);
        }
        String simpleName = androidx.activity.result.a_2.a(new String(cArr)).append(this.kind).append(decode(51, 52, 19741)).append(this.classIndex).toString();
        return simpleName;
    }
}
