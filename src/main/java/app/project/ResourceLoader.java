/*
 * Reads an entry's content through a decoder, from a plain file on disk when the entry has no
 * location or from a named entry inside a zip archive otherwise. Both paths open a buffered
 * stream, pass its size and the stream to the decoder's readEntries, and close the stream and
 * archive with try-with-resources.
 */
package app.project;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.router.ExportTask;
import app.zip.ZipUtils;
import exception.FormattedException;

/**
 * Loads and decodes a file entry, either from a plain file or from an entry inside a zip archive.
 */
public final class ResourceLoader {

    public static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ResourceLoader.class);

    /**
     * Marker type for decoders of an entry's content.
     */
    public static interface StreamDecoder<T> {}

    /**
     * The tree this loader was built for; loadResource is static and does not read it.
     */
    public final ProjectTree source;

    public ResourceLoader(ProjectTree source) {
        this.source = source;
    }

    /**
     * Decodes the given entry. Returns null if the zip entry is not accepted;
     * any exception is wrapped in a FormattedException naming the entry's path.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadResource(FileEntry id, StreamDecoder<T> decoder) throws FormattedException {
        try {
            // A null location means id.path names a file on disk.
            FileEntry.Location2 location2 = id.location;
            if(location2 == null){
                final File file = new File(id.path);
                try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
                    // File.length returns 0 for a missing file, but the FileInputStream
                    // constructor has already thrown in that case.
                    final long size = file.length();
                    // The decoder must be an ExportTask; any other StreamDecoder fails the cast,
                    // and the ClassCastException is wrapped like any other failure.
                    return (T) ((ExportTask) decoder).readEntries(size, stream);
                }
            }
            try (ZipFile fis2 = new ZipFile(location2.file)) {
                ZipEntry entry = fis2.getEntry(location2.label);
                // A missing entry is an error, not a null result; the IOException message ends
                // with the location.
                if (entry == null) {
                    throw new IOException(decodeString(0, 21, 687) + location2);
                }
                // Entries that ZipUtils.isReadable rejects return null before any stream is
                // opened.
                if(!ZipUtils.isReadable(entry)){
                    return null;
                }
                try (InputStream stream = new BufferedInputStream(fis2.getInputStream(entry))) {
                    // ZipEntry.getSize returns -1 when the archive does not record the size, and
                    // that value reaches the decoder as is.
                    final long size = entry.getSize();
                    return (T) ((ExportTask) decoder).readEntries(size, stream);
                }
            }

        } catch (Exception e) {
            // The catch also covers the IOException for a missing entry, so callers see every
            // failure as a FormattedException.
            throw new FormattedException(androidx.activity.result.a_2.a(decodeString(21, 35, 2718)).append(id.path).toString(), e);
        }
    }

    /**
     * Each char is charTable[start + i] XOR key, for i below end - start.
     */
    private static String decodeString(int start, int end, int key) {
        char[] tmpString = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            tmpString[i] = (char) (charTable[start + i] ^ key);
        }
        return new String(tmpString);
    }

    private static short[] charTable = {
            757, 710, 735, 655, 714, 705, 731, 733, 726, 655, 705, 704, 731, 655, 713, 704, 730, 705, 715, 661, 655, 2779, 2796, 2796, 2801, 2796, 2750, 2810, 2811, 2813, 2801, 2810, 2811, 2724, 2750
    };}
