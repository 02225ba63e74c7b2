/*
 * Exposes a ByteArrayOutputStream's backing array without the copy that toByteArray makes.
 */
package app.files;

import java.io.ByteArrayOutputStream;

import app.rewrite.NodeRewriter;

public final class ExposedByteStream extends ByteArrayOutputStream {
   private static short[] encodedData = new short[]{9622, 9601, 9618};

   public ExposedByteStream(int capacity) {
      super(capacity);
   }

   public final byte[] getBuffer() {
      // This is the live buffer: its length is the capacity, only the first size() bytes hold
      // written data, and a write that grows the stream replaces it.
      byte[] result = this.buf;
      NodeRewriter.checkNotNullParam(result, decode(0, 3, 9716));
      return result;
   }

   // Decodes an XOR-masked slice of encodedData.
   private static String decode(int from, int to, int key) {
      char[] chars = new char[to - from];
      for (int idx = 0; idx < to - from; idx++) {
         chars[idx] = (char) (encodedData[from + idx] ^ key);
      }
      return new String(chars);
   }
}
