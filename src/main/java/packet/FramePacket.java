package packet;

/**
 * Packet holding a Graph frame, sized as 8 units per entry of frame.i plus an 8-unit base, so 3
 * entries give 32. The constructor hands a table-built name to NodeUpdater, rejects a frame whose
 * h flag is set with errors.Failure, and turns a null frame into a NullPointerException with a
 * table-built message.
 */
public final class FramePacket extends NodeUpdater {

    private static short[] table = {
            10010, 10045, 10045, 10038, 10017, 10000, 10047, 10034, 10016,
            10016, 10038, 10016, 4722, 4725, 4725, 4734, 4713, 4696,
            4727, 4730, 4712, 4712, 4734, 4712, 4661, 4722, 4712,
            4694, 4718, 4719, 4730, 4729, 4727, 4734, 4659, 4658,
            1713, 1718, 1718, 1725, 1706, 1691, 1716, 1721, 1707,
            1707, 1725, 1707, 1784, 1765, 1765, 1784, 1718, 1709,
            1716, 1716
    };

    public final Graph frame;

    public FramePacket(Graph frame) {
        super(decodeTable(0, 12, 10067));
        // Only the NullPointerException from reading h on a null frame is caught; the Failure
        // thrown inside escapes unchanged.
        try {
            if (frame.h) {
                throw new errors.Failure(decodeTable(12, 36, 4635), 1);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(decodeTable(36, 56, 1752));
        }
        this.frame = frame;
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
        return (this.frame.i.length * 8) + 8;
    }
}
