/*
 * Packet wrapping a Descriptor, sized as 2 units per chunk plus an 8-unit base, so 5 chunks give
 * 18. The constructor passes a name built from the private table to NodeUpdater, rejects a
 * descriptor whose o() is true with errors.Failure, and turns a null descriptor into a
 * NullPointerException carrying another table-built message.
 */
package packet;

public final class ChunkPacket extends NodeUpdater {

    private static short[] table = {
            9013, 8968, 8979, 8981, 8960, 8964, 8985, 8991, 8990, 8963, 4722, 4719,
            4724, 4722, 4711, 4707, 4734, 4728, 4729, 4708, 4665, 4734, 4708, 4698,
            4706, 4707, 4726, 4725, 4731, 4722, 4671, 4670, 101, 120, 99, 101,
            112, 116, 105, 111, 110, 115, 32, 61, 61, 32, 110, 117, 108, 108
    };

    public final app.descriptor.Descriptor chunks;

    public ChunkPacket(app.descriptor.Descriptor chunks) {
        super(decodeTable(0, 10, 9072));
        // The try only catches the NullPointerException from calling o() on a null argument; the
        // Failure thrown inside is not caught and reaches the caller.
        try {
            if (chunks.o()) {
                throw new errors.Failure(decodeTable(10, 32, 4631), 1);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(decodeTable(32, 50, 0x00000000));
        }
        this.chunks = chunks;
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
        return (this.chunks.size() * 2) + 8;
    }
}
