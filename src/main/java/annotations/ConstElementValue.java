/*
 * Element value of kind 1 holding a constant's value; it prints that value, or "null".
 */
package annotations;

public final class ConstElementValue extends ElementValue {

   public final Object value;

   public ConstElementValue(Object value) {
      super(1);
      this.value = value;
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
