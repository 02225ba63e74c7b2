/*
 * A Result that stores the ValueCursor array passed to it.
 */
package app.model9;

import app.codec.ValueCursor;

public class ItemArrayHolder implements Result {
   public ValueCursor[] items;

   public ItemArrayHolder(ValueCursor[] items) {
      this.items = items;
   }
}
