/*
 * Has a single method, readEntry, which returns the requested bytes and may throw IOException.
 */
package app.scan;

import java.io.IOException;

/** Gives the bytes of a class file: a loose file (entry null) or an entry of the archive at path. */
public interface ByteSource {
   byte[] readEntry(String path, String entry) throws IOException;
}
