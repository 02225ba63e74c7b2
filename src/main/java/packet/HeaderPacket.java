/*
 * Packet pairing a payload source with a caller-given length; getSize is that length plus 6, so 10
 * gives 16. A null source fails Objects.requireNonNull with a table-built message, while length is
 * stored unchecked, so a negative value yields a size below 6.
 */
package packet;

import java.util.Objects;

public final class HeaderPacket extends NodeUpdater {

    private static short[] table = {4288,4335,4335,4334,4341,4320,4341,4328,4334,4335,4293,4324,4327,4320,4340,4333,4341,2455,2432,2445,2452,2436,2497,2524,2524,2497,2447,2452,2445,2445};

    public final payload.Payload source;
    public final int length;

    public HeaderPacket(payload.Payload source, int length) {
        super(decodeTable(0, 17, 4225));
        Objects.requireNonNull(source, decodeTable(17, 30, 2529));
        this.source = source;
        this.length = length;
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
        return length + 6;
    }
}
