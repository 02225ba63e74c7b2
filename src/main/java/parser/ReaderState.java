/*
 * Parses a string pool chunk and small fields of a compiled resource table through a shared
 * DataReader, and keeps the table that entries go into. Offsets are checked against the reader's
 * running position, so chunks must be read in stream order. readStringArray reads the header and
 * offset table, jumps to the string data, reads the whole rest of the chunk, then decodes each
 * string at its offset as UTF-8 or UTF-16.
 */
package parser;

import entries.MemberRef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one resource table parse: the reader, and the table the entries go into.
 */
public class ReaderState {
    /** The parsed table: its package name and its entries. */
    public static class Table {
        public String className;
        public final List<MemberRef> members = new ArrayList<>();
    }

    /**
     * Must be set before any read method is called; every method here reads through it.
     */
    public DataReader reader;
    public final Table table = new Table();

    /** A string pool chunk: its strings, in UTF-8 or UTF-16 as its flags say. */
    public String[] readStringArray() throws IOException {
        // Chunk-relative offsets below (strings start and size) are added to this start to get
        // absolute positions.
        long start = reader.position;
        // The chunk must begin with type 1, or the parse fails with the offset of that u2.
        reader.expect(1, "string pool");
        // The header size u2 is read only to advance past it.
        reader.readU2();
        // Masked to unsigned so a size of 2^31 or more does not turn negative.
        long size = reader.readU4() & 0xffffffffL;
        int count = reader.readU4();
        int styleCount = reader.readU4();
        int flags = reader.readU4();
        // The strings start is relative to the chunk start, so with start 0x100 and field 0x40 the
        // data begins at 0x140.
        long stringsStart = start + (reader.readU4() & 0xffffffffL);
        // The styles start is read and dropped; style data is never decoded.
        reader.readU4();
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            // Each offset is relative to the string data, and is used as an index into data below.
            offsets[i] = reader.readU4();
        }
        // Style offsets are consumed only so the reader reaches the string data.
        for (int i = 0; i < styleCount; i++) {
            reader.readU4();
        }
        // Bit 0x100 of the flags marks UTF-8 strings; without it, strings are UTF-16.
        boolean utf8 = (flags & 0x100) != 0;
        // Throws if the header and offset table ran past the stated strings start.
        reader.jump(stringsStart, "string data");
        long end = start + size;
        // Reads from the strings start to the end of the chunk, style data included. The long
        // difference is cast to int, so a chunk over 2 GB cannot be read.
        byte[] data = reader.readBytes((int) (end - stringsStart));
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            // An offset outside data throws ArrayIndexOutOfBoundsException.
            strings[i] = utf8 ? utf8At(data, offsets[i]) : utf16At(data, offsets[i]);
        }
        return strings;
    }

    private static String utf8At(byte[] data, int at) {
        // The UTF-16 length, then the byte length, each one or two bytes long.
        at += (data[at] & 0x80) != 0 ? 2 : 1;
        // The byte length: when its high bit is set it spans two bytes, so 0x81 0x05 give (1 << 8)
        // | 5 = 261 bytes.
        int length = data[at] & 0xff;
        if ((length & 0x80) != 0) {
            length = (length & 0x7f) << 8 | data[at + 1] & 0xff;
            at += 2;
        } else {
            at += 1;
        }
        // Decodes using the byte length; the UTF-16 length skipped above is not checked.
        return new String(data, at, length, StandardCharsets.UTF_8);
    }

    private static String utf16At(byte[] data, int at) {
        // The length in UTF-16 code units, as a little-endian u2.
        int length = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
        at += 2;
        // A high bit set means a second u2 follows. The words 0x8001 and 0x0002 give (1 << 16) | 2
        // = 65538 units.
        if ((length & 0x8000) != 0) {
            length = (length & 0x7fff) << 16 | (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
            at += 2;
        }
        // Each code unit is two bytes, so the byte count is length * 2.
        return new String(data, at, length * 2, StandardCharsets.UTF_16LE);
    }

    /** A two-letter code of a configuration (language or country); empty when unset. */
    public String readString() throws IOException {
        // Both bytes are always read, so the reader advances by two even when the code is empty.
        int first = reader.readU1();
        int second = reader.readU1();
        // A zero first byte means unset, whatever the second byte holds.
        if (first == 0) {
            return "";
        }
        // Each byte becomes a char by its raw value, so the two bytes "e" and "n" give "en".
        return new String(new char[] {(char) first, (char) second});
    }

    /** One resource value: its data type and its data. */
    public Object readEntry() throws IOException {
        // The first three bytes are read and dropped. Only the fourth byte, the data type, and the
        // u4 after it are kept.
        reader.readU2();
        reader.readU1();
        int dataType = reader.readU1();
        int data = reader.readU4();
        // Returned as an int array {dataType, data}, although the declared type is Object.
        return new int[] {dataType, data};
    }
}
