/*
 * A Result that stores one ConstantValue request.
 */
package app.model9;

import app.value.ConstantValue;

public class RequestHolder implements Result {
   public ConstantValue request;

   public RequestHolder(ConstantValue request) {
      this.request = request;
   }
}
