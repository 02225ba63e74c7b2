/*
 * Gives Attribute implementations ordering, equality and hashing by name and then value, plus a
 * comparator that looks only at the name.
 */
package descriptor;

import app.descriptor2.Attribute;

import java.util.Comparator;

public abstract class AbstractNameValue implements Attribute {
   
   public static final Comparator<Attribute> BY_KEY = new Comparator<Attribute>() {
      public int compare(Attribute first, Attribute second) {
         return first.getName().compareTo(second.getName());
      }
   };

   @Override
   public int compareTo(Object other) {
      Attribute e1 = (Attribute)other;
      // Only attributes with the same name fall through to ordering by the value's own compareTo.
      int result = this.getName().compareTo(e1.getName());
      if (result == 0) {
         result = this.getValue().compareTo(e1.getValue());
      }
      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean ret = other != null && other instanceof Attribute;
      if(ret) {
         Attribute e1 = (Attribute)other;
         ret = this.getName().equals(e1.getName())
            && this.getValue().equals(e1.getValue());
      }
      return ret;
   }

   @Override
   public int hashCode() {
      // Combines the two fields equals checks with factor 31, so attributes equal by name and
      // value hash alike.
      return this.getName().hashCode() * 31 + this.getValue().hashCode();
   }

}
