/*
 * Turns a set of picked paths into raw byte arrays and passes them to TreeFragment.showItems. A
 * single path with one particular suffix is opened as a zip. Each non-directory entry whose name
 * has a given prefix and ends in `ext` is then read into memory. Otherwise every path must end in
 * `ext`; each file is read whole, and the reader copes with files that shrink or grow during the
 * read. If any path lacks `ext`, only a message is shown. All exceptions, checked ones included,
 * escape load unwrapped through sneakyThrow.
 */
package app.editor;

import app.collect2.Utils;
import app.files.ExposedByteStream;
import app.rewrite.NodeRewriter;
import app.ui.MenuViewHolder;
import app.util3.ByteReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import picker.Loader;
import app.text.StringUtil;

public final class FileLoader implements Loader, MenuViewHolder.Listener, MenuViewHolder.Host {
    private static short[] ENCODED = {6688, 6716, 6717, 6695, 6768, 6756, 2723, 2793, 2792, 2805, 296, 295, 290, 299, 317,
            277, 382, 275, 8683, 8612, 8629, 8622, 7387, 7376, 7370, 7372, 7367, 7312, 7376, 7391, 7379, 7387, 6085,
            6100, 6095, 6026, 6081, 6090, 6096, 6102, 6093, 6081, 6103, 6028, 6029, 7241, 7238, 7243, 7257, 7257, 7247,
            7257, 9825, 9840, 9835, 9774, 9831, 9829, 9844, 9801, 9838, 9840, 9845, 9844, 9811, 9844, 9842, 9829, 9825,
            9837, 9768, 9829, 9838, 9844, 9842, 9849, 9769, 7966, 7939, 2465, 2446, 2443, 2434, 2503, 2000, 2011, 1996,
            2011, 1940, 1999, 1998, 2003, 2006, 1940, 2043, 1992, 1992, 2011, 1987, 1993, 1940, 2009, 2005, 1994, 1987,
            2037, 2012, 1938, 1998, 2002, 2003, 1993, 1942, 1946, 2004, 2015, 1997, 2025, 2003, 1984, 2015, 1939, 5342,
            5271, 5261, 5342, 5258, 5265, 5265, 5342, 5276, 5271, 5273, 5342, 5258, 5265, 5342, 5272, 5271, 5258, 5342,
            5271, 5264, 5342, 5267, 5275, 5267, 5265, 5260, 5255, 5328, 9952, 9897, 9907, 9952, 9908, 9903, 9903, 9952,
            9890, 9897, 9895, 9952, 9960, 493, 431, 436, 441, 424, 446, 484, 493, 441, 418, 493, 427, 420, 441, 493,
            420, 419, 493, 416, 424, 416, 418, 447, 436, 483, 9454, 9426, 9435, 9439, 9421, 9435, 9374, 9421, 9435,
            9426, 9435, 9437, 9418, 9374, 9435, 9431, 9418, 9430, 9435, 9420, 9374, 9360, 9434, 9435, 9414, 9374, 9432,
            9431, 9426, 9435, 9366, 9421, 9367, 9374, 9425, 9420, 9374, 9439, 9374, 9421, 9431, 9424, 9433, 9426, 9435,
            9374, 9360, 9439, 9422, 9429, 9374, 9432, 9431, 9426, 9435};

    /**
     * Fragment that receives the loaded byte arrays.
     */
    public final TreeFragment owner;

