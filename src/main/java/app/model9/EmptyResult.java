/*
 * A Result that carries no data; the int given to the constructor is discarded.
 */
package app.model9;

public class EmptyResult implements Result {
   public EmptyResult(int ignored) {
   }
}
