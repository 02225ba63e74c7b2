/*
 * Holds a tag, raw payload bytes and a class type signature in final fields set once by the
 * constructor.
 */
package app.expr2;

public class ConstantEntry {
   public final ClassTypeSig descriptor;
   public final int tag;
   public final byte[] payload;

   public ConstantEntry(int tag, byte[] payload, ClassTypeSig descriptor) {
      this.tag = tag;
      this.payload = payload;
      this.descriptor = descriptor;
   }
}
