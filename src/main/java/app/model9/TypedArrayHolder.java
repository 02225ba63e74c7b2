/*
 * A Result that stores an array of Annotation items.
 */
package app.model9;

import app.attribute.Annotation;

public class TypedArrayHolder implements Result {
   public Annotation[] typedItems;

   public TypedArrayHolder(Annotation[] typedItems) {
      this.typedItems = typedItems;
   }
}
