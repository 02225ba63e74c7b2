/*
 * Bundles a byte body, Edge records and a map of named Results; the constructor's two leading ints
 * are not stored.
 */
package app.model9;

import java.util.Map;

public class Response implements Result {
   public byte[] body;
   public Edge[] records;
   public Map<String, Result> extras;

   public Response(int first, int second, byte[] body, Edge[] records, Map extras) {
      this.body = body;
      this.records = records;
      this.extras = extras;
   }

   /**
    * Returns null when extras is null or lacks key; the unchecked cast fails only where the caller
    * uses a wrong type.
    */
   public <T extends Result> T get(String key) {
      return (T)(this.extras == null ? null : (Result)this.extras.get(key));
   }

   public byte[] getBody() {
      return this.body;
   }
}
