/*
 * Growable byte buffer with one cursor, position, shared by writes and reads. Each put method
 * checks room, grows the array through ensureCapacity, writes big-endian, and advances the cursor.
 * Sequential readers also read big-endian and advance the cursor. The *At and peek readers look at
 * offsets from the cursor without moving it. putUTF and readUTF handle modified UTF-8 text with a
 * two-byte length in front, and mode selects the starting position and the toString format.
 */
package bytes;

import com.android.tools.smali.util.ExceptionWithContext;

import java.io.UTFDataFormatException;

public class ByteStream implements ByteSource {
    /**
     * Character codes that decode turns into exception messages, one index range and XOR key per
     * message.
     */
    private static short[] ENCODED = {7807, 7806, 7788, 7698, 7690, 7769, 7774, 7768, 7747, 7748, 7757, 7690, 7774, 7749,
            7749, 7690, 7750, 7755, 7768, 7757, 7759, 4174, 4197, 4200, 4196, 4222, 4197, 4223, 4206, 4217, 4206, 4207,
            4139, 4196, 4219, 4223, 4194, 4196, 4197, 4202, 4199, 4139, 4222, 4194, 4197, 4223, 4139, 4223, 4195, 4202,
            4223, 4139, 4194, 4216, 4139, 4196, 4222, 4223, 4139, 4196, 4205, 4139, 4217, 4202, 4197, 4204, 4206, 4139,
            4202, 4223, 4139, 4196, 4205, 4205, 4216, 4206, 4223, 4139, 4155, 4211, 4142, 4211, 9189, 9166, 9155, 9167,
            9173, 9166, 9172, 9157, 9170, 9157, 9156, 9088, 9171, 9165, 9153, 9164, 9164, 9088, 9173, 9161, 9166, 9172,
            9088, 9172, 9160, 9153, 9172, 9088, 9161, 9171, 9088, 9167, 9173, 9172, 9088, 9167, 9158, 9088, 9170, 9153,
            9166, 9159, 9157, 9088, 9153, 9172, 9088, 9167, 9158, 9158, 9171, 9157, 9172, 9088, 9104, 9176, 9093, 9176,
            822, 826, 823, 829, 820, 809, 822, 830, 831, 891, 818, 821, 811, 814, 815, 865, 891, 811, 826, 809, 815,
            818, 826, 823, 891, 824, 819, 826, 809, 826, 824, 815, 830, 809, 891, 826, 815, 891, 830, 821, 831, 7567,
            7555, 7566, 7556, 7565, 7568, 7567, 7559, 7558, 7618, 7563, 7564, 7570, 7575, 7574, 7618, 7555, 7568, 7565,
            7575, 7564, 7558, 7618, 7552, 7579, 7574, 7559, 7618};

    /**
     * A null src writes a single 0 byte. Otherwise the entry at src.position is copied: a count
     * byte n followed by n two-byte pairs, so 1 + 2n bytes. For example, n = 2 copies 5 bytes.
     * src.position is not moved.
     */
    public static void copyEntry(final ByteStream src, final ByteStream dst) {
        if (src == null) {
            dst.putByte(0);
        } else {
            dst.putByteArray(
                    src.data, src.position, 1 + 2 * src.data[src.position]);
        }
    }

    // Selects the behaviour of readByte and toString
    public int mode = 3;
    /**
     * ensureCapacity replaces this array, so a reference taken before a put may no longer be the
     * live array.
     */
    public byte[] data;
    /**
     * Next index to read or write; the *At and peek methods read relative to it without changing
     * it.
     */
    public int position;

    /**
     * Starts with 64 bytes and position 0.
     */
    public ByteStream() {
        this.data = new byte[64];
    }

    public ByteStream(int len) {
        this.data = new byte[len];
    }

    // Mode 3 starts at the end of the given data, modes 1 and 2 at its start
    public ByteStream(final byte[] data, int mode) {
        this.mode = mode;
        if (mode == 1) {
            this.position = 0;
            this.data = data;
        } else if (mode == 2) {
            this.data = data;
            this.position = 0;
        } else if (mode == 3) {
            this.data = data;
            this.position = data.length;
        } else {
            // Any other mode leaves position at 0; the given array is used directly, not copied.
            this.data = data;
        }
    }

    /**
     * The position is taken as given, with no bounds check.
     */
    public ByteStream(final byte[] data, int position, int mode) {
        this.mode = mode;
        this.data = data;
        this.position = position;
    }

