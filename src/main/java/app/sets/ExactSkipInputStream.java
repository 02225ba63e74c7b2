/*
 * Wraps a byte array in a DataInputStream and adds skipExactly, which throws IOException when skip
 * reports fewer bytes than requested, as a ByteArrayInputStream does when fewer bytes remain.
 */
package app.sets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Byte array backed stream whose skip fails unless the full count is skipped.
 */
public class ExactSkipInputStream extends DataInputStream {
    public void skipExactly(int skip) throws IOException {
        boolean flag = Utils.assertionsEnabled;

        if (skip(skip) != skip) {
            throw new IOException(decode(0, 23, 8319));
        }
    }

    public ExactSkipInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }

    private static short[] encoded = {8207, 8205, 8218, 8210, 8222, 8203, 8202, 8205, 8218, 8287, 8218, 8209, 8219, 8287, 8208, 8217, 8287, 8204, 8203, 8205, 8218, 8222, 8210};

    /**
     * Builds message text by XORing entries start to end-1 of encoded with mask.
     */
    private static String decode(int start, int end, int mask) {
        char[] result = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encoded[start + i] ^ mask);
        }

        return new String(result);
    }
}
