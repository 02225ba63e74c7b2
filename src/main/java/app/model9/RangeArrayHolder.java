/*
 * A Result that stores the Cookie array passed to it.
 */
package app.model9;

import app.field.Cookie;

public class RangeArrayHolder implements Result {
   public Cookie[] ranges;

   public RangeArrayHolder(Cookie[] ranges) {
      this.ranges = ranges;
   }
}