    // Writes str from index prefix on as modified UTF-8 and stores the total
    // encoded length in the two bytes before the already written part
    public ByteStream putUTF(final String str, final int prefix,
            final int max) {
        int strlen = str.length();
        // utflen starts at prefix, counting the first prefix chars as one byte each; those chars
        // must already be in the buffer.
        int utflen = prefix;
        for (int i = prefix; i < strlen; i++) {
            int c = str.charAt(i);
            // NUL (0) is not in this range, so it takes the two-byte branch, as in modified UTF-8.
            // Chars above 0x7FF take three bytes. Example: "aé€" with prefix 0 gives 1 + 2 + 3 =
            // 6.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }
        // max limits the whole encoded length, prefix included; the throw happens before any byte
        // is written.
        if (utflen > max) {
            throw new java.lang.IllegalArgumentException(
                    decode(0, 21, 7722));
        }

        // The big-endian length goes into the two bytes before the prefix part. If the stream has
        // fewer than prefix + 2 bytes before position, no length is stored.
        if (this.position - prefix - 2 >= 0) {
            this.data[position - prefix - 2] = (byte) (utflen >>> 8);
            this.data[position - prefix - 1] = (byte) utflen;
        }

        // Only the bytes for chars from prefix on still have to be written.
        int num = utflen - prefix;
        if (this.position + num > this.data.length) {
            this.ensureCapacity(num);
        }
        // The array is read after ensureCapacity, so this local refers to the grown array.
        final byte[] data = this.data;
        int pos = this.position;
        int i = prefix;
        int c;
        for (; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                data[pos++] = (byte) c;
            } else if (c > 0x07FF) {
                // Three-byte form: 1110xxxx, 10xxxxxx, 10xxxxxx, carrying bits 12–15, 6–11 and
                // 0–5.
                data[pos++] = (byte) (0xE0 | (0x0F & (c >> 12)));
                data[pos++] = (byte) (0x80 | (0x3F & (c >> 6)));
                data[pos++] = (byte) (0x80 | (0x3F & c));
            } else {
                // Two-byte form: 110xxxxx, 10xxxxxx, carrying bits 6–10 and 0–5.
                data[pos++] = (byte) (0xC0 | (0x1F & (c >> 6)));
                data[pos++] = (byte) (0x80 | (0x3F & c));
            }
        }
        this.position = pos;
        return this;
    }

    /**
     * The new length is the larger of twice the old length and position + num. Example: length 64,
     * position 60, num 10 gives 128; length 4, position 4, num 10 gives 14. Only bytes before
     * position are copied.
     */
    public void ensureCapacity(final int num) {
        final int sz = this.data.length * 2;
        byte[] ndata =
                new byte[sz <= (this.position + num) ? (this.position + num) :
                        sz];
        System.arraycopy(this.data, 0, ndata, 0, this.position);
        this.data = ndata;
    }

    /**
     * Writes just the low byte of a and of b.
     */
    public ByteStream putShortPair(final int a, final int b) {
        if ((this.position + 2) > this.data.length) {
            this.ensureCapacity(2);
        }
        data[this.position++] = (byte) a;
        data[this.position++] = (byte) b;
        return this;
    }

    /**
     * Writes 4 bytes: a, b, then c as a big-endian short.
     */
    public ByteStream putByteByteShort(final int a, final int b, final int c) {
        if ((this.position + 4) > this.data.length) {
            this.ensureCapacity(4);
        }
        data[this.position++] = (byte) a;
        data[this.position++] = (byte) b;
        data[this.position++] = (byte) (c >>> 8);
        data[this.position++] = (byte) c;
        return this;
    }

    /**
     * Writes 3 bytes: a, then b as a big-endian short.
     */
    public ByteStream putByteShort(final int a, final int b) {
        if ((this.position + 3) > this.data.length) {
            this.ensureCapacity(3);
        }
        data[this.position++] = (byte) a;
        data[this.position++] = (byte) (b >>> 8);
        data[this.position++] = (byte) b;
        return this;
    }

    /**
     * Writes 5 bytes: a, then b and c as big-endian shorts.
     */
    public ByteStream putByteShortShort(final int a, final int b, final int c) {
        if ((this.position + 5) > this.data.length) {
            this.ensureCapacity(5);
        }
        data[this.position++] = (byte) a;
        data[this.position++] = (byte) (b >>> 8);
        data[this.position++] = (byte) b;
        data[this.position++] = (byte) (c >>> 8);
        data[this.position++] = (byte) c;
        return this;
    }

    public ByteStream putByte(final int a) {
        if ((this.position + 1) > this.data.length) {
            this.ensureCapacity(1);
        }
        data[this.position++] = (byte) a;
        return this;
    }

    /**
     * Returns the signed byte (-128..127) and does not advance; peekUnsignedByteAt gives 0..255.
     */
    public int peekByteAt(final int offset) {
        return this.data[this.position + offset];
    }

