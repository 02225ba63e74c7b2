/*
 * A Result whose four constructors accept a string, ByteValue, cursor array or string array, and
 * store none of them.
 */
package app.model9;

import app.codec.ValueCursor;
import app.value.ByteValue;

public class Params implements Result {
   public Params(String text) {
   }

   public Params(ByteValue value) {
   }

   public Params(ValueCursor[] cursors) {
   }

   public Params(String[] texts) {
   }
}
