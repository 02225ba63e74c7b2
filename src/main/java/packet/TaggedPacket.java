/*
 * NamedPacket subclass that passes an 18-char name built from its private table, together with the
 * given Source, to NamedPacket; it adds no checks and does not override sizing, so both come from
 * NamedPacket.
 */
package packet;

public final class TaggedPacket extends NamedPacket {

    private static short[] table = {
            8144, 8179, 8191, 8189, 8176, 8138, 8189, 8174, 8181,
            8189, 8190, 8176, 8185, 8136, 8189, 8190, 8176, 8185
    };

    public TaggedPacket(codec.table.Source sequence) {
        super(decodeTable(0, 18, 8092), sequence);
    }

    private static String decodeTable(int offset, int length, int key) {
        char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            chars[i] = (char) (table[offset + i] ^ key);
        }
        return new String(chars);
    }
}
