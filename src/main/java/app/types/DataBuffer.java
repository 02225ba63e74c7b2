/*
 * Holds either bytes or a queue of objects, chosen by mode at construction. In byte mode (0, or
 * any value other than 1 and 2) position and limit bound the readable region, and multi-byte reads
 * are big-endian. In mode 2 storage is an ArrayList used as a queue: limit is the index of the
 * head, add2 appends, get2 peeks relative to the head and pop consumes it. Each method casts
 * storage to the form it expects, so calling one meant for the other mode fails with
 * ClassCastException.
 */
package app.types;

import ast.Options;
import app.text.StringConcat;
import app.util6.EmptyArrays;
import app.util8.CoreUtils;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class DataBuffer {
  private static short[] encoded = {
      2530, 2533, 2530, 2559, 2530, 2538, 2535, 2520, 2530, 2545, 2542, 2779, 2753, 2770, 2765, 7215, 7211, 7227, 7211,
      7227, 7294, 7223, 7216, 7226, 7227, 7206, 7294, 1745, 1741, 1745, 1729, 35, 61, 35, 111, 98, 112, 119, 35, 106,
      109, 103, 102, 123, 35, 16972

  };
  
  public int limit, position;
  public Object storage;
  public final int mode;
  public DataBuffer(int length) {
    this.mode = 0;
    storage = new byte[length];
    this.limit = length;
  }
  
  public Object pop() {
    var val = get2(0);
    // The head moves forward instead of removing the element; once every element is consumed the
    // list is cleared and the head reset. Example: list [a, b] with limit 1: pop returns b, limit
    // becomes 2, equal to the size, so the list empties.
    limit++;
    if (limit == ((List) storage).size()) {
      limit = 0;
      ((List) storage).clear();
    }
    return val;
  }
  
  public int size() {
    return switch (mode) {
      case 0 -> limit;
      default -> ((List) storage).size() - limit;
    };
  }
  
  @Override
  public String toString() {
    return switch (mode) {
      case 2 -> {
        var builder$ = new StringBuilder();
        var size = size();
        var i = 0;
        
        while (i < size) {
          // get2 also raises position to the highest index visited.
          builder$.append(get2(i));
          i++;
          if (i < size) {
            builder$.append(decode(45, 46, 17004));
          }
        }
        
        yield builder$.toString();
      }
      default -> super.toString();
    };
  }
  
  public DataBuffer(int mode, Options options) {
    this.mode = mode;
    switch (mode) {
      default -> {
        storage = new byte[64];
        this.limit = 64;
      }
      
      case 1 -> storage = new Object[16];
      case 2 -> {
        storage = new ArrayList<Object>();
        this.limit = 0;
        // Position -1 marks that no element has been looked at yet.
        this.position = -1;
      }
    }
  }
  
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
  
  public short readShort() {
    ensureReadable(Short.BYTES);
    // Both bytes are checked first, so a short buffer throws before consuming anything. The sum is
    // cast to short, so bytes 0xFF 0xFE give -2.
    return (short) ((readUnsignedByte() << 8) + readUnsignedByte());
  }
  
  public int readUnsignedByte() {
    ensureReadable(1);
    return ((byte[]) storage)[(position++)] & 0xFF;
  }
  
  public int readUnsignedShort() {
    ensureReadable(Short.BYTES);
    return (readUnsignedByte() << 8) + readUnsignedByte();
  }
  
  public void reset(int size) {
    CoreUtils.checkNonNegative(size, decode(0, 11, 2443));
    // Size 0 shares the empty array; a new array is made only when size exceeds the current length
    // or is under a quarter of it. Example: with 64 bytes, reset(20) keeps the array and reset(10)
    // allocates 10. A kept array retains its old contents.
    if (size == 0) {
      storage = EmptyArrays.EMPTY_BYTE_ARRAY;
    } else if (size > ((byte[]) storage).length || size < ((byte[]) storage).length / 4) {
      storage = new byte[size];
    }
    limit = size;
    position = 0;
  }
  
  public void ensureReadable(int requiredLength) {
    CoreUtils.checkNonNegative(requiredLength, decode(11, 15, 2728));
    // Throws when fewer than requiredLength bytes lie between position and limit; a request of 0
    // always passes.
    if ((requiredLength > 0) && (position + requiredLength > limit)) {
      throw new BufferUnderflowException();
    }
  }
  
  public void add2(Object value) {
    ((List) storage).add(value);
  }
  
  public Object get2(int i) {
    // The index is relative to the head, so get2(0) is the oldest unconsumed element.
    i += limit;
    var size = ((List) storage).size();
    var message = decode(15, 27, 7262);
    if (i >= size) {
      throw new NoSuchElementException(androidx.appcompat.widget.t0_2.a(message, i, decode(31, 45, 3))
          .append(((List) storage).size() - 1).toString());
    }
    if (i < 0) {
      throw new NoSuchElementException(StringConcat.concat(message, i, decode(27, 31, 1777)));
    }
    if (i > position) {
      position = i;
    }
    return ((List) storage).get(i);
  }
  
  public void ensureWritable(int requiredLength) {
    var required = position + requiredLength;
    // Grows to the larger of double the length and the needed size. Example: length 64, position
    // 60, 10 bytes requested: new length 128, and limit becomes at least 70.
    if (required > ((byte[]) storage).length) {
      storage = Arrays.copyOf((byte[]) storage, Math.max(((byte[]) storage).length * 2, position + requiredLength));
    }
    limit = Math.max(required, limit);
  }
  
  public void seek(int newPosition) {
    if (newPosition > limit) {
      throw new BufferUnderflowException();
    }
    position = newPosition;
  }
  
  public int read(byte[] bytes, int offset, int length) {
    if ((offset < 0) || (length < 0) || (length > bytes.length - offset)) {
      throw new IndexOutOfBoundsException();
    }
    // Returns -1 at end of data, otherwise copies up to the bytes left; with limit 10, position 7
    // and length 5 it copies 3.
    if (position >= limit) {
      return -1;
    }
    length = Math.min(length, limit - position);
    if (length <= 0) {
      return 0;
    }
    System.arraycopy((byte[]) storage, position, bytes, offset, length);
    position += length;
    return length;
  }
  
  public byte readByte() {
    ensureReadable(1);
    return ((byte[]) storage)[(position++)];
  }
  
  public int readInt() {
    ensureReadable(Integer.BYTES);
    // Int arithmetic wraps, so a first byte of 0x80 or more gives a negative result.
    return (readUnsignedByte() << 24)
        + (readUnsignedByte() << 16)
        + (readUnsignedByte() << 8)
        + (readUnsignedByte() << 0);
  }
  
  public long readLong() {
    ensureReadable(Long.BYTES);
    return (((long) readUnsignedByte()) << 56)
        + (((long) readUnsignedByte()) << 48)
        + (((long) readUnsignedByte()) << 40)
        + (((long) readUnsignedByte()) << 32)
        + (((long) readUnsignedByte()) << 24)
        + (((long) readUnsignedByte()) << 16)
        + (((long) readUnsignedByte()) << 8)
        + (((long) readUnsignedByte()) << 0);
  }
}
