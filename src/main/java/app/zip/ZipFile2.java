/*
 * Reads a ZIP archive held in memory. The constructor finds the end-of-central-directory record
 * and then parses each central directory record into a list of CentralDirectoryEntry. openStream
 * locates an entry's data through its local header. It returns either a raw view for stored data
 * or an inflating stream that checks the uncompressed length. All views are duplicates or slices
 * of one read-only buffer, so streams share the archive bytes but keep their own positions.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public class ZipFile2 implements AutoCloseable {
  private static short encoded[] = {
    5748, 5730, 5745, 5741, 5657, 5635, 5719, 5707, 5702, 5635, 5721, 5706, 5715, 5635,
    5696, 5708, 5710, 5710, 5702, 5709, 5719, 5635, 5702, 5723, 5696, 5702, 5702, 5703, 5635, 5719, 5707, 5702,
    5635, 5721, 5706, 5715, 5635, 5696, 5708, 5709, 5719, 5702, 5709, 5719, 2136, 2171, 2154, 2149, 2149, 2158,
    2159, 2091, 2154, 2169, 2152, 2147, 2146, 2173, 2158, 2168, 2091, 2149, 2148, 2175, 2091, 2168, 2174, 2171,
    2171, 2148, 2169, 2175, 2158, 2159, 2919, 2892, 2886, 2818, 2925, 2884, 2818, 2913, 2887, 2892, 2902, 2896,
    2883, 2894, 2818, 2918, 2891, 2896, 2887, 2881, 2902, 2893, 2896, 2907, 2818, 2897, 2891, 2885, 2892, 2883,
    2902, 2903, 2896, 2887, 2818, 2892, 2893, 2902, 2818, 2884, 2893, 2903, 2892, 2886, 8132, 8171, 8174, 8167,
    8098, 8182, 8173, 8173, 8098, 8177, 8170, 8173, 8176, 8182, 8098, 8182, 8173, 8098, 8160, 8167, 8098, 8163,
    8098, 8184, 8171, 8178, 8098, 8164, 8171, 8174, 8167, 8120, 8098
  };

  /**
   * Returns the encoded entries from index key up to but not including size, each XORed with
   * delta.
   */
  private static String decode(int key, int size, int delta) {
    char[] chars = new char[size - key];
    for (int i = 0; i < size - key; i++) {
      chars[i] = (char) (encoded[key + i] ^ delta);
    }
    return new String(chars);
  }

/**
 * Inflates one entry and counts the output bytes, so a result whose length differs from the size
 * in the central directory is reported.
 */
public static class InflaterEntryStream extends InflaterInputStream {

    private static short table[] = {
      19059, 19017, 19034, 19013, 18944, 19021, 19017, 19027, 19021, 19009, 19028, 19011,
      19016, 18944, 19023, 19022, 18944, 19017, 19022, 19014, 19020, 19009, 19028, 19013, 19012, 18944, 19014,
      19017, 19020, 19013, 18970, 18944, 22894, 22840, 22845, 22894, 24464, 24487, 24487, 24506, 24487, 24565,
      24487, 24496, 24500, 24497, 24508, 24507, 24498, 24565, 24497, 24500, 24481, 24500, 24565, 24499, 24506,
      24487, 24565, 20256, 20334, 20325, 20321, 20338, 20256, 20335, 20326, 20326, 20339, 20325, 20340, 20256
    };

    private static String decode(int key, int size, int delta) {
      char[] chars = new char[size - key];
      for (int i = 0; i < size - key; i++) {
        chars[i] = (char) (table[key + i] ^ delta);
      }
      return new String(chars);
    }
    public long bytesRead;
        public final CentralDirectoryEntry entry;

        @Override
        @SuppressWarnings("all")
        public int available() throws IOException {
          // InflaterInputStream.available gives 0 once the end is reached and 1 before that;
          // otherwise this reports the uncompressed bytes still expected, so size 1000 with 400
          // read gives 600.
          return super.available() == 0 ? 0 : (int) (entry.size - bytesRead);
        }
        @Override
        public int read(byte[] buf, int byteOffset, int byteCount) throws IOException {
          int count;
          try {
            count = super.read(buf, byteOffset, byteCount);
          } catch (IOException e) {
            // Rethrows with the entry name and the byte count reached, keeping the original
            // exception as the cause.
            throw new IOException(
              decode(36, 59, 24533) + 
              entry.name +
              decode(59, 72, 20224) +
              bytesRead,
              e
            );
          }
          if (count == -1) {
            // At end of stream the total must equal entry.size exactly; a truncated result raises
            // an IOException.
            if (entry.size != bytesRead) {
              throw new IOException(
                decode(0, 32, 18976) +
                bytesRead +
                decode(32, 36, 22862) +
                entry.size
              );
            }
          } else {
            bytesRead += count;
          }
          return count;
        }

