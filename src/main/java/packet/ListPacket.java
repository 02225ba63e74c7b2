/*
 * Packet over a Schema whose size is computed once in the constructor and kept in a field that
 * getSize returns. A null schema throws NullPointerException when schema.i is read.
 */
package packet;

public class ListPacket extends NodeUpdater {

    private static short[] table = {8256,8301,8301,8310,8305,8310,8304,8291,8306,8271,8295,8310,8298,8301,8294,8305};

    public final codec.table.Schema items;
    public final int size;

    public ListPacket(codec.table.Schema schema) {
        super(decodeTable(0, 16, 8194));
        this.items = schema;
        // The base is 4 per column plus 8, then each column adds 2 per entry of its a.i array; two
        // columns with 3 and 1 entries give 16 + 8 = 24.
        int size = (schema.i.length * 4) + 8;
        int i = 0;
        while (i < schema.i.length) {
            size = size + (((codec.table.Schema.Column) schema.X(i)).a.i.length * 2);
            i = i + 1;
        }
        this.size = size;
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
        return this.size;
    }
}
