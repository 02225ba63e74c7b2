/*
 * Serves entries of one open JarFile through the CacheStore interface. fetchBytes reads a named
 * entry fully into memory and pairs the bytes with that name. list returns a new empty list on
 * each call, store does nothing, and load returns its argument. The JarFile belongs to the caller
 * and is never closed here.
 */
package app.jar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import analysis.Pair;

import app.collect2.Utils;
import app.rewrite.NodeRewriter;
import app.store.CacheStore;
import app.util3.ByteReader;

public final class JarEntrySource implements CacheStore {
    private static short[] encodedChars = {2191, 2194};
    public final JarFile jarFile;

    @Override
    public final Collection list(String path) {
        return new ArrayList<>();
    }

    public JarEntrySource(JarFile jarFile) {
        this.jarFile = jarFile;
    }

    /**
     * Builds a string from encodedChars[start, end) by XOR-ing each value with key, so end must
     * not be below start and both must lie within the array.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public final void store(String name, String value) {
    }

    @Override
    public final String load(String what) {
        return what;
    }

    @Override
    public final Pair<byte[], String> fetchBytes(String name) throws IOException {
        JarEntry jarEntry = this.jarFile.getJarEntry(name);
        InputStream inputStream = this.jarFile.getInputStream(jarEntry);
        Pair<byte[], String> pair;
        try {
            NodeRewriter.checkNotNullParam(inputStream, decodeChars(0, 2, 2278));
            byte[] data = ByteReader.readAll(inputStream);
            pair = new Pair<>(data, name);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                Utils.closeSafely(inputStream, th);
            }
        }
        // On success the stream is closed with a null cause before the pair is returned.
        Utils.closeSafely(inputStream, null);
        return pair;
    }
}
