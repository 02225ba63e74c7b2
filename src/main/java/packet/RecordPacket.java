/*
 * Packet over a Sequence, sized as 4 units per entry of sequence.i plus 8, so 5 entries give 28.
 * The constructor passes a table-built name to NodeUpdater, rejects a sequence whose h flag is set
 * with errors.Failure, and maps a null sequence to a NullPointerException carrying a table-built
 * message.
 */
package packet;

public final class RecordPacket extends NodeUpdater {

    private static short[] table = {
            6643, 6614, 6609, 6618, 6641, 6602, 6610, 6621, 6618, 6605,
            6635, 6622, 6621, 6611, 6618, 5662, 5659, 5660, 5655, 5692,
            5639, 5663, 5648, 5655, 5632, 5633, 5724, 5659, 5633, 5695,
            5639, 5638, 5651, 5648, 5662, 5655, 5722, 5723, 6082, 6087,
            6080, 6091, 6112, 6107, 6083, 6092, 6091, 6108, 6109, 6030,
            6035, 6035, 6030, 6080, 6107, 6082, 6082
    };

    public final codec.table.Sequence sequence;

    public RecordPacket(codec.table.Sequence sequence) {
        super(decodeTable(0, 15, 6591));
        // The catch covers only the dereference of a null sequence; the Failure raised for h
        // reaches the caller.
        try {
            if (sequence.h) {
                throw new errors.Failure(decodeTable(15, 38, 5746), 1);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(decodeTable(38, 57, 6062));
        }
        this.sequence = sequence;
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
        return (this.sequence.i.length * 4) + 8;
    }
}
