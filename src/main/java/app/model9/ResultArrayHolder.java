/*
 * A Result that stores an array of WidgetArrayHolder.
 */
package app.model9;

public class ResultArrayHolder implements Result {
   public WidgetArrayHolder[] results;

   public ResultArrayHolder(WidgetArrayHolder[] results) {
      this.results = results;
   }
}
