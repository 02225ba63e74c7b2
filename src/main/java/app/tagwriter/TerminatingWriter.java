package app.tagwriter;

import app.io.BaseWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Base writer that writes an extra fragment before ending a line.
 */
public class TerminatingWriter extends BaseWriter {
    /**
     * Constructor.
     */
    public TerminatingWriter(Writer dev) {
        super(dev);
    }

    @Override
    public void endLine() throws IOException {
        // The fragment goes out before the base line ending, on every line.
        out.write(decodeString(0, 2, 295));
        super.endLine();
    }

    /**
     * Encoded fragments
     */
    private static short[] encoded = {260, 263};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
