/*
 * Builds a text summary from a parameter's annotations. It finds the first annotation with a fixed
 * name, then that annotation's first attribute with a fixed name, and concatenates the string
 * elements of that attribute's array value. Both names are rebuilt from the ENCODED table on each
 * call by decodeString. A missing annotation, a missing attribute or an unexpected value type
 * makes the result null.
 */
package descriptor;

import base.BaseReference;

import java.util.Iterator;
import java.util.function.Function;

import app.descriptor2.Attribute;
import app.descriptor2.Descriptor;
import app.descriptor2.Parameter;

import values.ArrayValue;
import values.EncodedValue;
import values.StringValue;

public abstract class AbstractSourceFile extends BaseReference implements Parameter {
   
   /**
    * Indices 0 to 29 hold the annotation name and 29 to 34 hold the attribute name, each XORed
    * with its own key.
    */
   private static short[] ENCODED = {6737, 6777, 6780, 6769, 6763, 6772, 6774, 6706, 6780, 6771, 6771, 6770, 6761, 6780, 6761, 6772, 6770, 6771, 6706, 6734, 6772, 6778, 6771, 6780, 6761, 6760, 6767, 6776, 6694, 7865, 7854, 7843, 7866, 7850};

   /**
    * Returns the characters from start, inclusive, to end, exclusive, each XORed with key; for
    * example, 0 to 29 yields 29 characters.
    */
   private static String decodeString(int start, int end, int key) {
      return (new Function<int[], String>() {
         public String apply(int[] args) {
            char[] chars = new char[args[1] - args[0]];
            for (int index = 0; index < args[1] - args[0]; ++index) {
               chars[index] = (char)(ENCODED[args[0] + index] ^ args[2]);
            }
            return new String(chars);
         }
      }).apply(new int[]{start, end, key});
   }
   
   @Override
   public String summary() {
      Descriptor annotation = null;
      Iterator<? extends Descriptor> itr = this.getAnnotations().iterator();
      while (itr.hasNext()) {
         Descriptor candidate = itr.next();
         if (candidate.getName().equals(decodeString(0, 29, 6685))) {
            annotation = candidate;
            break;
         }
      }
      if (annotation == null) {
         return null;
      }
      ArrayValue arr = null;
      Iterator<? extends Attribute> attritr = annotation.getChildren().iterator();
      while (attritr.hasNext()) {
         Attribute attribute = attritr.next();
         if (attribute.getName().equals(decodeString(29, 34, 7887))) {
            EncodedValue e = attribute.getValue();
            // A value type other than 28 returns null before the ArrayValue cast is reached.
            if (e.getValueType() != 28) {
               return null;
            }
            arr = (ArrayValue)e;
            break;
         }
      }
      if (arr == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      // Every element must have type 23 before its StringValue cast. The strings are joined with
      // no separator, so an empty array gives an empty string rather than null.
      for (EncodedValue item : arr.getValue()) {
         if (item.getValueType() != 23) {
            return null;
         }
         sb.append(((StringValue)item).getValue());
      }
      return sb.toString();
   }

}
