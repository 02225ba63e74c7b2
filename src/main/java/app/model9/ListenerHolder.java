/*
 * A Result that holds one PageListener as given.
 */
package app.model9;

public class ListenerHolder implements Result {
   public PageListener listener;

   public ListenerHolder(PageListener listener) {
      this.listener = listener;
   }
}
