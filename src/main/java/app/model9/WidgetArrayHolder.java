/*
 * A Result that stores the y_2 array passed to it.
 */
package app.model9;

import androidx.appcompat.widget.y_2;

public class WidgetArrayHolder implements Result {
   public y_2[] widgets;

   public WidgetArrayHolder(y_2[] widgets) {
      this.widgets = widgets;
   }
}
