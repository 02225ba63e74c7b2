/*
 * Reads a constant pool in one pass into an array indexed by pool index, building one Entry per
 * tag. Every entry keeps a reference to the pool and stores raw indexes. The accessors resolve
 * those indexes only when called, so an entry may point at one read later. getUtf8 and
 * getClassName cast, and so assume the index holds that kind of entry.
 */
package analysis.frame;

import app.types.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The constant pool of a class file. read starts right after the version numbers and leaves the
 * buffer at the access flags. Entries are indexed from 1; a long or double takes two indexes, the
 * second of them empty.
 */
public final class ClassFile {

   public static final int UTF8 = 1;
   public static final int INTEGER = 3;
   public static final int FLOAT = 4;
   public static final int LONG = 5;
   public static final int DOUBLE = 6;
   public static final int CLASS = 7;
   public static final int STRING = 8;
   public static final int FIELD_REF = 9;
   public static final int METHOD_REF = 10;
   public static final int INTERFACE_METHOD_REF = 11;
   public static final int NAME_AND_TYPE = 12;
   public static final int METHOD_HANDLE = 15;
   public static final int METHOD_TYPE = 16;
   public static final int DYNAMIC = 17;
   public static final int INVOKE_DYNAMIC = 18;
   public static final int MODULE = 19;
   public static final int PACKAGE = 20;

   /**
    * Slot 0 is never filled, nor is the slot after a long or double, so those slots stay null.
    */
   public final Entry[] entries;

   public ClassFile(Entry[] entries) {
      this.entries = entries;
   }

   public static ClassFile read(DataBuffer buffer) {
      // The stored count is one more than the number of slots used, since index 0 is never used.
      int count = buffer.readUnsignedShort();
      Entry[] entries = new Entry[count];
      ClassFile pool = new ClassFile(entries);
      for (int i = 1; i < count; i++) {
         int tag = buffer.readUnsignedByte();
         Entry entry;
         switch (tag) {
            case UTF8: {
               int length = buffer.readUnsignedShort();
               byte[] bytes = new byte[length];
               buffer.read(bytes, 0, length);
               // Entries get the pool before it is filled, which lets them resolve indexes later.
               entry = new Utf8Entry(pool, decodeUtf8(bytes));
               break;
            }
            case INTEGER:
               entry = new ValueEntry(pool, tag, buffer.readInt());
               break;
            case FLOAT:
               // The int read is reinterpreted as float bits, not converted; DOUBLE does the same
               // with a long.
               entry = new ValueEntry(pool, tag, Float.intBitsToFloat(buffer.readInt()));
               break;
            case LONG:
               // Values are boxed as Integer, Float, Long or Double, according to the tag.
               entry = new ValueEntry(pool, tag, buffer.readLong());
               break;
            case DOUBLE:
               entry = new ValueEntry(pool, tag, Double.longBitsToDouble(buffer.readLong()));
               break;
            case CLASS:
            case STRING:
            case METHOD_TYPE:
            case MODULE:
            case PACKAGE:
               // CLASS gets its own type so its name can be resolved; the other one-index tags
               // keep second at 0.
               entry = tag == CLASS ? new ClassFileEntry(pool, buffer.readUnsignedShort())
                     : new IndexEntry(pool, tag, buffer.readUnsignedShort(), 0);
               break;
            case FIELD_REF:
            case METHOD_REF:
            case INTERFACE_METHOD_REF:
            case NAME_AND_TYPE:
            case DYNAMIC:
            case INVOKE_DYNAMIC:
               entry = new IndexEntry(pool, tag, buffer.readUnsignedShort(), buffer.readUnsignedShort());
               break;
            case METHOD_HANDLE:
               // A method handle's first index is a one-byte reference kind, not a pool index.
               entry = new IndexEntry(pool, tag, buffer.readUnsignedByte(), buffer.readUnsignedShort());
               break;
            default:
               // An unknown tag gives no entry size, so reading cannot go on past it.
               throw new IllegalStateException("bad constant pool tag " + tag + " at index " + i);
         }
         entries[i] = entry;
         if (tag == LONG || tag == DOUBLE) {
            // Skips the second slot: a long at index 5 puts the next entry at 7 and leaves
            // entries[6] null.
            i++;
         }
      }
      return pool;
   }

   /** Class files store strings in a modified UTF-8, as DataInput.readUTF reads it. */
   private static String decodeUtf8(byte[] bytes) {
      // readUTF expects a two-byte big-endian length before the bytes. A length read by
      // readUnsignedShort is at most 65535, so it always fits.
      byte[] framed = new byte[bytes.length + 2];
      framed[0] = (byte) (bytes.length >>> 8);
      framed[1] = (byte) bytes.length;
      System.arraycopy(bytes, 0, framed, 2, bytes.length);
      try {
         return new DataInputStream(new ByteArrayInputStream(framed)).readUTF();
      } catch (IOException e) {
         // Malformed modified UTF-8 makes readUTF throw, and that surfaces here as
         // IllegalStateException.
         throw new IllegalStateException(e);
      }
   }

   public Entry getEntry(int index) {
      // Returns null for index 0 and for the slot after a long or double.
      return this.entries[index];
   }

   public String getUtf8(int index) {
      // Throws ClassCastException when the index holds another kind of entry, and
      // NullPointerException for an empty slot.
      return ((Utf8Entry) this.entries[index]).value;
   }

   /** The internal name of a CLASS entry. */
   public String getClassName(int index) {
      return ((ClassFileEntry) this.entries[index]).getName();
   }

   public abstract static class Entry {
      public final ClassFile pool;
      public final int tag;

      Entry(ClassFile pool, int tag) {
         this.pool = pool;
         this.tag = tag;
      }
   }

   public static final class Utf8Entry extends Entry {
      public final String value;

      Utf8Entry(ClassFile pool, String value) {
         super(pool, UTF8);
         this.value = value;
      }
   }

   /** INTEGER, FLOAT, LONG and DOUBLE constants. */
   public static final class ValueEntry extends Entry {
      public final Object value;

      ValueEntry(ClassFile pool, int tag, Object value) {
         super(pool, tag);
         this.value = value;
      }
   }

   public static final class ClassFileEntry extends Entry {
      public final int nameIndex;

      ClassFileEntry(ClassFile pool, int nameIndex) {
         super(pool, CLASS);
         this.nameIndex = nameIndex;
      }

      public String getName() {
         // Looked up at call time, so the name's UTF8 entry may come after this one in the pool.
         return this.pool.getUtf8(this.nameIndex);
      }
   }

   /**
    * The entries made of one or two indexes: a string, method type, module or package (first), a
    * member reference (class, name-and-type), a name-and-type (name, descriptor), a method handle
    * (reference kind, member), a dynamic constant or call site (bootstrap method, name-and-type).
    */
   public static final class IndexEntry extends Entry {
      public final int first;
      public final int second;

      IndexEntry(ClassFile pool, int tag, int first, int second) {
         super(pool, tag);
         this.first = first;
         this.second = second;
      }
   }
}
