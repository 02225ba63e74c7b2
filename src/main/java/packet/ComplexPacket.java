/*
 * Packet combining an id, flags, a header target, a body operator and a trailer chain, checked in
 * the constructor and summed in getSize. A negative id or negative flags throw
 * IllegalArgumentException; a body or trailer whose h flag is set throws errors.Failure, and a
 * null body or trailer becomes a NullPointerException with its own message. Checks run in the
 * order id, flags, body, trailer, so the first failing one decides the exception.
 */
package packet;

public final class ComplexPacket extends NodeUpdater {

    private static short[] table = {
            8456,8484,8495,8494,1884,1865,1865,1871,1876,1887,1864,1865,1880,1870
            ,1811,1876,1870,1904,1864,1865,1884,1887,1873,1880,1813,1812,517,528,
            528,534,525,518,529,528,513,535,580,601,601,580,522,529,520,520,9821,
            9823,9802,9821,9814,9819,9805,9744,9815,9805,9843,9803,9802,9823,9820
            ,9810,9819,9750,9751,9968,9970,9959,9968,9979,9974,9952,9907,9902,9902
            ,9907,9981,9958,9983,9983,1670,1674,1683,1703,1668,1672,1674,1671,1688
            ,1739,1751,1739,1755,351,339,330,353,326,339,337,345,274,270,274,258
    };

    public final int id;
    public final int flags;
    public final codec.table.ExtractionTarget header;
    public final codec.table.Operator body;
    public final chain.Chain trailer;

    /**
     * header is not checked here, so a null header shows up only when getSize dereferences it.
     */
    public ComplexPacket(int id, int flags, codec.table.ExtractionTarget header, codec.table.Operator body, chain.Chain trailer) {
        super(decodeTable(0, 4, 8523));
        if (id < 0) {
            throw new IllegalArgumentException(decodeTable(91, 103, 306));
        }
        if (flags < 0) {
            throw new IllegalArgumentException(decodeTable(78, 91, 1771));
        }
        try {
            if (body.h) {
                throw new errors.Failure(decodeTable(44, 63, 9790), 1);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(decodeTable(63, 78, 9875));
        }
        try {
            if (trailer.h) {
                throw new errors.Failure(decodeTable(4, 26, 1853), 1);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(decodeTable(26, 44, 612));
        }
        this.id = id;
        this.flags = flags;
        this.header = header;
        this.body = body;
        this.trailer = trailer;
    }

    @Override
    public int getSize() {
        // Size is header a.b plus 14, then 8 per body entry plus 2, then 2 plus each trailer
        // link's b(). Example: a.b 6, three body entries and links with b() 4 and 5 give 20 + 26 +
        // 11 = 57.
        int size = this.header.a.b + 4 + 10;
        size += (this.body.i.length * 8) + 2;
        chain.Chain links = this.trailer;
        int count = links.i.length;
        int acc = 2;
        int j = 0;
        // Visits every index below links.i.length through e0(j), so e0 must accept each of those
        // indices.
        while (j < count) {
            acc += links.e0(j).b();
            j++;
        }
        return size + acc;
    }

    private static String decodeTable(int offset, int length, int key) {
        char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            chars[i] = (char) (table[offset + i] ^ key);
        }
        return new String(chars);
    }
}
