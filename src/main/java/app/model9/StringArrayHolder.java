/*
 * A Result that stores the String array passed to it.
 */
package app.model9;

public class StringArrayHolder implements Result {
   public String[] names;

   public StringArrayHolder(String[] names) {
      this.names = names;
   }
}
