package packet;

import java.util.Objects;

import payload.Element;
import payload.Entry;
import payload.Group;
import payload.Marker;
import payload.Slot;
import payload.Token;

/**
 * Packet wrapping a payload Element that must be a Slot, Group, Entry, Marker or Token; getSize is
 * fixed at 8. The constructor hands a table-built name to NodeUpdater before checking the element.
 */
public final class WrapperPacket extends NodeUpdater {

    private static short[] table = {2937,2901,2900,2889,2894,2907,2900,2894,2924,2907,2902,2895,2911,9219,9231,9230,9235,9236,9217,9230,9236,9270,9217,9228,9237,9221,9280,9309,9309,9280,9230,9237,9228,9228,5327,5324,5321,5261,5337,5332,5341,5320,5261,5323,5314,5343,5261,5326,5314,5315,5342,5337,5324,5315,5337,5371,5324,5313,5336,5320};

    public final Element inner;

    public WrapperPacket(Element inner) {
        super(decodeTable(0, 13, 2874));
        // A null inner fails every instanceof test and reaches requireNonNull, which throws
        // NullPointerException. A non-null element of any other type passes that call and gets
        // IllegalArgumentException, so null and a wrong type raise different exceptions, each with
        // its own table-built message.
        if (!(inner instanceof Slot) && !(inner instanceof Group) && !(inner instanceof Entry) && !(inner instanceof Marker)) {
            if (!(inner instanceof Token)) {
                Objects.requireNonNull(inner, decodeTable(13, 34, 9312));
                throw new IllegalArgumentException(decodeTable(34, 60, 5293));
            }
        }
        this.inner = inner;
    }

    private static String decodeTable(int offset, int length, int key) {
        char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            chars[i] = (char) (table[offset + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public int getSize() {
        return 8;
    }
}
