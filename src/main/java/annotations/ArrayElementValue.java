/*
 * Element value of kind 3 holding the array's elements; it prints in Arrays.toString form such as
 * "[1, 2]".
 */
package annotations;

import java.util.Arrays;

public final class ArrayElementValue extends ElementValue {

   public final ElementValue[] elements;

   public ArrayElementValue(ElementValue[] elements) {
      super(3);
      this.elements = elements;
   }

   @Override
   public String toString() {
      return Arrays.toString(this.elements);
   }
}
