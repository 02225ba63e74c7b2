/*
 * Adapts an open JarFile to ResourceSource: each path is joined with a fixed decoded suffix to
 * name the entry, exists looks that entry up, and readBytes copies the entry's whole stream into a
 * byte array. The jar is only held, never opened or closed here, so its lifetime belongs to the
 * caller.
 */
package app.jar3;

import app.collect2.Utils;
import app.io.ResourceSource;
import app.rewrite.NodeRewriter;
import app.util3.ByteReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Jar resource source.
 */
public final class JarResourceSource implements ResourceSource {
    public final JarFile jarFile;

    /**
     * Construct an object for getting resources from a jar file.
     *
     * @param jar The jar file.
     */
    public JarResourceSource(JarFile jar) {
        jarFile = jar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists(String path) {
        // The suffix is table values 0 to 5 XORed with the key; readBytes builds its name from a
        // separate range and key.
        String concat = NodeRewriter.concat(path, encodedStrings(0, 6, 0 * 141 + 2703 - 0 * 141));
        return null != jarFile.getJarEntry(concat);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] readBytes(String path) throws IOException {
        String entryName = NodeRewriter.concat(path, encodedStrings(6, 12, 4 * 85 - 4 * 85 + 526));
        JarEntry jarEntry = jarFile.getJarEntry(entryName);
        // A missing entry returns null instead of throwing.
        if (null == jarEntry) {
            return null;
        }
        InputStream inputStream = jarFile.getInputStream(jarEntry);
        byte[] b;
        try {
            NodeRewriter.checkNotNullParam(inputStream, encodedStrings(12, 14, 2765));
            b = ByteReader.readAll(inputStream);
        } catch (Throwable th) {
            // On failure the stream is closed with the throwable passed to closeSafely, and the
            // original throwable is rethrown.
            try {
                // Rethrowing inside try-finally closes the stream with the failure passed along
                // while the same throwable still propagates.
                throw th;
            } finally {
                Utils.closeSafely(inputStream, th);
            }
        }
        // Only the success path reaches here, so the close gets no pending throwable.
        Utils.closeSafely(inputStream, null);
        return b;
    }

    private static short[] encodedStrings = {2721, 2796, 2787, 2798, 2812, 2812, 0 * 444 + 544 - 0 * 444, 0 * 292 + 621 - 0 * 292, 1053 - 443 * 1, 623, 637, 1315 - 678 * 1, 2724, 2745};

    /**
     * XOR-decodes the half-open range [start, end) of the table with mask.
     */
    private static String encodedStrings(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ mask);
        }
        return new String(chars);
    }
}
