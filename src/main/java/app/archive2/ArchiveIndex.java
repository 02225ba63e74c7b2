/*
 * Maps asset paths to entries and reads an entry's bytes from a ByteSource only when asked,
 * wrapping them in an ExactSkipInputStream; skipHeader steps a stream past a counted list of
 * length-prefixed records.
 */
package app.archive2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.scan.ByteSource;

import app.sets.ExactSkipInputStream;

public class ArchiveIndex {

    public static class IndexEntry {
        public final String name;
        public final String path;

        public IndexEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Reads an unsigned 16-bit record count, then per record skips 2 bytes, reads a 4-byte length
     * and skips that many bytes; one record of length 4 consumes 2 + 2 + 4 + 4 = 12 bytes.
     */
    public static void skipHeader(ExactSkipInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            in.skipExactly(2);
            int len = in.readInt();
            in.skipExactly(len);
        }
    }

    /**
     * Keyed by asset path; callers must fill it before open can find anything.
     */
    public final Map<String, IndexEntry> entries = new HashMap<>();
    public final ByteSource source;

    public ArchiveIndex(ByteSource source) {
        this.source = source;
    }

    /**
     * Returns null for an unknown path; otherwise every call reads the entry again from source by
     * its name and path.
     */
    public ExactSkipInputStream open(String assetPath) throws IOException {
        IndexEntry entry = entries.get(assetPath);
        if (entry == null) return null;
        byte[] data = source.readEntry(entry.name, entry.path);
        return new ExactSkipInputStream(data);
    }
}