    /**
     * With a null array, no bytes are copied but position still advances by len, leaving those
     * bytes as they were.
     */
    public ByteStream putByteArray(final byte[] a, final int from,
            final int len) {
        if ((this.position + len) > this.data.length) {
            this.ensureCapacity(len);
        }
        if (a != null) {
            System.arraycopy(a, from, this.data, this.position, len);
        }
        this.position += len;
        return this;
    }

    /**
     * Big-endian: 0x01020304 is written as 01 02 03 04.
     */
    public ByteStream putInt(final int i) {
        if ((this.position + 4) > this.data.length) {
            this.ensureCapacity(4);
        }
        data[this.position++] = (byte) (i >>> 24);
        data[this.position++] = (byte) (i >>> 16);
        data[this.position++] = (byte) (i >>> 8);
        data[this.position++] = (byte) (i);
        return this;
    }

    public ByteStream putShort(final int i) {
        if ((this.position + 2) > this.data.length) {
            this.ensureCapacity(2);
        }
        data[this.position++] = (byte) (i >>> 8);
        data[this.position++] = (byte) (i);
        return this;
    }

    /**
     * No bounds check; a negative offset moves the cursor back.
     */
    public void skip(final int offset) {
        this.position += offset;
    }

    @Override
    public byte readByte() {
        // In every mode, returns the signed byte at position and advances by one.
        switch (this.mode) {
        case 0:
            return this.data[this.position++];
        default:
            return this.data[this.position++];
        }
    }

    /**
     * Reads four bytes big-endian and advances by 4.
     */
    public int readInt() {
        final byte[] data = this.data;
        return ((0xff & data[this.position++]) << 24) |
                ((0xff & data[this.position++]) << 16) |
                ((0xff & data[this.position++]) << 8) |
                ((0xff & data[this.position++]));
    }

    /**
     * Reads two big-endian ints, the first being the high half. Masking keeps i2 non-negative, so
     * the OR cannot spread sign bits into the high half.
     */
    public long readLong() {
        final byte[] data = this.data;
        long i1 = (((long) (0xff & data[this.position++])) << 24) |
                (((long) (0xff & data[this.position++])) << 16) |
                (((long) (0xff & data[this.position++])) << 8) |
                (((long) (0xff & data[this.position++])));
        long i2 = (((long) (0xff & data[this.position++])) << 24) |
                (((long) (0xff & data[this.position++])) << 16) |
                (((long) (0xff & data[this.position++])) << 8) |
                (((long) (0xff & data[this.position++])));
        return i2 | (i1 << 32);
    }

    // The *At readers are little-endian and relative to the position
    public long readLongAt(int shift) {
        // Little-endian. The top byte is left unmasked, but its sign-extension bits are shifted
        // past bit 63, so the result is the same.
        return (((long) (this.data[shift + this.position] & 0xff))) |
                (((long) (this.data[shift + this.position + 1] & 0xff)) << 8) |
                (((long) (this.data[shift + this.position + 2] & 0xff)) << 16) |
                (((long) (this.data[shift + this.position + 3] & 0xff)) << 24) |
                (((long) (this.data[shift + this.position + 4] & 0xff)) << 32) |
                (((long) (this.data[shift + this.position + 5] & 0xff)) << 40) |
                (((long) (this.data[shift + this.position + 6] & 0xff)) << 48) |
                (((long) (this.data[shift + this.position + 7])) << 56);
    }

    /**
     * Little-endian and signed. Example: bytes 01 00 00 80 give 0x80000001, which is negative.
     */
    public int readIntAt(int shift) {
        final byte[] data = this.data;
        return ((0xff & data[shift + this.position]) << 0) |
                ((0xff & data[shift + this.position + 1]) << 8) |
                ((0xff & data[shift + this.position + 2]) << 16) |
                ((data[shift + this.position + 3]) << 24);
    }

    /**
     * Same little-endian read as readIntAt, but throws ExceptionWithContext carrying the absolute
     * offset when the value is below -1, so -1 is still returned.
     */
    public int readIntAtChecked(int shift) {
        final byte[] data = this.data;
        int r = ((0xff & data[shift + this.position]) << 0) |
                ((0xff & data[shift + this.position + 1]) << 8) |
                ((0xff & data[shift + this.position + 2]) << 16) |
                ((data[shift + this.position + 3]) << 24);
        if (r < -1) {
            throw new ExceptionWithContext(null, decode(21, 82, 4107),
                    new Object[] {shift + this.position});
        }
        return r;
    }

