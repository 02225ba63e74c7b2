/*
 * Reads unsigned little-endian integers and raw bytes one byte at a time from a stream, and counts
 * each byte consumed in position. Position checks and forward jumps are built on that count.
 * expect, jump and fail throw IOException with the offset, so a malformed table stops the parse at
 * the byte where it went wrong.
 */
package parser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Little-endian reader over a stream that keeps its position, for the compiled resource table.
 */
public class DataReader {
    /** Names in the table are stored as UTF-16 code units. */
    public static final Charset CHARSET = StandardCharsets.UTF_16LE;

    public final InputStream in;
    /**
     * Counts only bytes read through readU1. Reading from in directly would leave it behind the
     * stream and break jump and the error offsets.
     */
    public long position;

    public DataReader(InputStream in) {
        this.in = in;
    }

    public int readU1() throws IOException {
        int b = in.read();
        // InputStream.read returns -1 at end of stream, so a short input ends in EOFException
        // rather than in a bogus byte.
        if (b < 0) {
            throw new EOFException("at 0x" + Long.toHexString(position));
        }
        // Advanced only after a byte was really read, so the EOF message names the first missing
        // offset.
        position++;
        return b;
    }

    public int readU2() throws IOException {
        // Java evaluates the left operand first, so the first byte is the low one: bytes 0x34 then
        // 0x12 give 0x1234.
        return readU1() | readU1() << 8;
    }

    public int readU4() throws IOException {
        // The result is an int, so values of 2^31 and above come back negative. Callers that need
        // the full range mask them with 0xffffffffL.
        return readU2() | readU2() << 16;
    }

    public byte[] readBytes(int count) throws IOException {
        // A negative count throws NegativeArraySizeException before anything is read.
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) readU1();
        }
        return bytes;
    }

    public void skip(long count) throws IOException {
        // Skips byte by byte through readU1, so position stays exact and running out of input
        // throws EOFException.
        for (long i = 0; i < count; i++) {
            readU1();
        }
    }

    /** Reads a u2 that must be the expected value. */
    public void expect(int expected, String message) throws IOException {
        // The offset is taken before the read so the error points at the start of the bad u2, not
        // after it.
        long at = position;
        int value = readU2();
        if (value != expected) {
            throw new IOException(message + ": 0x" + Integer.toHexString(value) + " at 0x" + Long.toHexString(at));
        }
    }

    /** Moves forward to the absolute position; moving back is an error. */
    public void jump(long target, String message) throws IOException {
        // The stream cannot be rewound. A target behind the current position is an error instead
        // of a silent no-op.
        if (target < position) {
            throw new IOException(message + ": 0x" + Long.toHexString(target) + " is behind 0x" + Long.toHexString(position));
        }
        skip(target - position);
    }

    /** Checks that the reader stands at the absolute position, moving forward to it if needed. */
    public void seek(long target, String message) throws IOException {
        // Behaves exactly like jump: same checks and the same forward skip.
        jump(target, message);
    }

    /** Reports a value that is not the expected one. */
    public void fail(String message, int expected, int actual) throws IOException {
        // Always throws; it never returns normally.
        throw new IOException(message + ": expected " + expected + ", got " + actual
                + " at 0x" + Long.toHexString(position));
    }
}
