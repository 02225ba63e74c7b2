/*
 * Parses one ZIP central directory record from a shared little-endian buffer, keeping the
 * compression method, sizes, name, local header offset and, optionally, the extra field. The
 * constructor reads the fixed 46-byte part through a slice. It then reads the variable name, extra
 * and comment fields from the caller's buffer, so that buffer ends at the start of the next
 * record. Instances are copied with clone, which duplicates the extra array.
 */
package app.zip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipException;

public final class CentralDirectoryEntry implements Cloneable {
  private static short table[] = {
    4195, 4139, 4214, 4195, 4203, 4139, 62, 24, 19, 9, 15, 28, 17, 93, 57, 20, 15, 24, 30,
    9, 18, 15, 4, 93, 56, 19, 9, 15, 4, 8884, 8935, 8957, 8947, 8954, 8949, 8928, 8929, 8934, 8945, 8884, 8954,
    8955, 8928, 8884, 8946, 8955, 8929, 8954, 8944, 8879, 8884, 8931, 8949, 8935, 8884
  };

  /**
   * Returns the table entries from index key up to but not including size, each XORed with delta;
   * key 6 and size 29 give 23 chars.
   */
  private static String decode(int key, int size, int delta) {
    char[] chars = new char[size - key];
    for (int i = 0; i < size - key; i++) {
      chars[i] = (char) (table[key + i] ^ delta);
    }
    return new String(chars);
  }
  
  public int compressionMethod;
  public long compressedSize;
  public long size;
  public String name;
  public byte[] extra;
  public int nameLength;
  public long localHeaderOffset;

  @SuppressWarnings("all")
  public CentralDirectoryEntry(
    ByteBuffer in,
    boolean zipAlign
  ) throws ZipException {
    // The slice starts at the record, so the absolute positions below are offsets within it; its
    // order must be set because a new slice is big-endian.
    ByteBuffer c = in.slice().order(ByteOrder.LITTLE_ENDIAN);
    c.limit(46);
    // Advance the caller's buffer past the fixed part now; the name, extra and comment are then
    // read directly from it.
    in.position(in.position() + 46);
    int sig = c.getInt();
    // Any value other than the record signature is rejected, and the value actually read is
    // formatted into the message.
    if (sig != 33639248L) {
      throw new ZipException(
        decode(6, 29, 125) +
        decode(29, 55, 8852) +
        String.format(
          decode(0, 6, 4179),
          sig
        )
      );
    }
    // Offset 8 skips the signature and the two version fields.
    c.position(8);
    c.getShort(); // general purpose flags
    // The masks read these 16- and 32-bit fields as unsigned values.
    compressionMethod = c.getShort() & 0xffff;
    c.getShort(); // modification time
    c.getShort(); // modification date
    c.getInt(); // crc
    compressedSize = c.getInt() & 0xffffffffL;
    size = c.getInt() & 0xffffffffL;
    nameLength = c.getShort() & 0xffff;
    int extraSize = c.getShort() & 0xffff;
    int commentByteCount = c.getShort() & 0xffff;
    // Offset 42 skips the disk start number and the internal and external attributes.
    c.position(42);
    localHeaderOffset = c.getInt() & 0xffffffffL;
    {
      byte[] b = new byte[nameLength];
      in.get(b);
      name = new String(b, 0, nameLength, StandardCharsets.UTF_8);
    }

    // When zipAlign is true, the extra and comment bytes are skipped rather than read, and extra
    // stays null. Both branches move the buffer by the same amount, so the next record still
    // starts in the right place.
    if (extraSize > 0) {
      if (!zipAlign) {
        byte[] b = extra = new byte[extraSize];
        in.get(b);
      } else {
        in.position(in.position() + extraSize);
      }
    }
    
    if (commentByteCount > 0) {
      if (!zipAlign) {
        byte[] b = new byte[commentByteCount];
        in.get(b);
        String comment = new String(b, 0, commentByteCount, StandardCharsets.UTF_8);
      } else {
        in.position(in.position() + commentByteCount);
      }
    }
  }

  @Override
  public Object clone() {
    try {
      CentralDirectoryEntry en = (CentralDirectoryEntry) super.clone();
      // Deep-copies extra so a clone never shares it; the other fields are primitives or immutable
      // strings.
      en.extra = extra != null ? extra.clone() : null;
      return en;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