    /**
     * Same read, but throws for any negative value, with the absolute offset as context.
     */
    public int readNonNegativeIntAt(int offset) {
        final byte[] data = this.data;
        int r = ((0xff & data[offset + this.position]) << 0) |
                ((0xff & data[offset + this.position + 1]) << 8) |
                ((0xff & data[offset + this.position + 2]) << 16) |
                ((data[offset + this.position + 3]) << 24);
        if (r < 0) {
            throw new ExceptionWithContext(null, decode(82, 140, 9120),
                    new Object[] {offset + this.position});
        }
        return r;
    }

    /**
     * Little-endian, 0..65535, cursor not moved.
     */
    public int readUnsignedShortAt(int shift) {
        final byte[] data = this.data;
        return (0xff & data[shift + this.position]) |
                ((0xff & data[shift + this.position + 1]) << 8);
    }

    /**
     * The high byte is sign-extended, so FF FF gives -1 and 34 12 gives 0x1234.
     */
    public int readShortAt(int shift) {
        final byte[] data = this.data;
        return (0xff & data[shift + this.position]) |
                (((data[shift + this.position + 1])) << 8);
    }

    /**
     * Big-endian, 0..65535, and advances by 2.
     */
    public int readUnsignedShort() {
        final byte[] data = this.data;
        return ((0xff & data[this.position++]) << 8) |
                (0xff & data[this.position++]);
    }

    public int peekUnsignedByteAt(final int offset) {
        return 0xff & this.data[offset + this.position];
    }

    /**
     * Reads a big-endian length, then decodes exactly that many bytes. chararr is sized to the
     * byte count, which is enough because each char takes at least one byte.
     */
    public String readUTF() throws UTFDataFormatException {
        final int utflen = readUnsignedShort();
        final int end = this.position + utflen;
        byte[] bytearr = this.data;
        char[] chararr = new char[utflen];
        int c, char2, char3;
        int count = 0;
        int chararr_count = 0;
        while (this.position < end) {
            c = (int) bytearr[this.position++] & 0xff;
            // The top four bits choose the form: 0–7 one byte, 12–13 two bytes, 14 three bytes.
            // Stray continuation bytes (8–11) and 15 go to the default branch and throw.
            switch (c >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                chararr[chararr_count++] = (char) c;
                break;
            case 12:
            case 13:
                // count keeps the index of the first continuation byte, because position is
                // advanced before that byte is read.
                count = this.position;
                // Throws if the sequence would run past the declared end.
                if (this.position + 1 > end) {
                    throw new UTFDataFormatException(decode(140, 181, 859));
                }
                this.position += 1;
                char2 = (int) bytearr[count];
                // A continuation byte must match 10xxxxxx.
                if ((char2 & 0xC0) != 0x80) {
                    throw new UTFDataFormatException(
                            decode(181, 209, 7650) + this.position);
                }
                chararr[chararr_count++] = (char) (((c & 0x1F) << 6) |
                        ((char2 & 0x3F) << 0));
                break;
            case 14:
                count = this.position;
                if (this.position + 2 > end) {
                    throw new UTFDataFormatException(decode(140, 181, 859));
                }
                this.position += 2;
                char2 = (int) bytearr[count];
                char3 = (int) bytearr[count + 1];
                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                    throw new UTFDataFormatException(
                            decode(181, 209, 7650) + (this.position - 1));
                }
                chararr[chararr_count++] = (char) (((c & 0x0F) << 12) |
                        ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
                break;
            default:
                throw new UTFDataFormatException(
                        decode(181, 209, 7650) + this.position);
            }
        }
        // Only the chars actually decoded are used; on success, position equals end.
        return new String(chararr, 0, chararr_count);
    }

    /**
     * Mode 4 renders the entry at position: a count byte n, then n pairs of kind and value. Kinds
     * 0, 1 and 2 give '[', '.' and '*'. Kind 3 gives the value byte in decimal followed by ';'.
     * Any other kind throws AssertionError. Example: 02 00 00 03 05 gives "[5;". Other modes use
     * Object.toString.
     */
    public String toString() {
        switch (this.mode) {
        case 4:
            StringBuilder res = new StringBuilder(this.data[position] * 2);
            for (int i = 0; i < this.data[position]; i++) {
                switch (this.data[position + i * 2 + 1]) {
                case 0:
                    res.append('[');
                    break;
                case 1:
                    res.append('.');
                    break;
                case 2:
                    res.append('*');
                    break;
                case 3:
                    res.append(this.data[position + i * 2 + 1 + 1]);
                    res.append(';');
                    break;
                default:
                    throw new AssertionError();
                }
            }
            return res.toString();
        case 2:
        case 3:
        default:
            String ret = super.toString();
            return ret;
        }
    }

    /**
     * XORs each table entry in [start, end) with key; end is exclusive.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