    @Override
    public void load(String[] paths) {
        try {
            TreeFragment fragment = this.owner;
            NodeRewriter.checkNotNullMessage(fragment, decode(0, 6, 6740));

            String ext = decode(6, 10, 2701);
            boolean hasDir = false;

            // Only a lone path can take the zip branch; several paths always go to the per-file
            // branch, whatever their suffixes.
            if (paths.length == 1) {
                String single = paths[0];
                NodeRewriter.checkNotNullParam(single, decode(10, 18, 334));
                if (StringUtil.endsWith(single, decode(18, 22, 8645), false, 2)) {
                    hasDir = true;
                }
            }

            if (hasDir) {
                String path = paths[0];
                NodeRewriter.checkNotNullParam(path, decode(10, 18, 334));

                // Records any failure so closeSafely knows about it; the original throwable is
                // then rethrown unchanged after the zip is closed.
                Throwable resultError = null;
                ZipFile zipFile = new ZipFile(path);
                try {
                    List payloadList = new ArrayList();
                    Enumeration entries = zipFile.entries();
                    NodeRewriter.checkNotNullParam(entries, decode(32, 45, 6052));

                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        // Directory entries carry no data and are skipped.
                        if (entry.isDirectory()) continue;

                        NodeRewriter.checkNotNullParam(entry.getName(), decode(22, 32, 7358));
                        // Entries outside the prefix are dropped before the suffix test.
                        if (!StringUtil.startsWith(entry.getName(), decode(45, 52, 7210), false, 2)) continue;

                        NodeRewriter.checkNotNullParam(entry.getName(), decode(22, 32, 7358));
                        if (StringUtil.endsWith(entry.getName(), ext, false, 2)) {
                            InputStream is = zipFile.getInputStream(entry);
                            NodeRewriter.checkNotNullParam(is, decode(52, 77, 9728));
                            // Each matching entry is read fully into memory; the list follows the
                            // zip's entry enumeration order.
                            byte[] data = ByteReader.readAll(is);
                            payloadList.add(data);
                        }
                    }

                    // Called even when no entry matched, in which case the fragment gets an empty
                    // list.
                    fragment.showItems(payloadList);
                } catch (Throwable t) {
                    resultError = t;
                    throw t;
                } finally {
                    Utils.closeSafely(zipFile, resultError);
                }
            } else {
                // For an empty paths array the loop never runs, allMatch stays true, and showItems
                // receives an empty list.
                boolean allMatch = true;
                for (String p : paths) {
                    NodeRewriter.checkNotNullParam(p, decode(77, 79, 8055));
                    if (!StringUtil.endsWith(p, ext, false, 2)) {
                        allMatch = false;
                        break;
                    }
                }

                if (allMatch) {
                    List payloadList = new ArrayList();

                    for (String path : paths) {
                        File file = new File(path);
                        // Each file gets its own stream, closed in the finally block below before
                        // the next file is opened.
                        FileInputStream fis = new FileInputStream(file);
                        Throwable resultError = null;
                        byte[] bytes;
                        try {
                            long len = file.length();
                            // A byte array cannot hold more than Integer.MAX_VALUE bytes, so the
                            // read stops before allocating: a 3,221,225,472-byte file exceeds
                            // 2,147,483,647 and throws OutOfMemoryError.
                            if (len > Integer.MAX_VALUE) {
                                throw new OutOfMemoryError(decode(79, 84, 2535) + file + decode(151, 164, 9920) + len + decode(164, 189, 461));
                            }
                            int size = (int) len;
                            bytes = new byte[size];
                            int bytesRead;
                            int readOffset = 0;
                            int remaining = size;
                            // read may return fewer bytes than asked, so the loop repeats until
                            // the buffer is full or read returns -1 at end of stream.
                            while (remaining > 0 && (bytesRead = fis.read(bytes, readOffset, remaining)) >= 0) {
                                remaining -= bytesRead;
                                readOffset += bytesRead;
                            }
                            // The file may have shrunk or grown since its length was taken
                            if (remaining > 0) {
                                // Trims to the bytes actually read: a file reported as 100 bytes
                                // that yields only 60 gives a 60-byte array.
                                bytes = Arrays.copyOf(bytes, readOffset);
                                NodeRewriter.checkNotNullParam(bytes, decode(84, 122, 1978));
                            } else {
                                // After a full buffer, one extra read tells an exact fit (-1) from
                                // a file that grew after its length was taken.
                                int b = fis.read();
                                if (b != -1) {
                                    // The probe byte is written first, so the stream holds every
                                    // byte past the original length in order.
                                    ExposedByteStream bos = new ExposedByteStream(8193);
                                    bos.write(b);
                                    ByteReader.copyStream(fis, bos, 0, 2);
                                    // The sum wraps negative on int overflow, which is caught here
                                    // before an array of that size is requested.
                                    int totalLen = size + bos.size();
                                    if (totalLen < 0) {
                                        throw new OutOfMemoryError(decode(79, 84, 2535) + file + decode(122, 151, 5374));
                                    }
                                    byte[] buf = bos.getBuffer();
                                    // The array is widened to the combined length and the buffered
                                    // bytes are copied in at offset size: 100 original bytes plus
                                    // 20 extra give 120 bytes, with the extra at 100..119. Only
                                    // bos.size() bytes are copied because the exposed buffer can
                                    // be longer.
                                    byte[] expanded = Arrays.copyOf(bytes, totalLen);
                                    NodeRewriter.checkNotNullParam(expanded, decode(84, 122, 1978));
                                    System.arraycopy(buf, 0, expanded, size, bos.size() - 0);
                                    bytes = expanded;
                                }
                            }
                        } catch (Throwable t) {
                            resultError = t;
                            throw t;
                        } finally {
                            // Runs whether reading succeeded or threw, so the stream is closed on
                            // every path.
                            Utils.closeSafely(fis, resultError);
                        }
                        // Arrays are added in the same order as the paths.
                        payloadList.add(bytes);
                    }

                    fragment.showItems(payloadList);
                } else {
                    // Reached when at least one path lacks `ext`; nothing is read and showItems is
                    // not called.
                    ByteReader.showMessage(decode(189, 244, 9406), 0, 2);
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow never returns normally; the `throw` only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The int argument is not stored, so instances made with different values behave the same.
     */
    public FileLoader(TreeFragment fragment, int type) {
        this.owner = fragment;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // XORs ENCODED[start..end-1] with key into a string of end - start chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown as is,
        // without wrapping, whatever its type.
        throw (T) thrown;
    }
}