        public InflaterEntryStream(
          InputStream in,
          Inflater inf,
          int byteCount,
          CentralDirectoryEntry en
        ) {
            // byteCount becomes the input buffer size of InflaterInputStream.
            super(in, inf, byteCount);
            bytesRead = 0L;
            entry = en;
        }
  }

    /**
     * Reads by advancing the wrapped buffer's own position, so each stream needs its own slice or
     * duplicate.
     */
    public static class ByteBufferInputStream extends InputStream {

        public final ByteBuffer buffer;

        public ByteBufferInputStream(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public int read() {
            if (!buffer.hasRemaining()) {
                return -1;
            }
            // Masking returns 0 to 255, so a 0xFF byte is not mistaken for end of stream.
            return buffer.get() & 0xff;
        }

        @Override
        public int read(byte[] bytes, int off, int len) {
            if (!buffer.hasRemaining()) {
                return -1;
            }
            // Copies at most what remains, so the last read can return fewer than len bytes.
            int length = Math.min(len, buffer.remaining());
            buffer.get(bytes, off, length);
            return length;
        } // end of read()

    } // end of static inner class, ByteBufferInputStream

    public final ByteBuffer buffer;
    public List<CentralDirectoryEntry> entries;

    //overrides AutoCloseable.close() with empty method
    public void close() {
      // Backed by a byte array, so no resources to free.
    }

    public ZipFile2(byte[] archive) throws ZipException {
      // The array is wrapped without copying; the view is read-only and little-endian to match the
      // ZIP fields.
      ByteBuffer buffer = this.buffer = ByteBuffer.wrap(archive).asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
      final int END_RECORD_SIZE = 22;
      // 22 bytes is the end record without its comment, so a smaller input cannot be an archive.
      long endOffset = buffer.limit() - END_RECORD_SIZE;
      if (endOffset < 0) {
        throw new ZipException(
          decode(118, 151, 8066) +
          buffer.limit()
        );
      }
      // The comment after the end record is at most 65535 bytes, so the search goes back at most
      // 65536 bytes; a 100-byte archive scans offsets 78 down to 0.
      long stopOffset = endOffset - 65536;
      if (stopOffset < 0) {
        stopOffset = 0;
      }
      // Scans backwards, so the match nearest the end is used. If none matches, endOffset ends at
      // stopOffset - 1 and the else branch below throws.
      do {
        buffer.position((int) endOffset);
        if (buffer.getInt() == 0x06054b50L) {
          break;
        }
      } while (--endOffset >= stopOffset);
      int entryCount;
      long centralDirOffset;
      if (endOffset >= stopOffset) {
        int diskNumber = buffer.getShort() & 0xFFFF;
        int diskWithCentralDir = buffer.getShort() & 0xFFFF;
        int entryCountOnThisDisk = buffer.getShort() & 0xFFFF;
        entryCount = buffer.getShort() & 0xFFFF;
        // Skips the 4-byte central directory size; each record's own length fields are used
        // instead.
        buffer.position(buffer.position() + 4);
        centralDirOffset = buffer.getInt() & 0xFFFFFFFFL;
        int commentByteCount = buffer.getShort() & 0xFFFF;
        // Only single-disk archives are accepted: every entry must be on disk 0 together with the
        // directory.
        if (entryCountOnThisDisk == entryCount && diskNumber == 0 &&
            diskWithCentralDir == 0) {
        } else {
          throw new ZipException(
            decode(44, 74, 2059)
          );
        }
        if (commentByteCount > 0) {
          // A comment running past the buffer is only reported on stderr, not rejected.
          if (commentByteCount > buffer.remaining()) {
            System.err.println(
              decode(0, 44, 5667)
            );
          } else {
            buffer.position(buffer.position() +
              commentByteCount);
          }

        }

      } else {
        throw new ZipException(
          decode(74, 118, 2850)
        );
      }

      final boolean zipAlign = true;
      // duplicate gives an independent position over the same bytes but resets the byte order to
      // big-endian, hence the order call. Each CentralDirectoryEntry constructor advances
      // dirBuffer to the next record.
      ByteBuffer dirBuffer =
        (ByteBuffer) buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
          .position((int) centralDirOffset);
      // The capacity is the declared count; the list can end up shorter because of the filter
      // below.
      entries = new ArrayList<>(entryCount);
      for (int i = 0; i < entryCount; i++) {
        CentralDirectoryEntry ent =
          new CentralDirectoryEntry(dirBuffer, zipAlign);
        // Skip entries whose local header does not lie before the central directory.
        if (ent.localHeaderOffset < centralDirOffset) {
          entries.add(ent);
        }
      }
    }




    /**
     * Reads the local header at the entry's offset: 30 fixed bytes, then the name and extra
     * fields. Their lengths, at offsets 26 and 28, can differ from the central directory's, so
     * they are read here. Absolute getShort calls leave this.buffer's position unchanged.
     */
    public InputStream openStream(CentralDirectoryEntry en) {
      ByteBuffer buffer = this.buffer;
      int nameFieldLen = buffer.getShort((int) (en.localHeaderOffset + 26L)) & 0xffff;
      int extraLen = buffer.getShort((int) (en.localHeaderOffset + 28L)) & 0xffff;
      long start = en.localHeaderOffset + 30 + nameFieldLen + extraLen;
      buffer = (ByteBuffer) buffer.duplicate()
        .position((int) (start));
      int method = en.compressionMethod;
      int flagStored = 0;
      // Any non-zero method is treated as deflate; Inflater(true) expects raw deflate data with no
      // zlib header, as ZIP stores it.
      boolean interpretData = method != flagStored;
      if (interpretData) {
        ByteBuffer compressed = (ByteBuffer) buffer.slice()
          .order(ByteOrder.LITTLE_ENDIAN)
          .limit((int) en.compressedSize);
        // The input buffer size is the entry size clamped to 1024..65535: size 500 gives 1024,
        // 5000 gives 5000, and 200000 gives 65535.
        int byteCount = Math.max(1024, (int) Math.min(en.size, 65535));
        return new InflaterEntryStream(new ByteBufferInputStream(compressed),
          new Inflater(true), byteCount, en);
      } else {
        // Stored data is uncompressed, so the view is limited by en.size rather than
        // compressedSize.
        ByteBuffer stored = (ByteBuffer) buffer.slice()
          .order(ByteOrder.LITTLE_ENDIAN)
          .limit((int) en.size);
        return new ByteBufferInputStream(stored);
      }
    }
}
