package packet;

import java.util.Objects;

import payload.Annotation;
import payload.Site;

/**
 * Packet joining a Site with an Annotation and reporting a fixed size of 10. Only first is
 * null-checked, through Objects.requireNonNull with a table-built message; second is stored as
 * given and may be null. The constructor passes a table-built name to NodeUpdater before that
 * check.
 */
public final class PairPacket extends NodeUpdater {

    private static short[] table = {
            9377, 9354, 9351, 9352, 9355, 9367, 9357, 9354, 9347,
            9385, 9345, 9360, 9356, 9355, 9344, 1786, 1783, 1790,
            1771, 1710, 1715, 1715, 1710, 1760, 1787, 1762, 1762
    };

    public final Site first;
    public final Annotation second;

    public PairPacket(Site first, Annotation second) {
        super(decodeTable(0, 15, 9444));
        Objects.requireNonNull(first, decodeTable(15, 27, 1678));
        this.first = first;
        this.second = second;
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
        return 10;
    }
}
