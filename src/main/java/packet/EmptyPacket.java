/*
 * Packet with no fields whose size is the constant 6; the constructor only hands NodeUpdater a
 * name built from its private table.
 */
package packet;

public final class EmptyPacket extends NodeUpdater {

    private static short[] table = {4283,4250,4239,4237,4250,4252,4254,4235,4250,4251};

    public EmptyPacket() {
        super(decodeTable(0, 10, 4351));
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
        return 6;
    }
}
