/*
 * Orders, compares and hashes Element objects by their optional value string and their position,
 * and exposes the value as a Reference.
 */
package descriptor;

import api.Reference;
import app.descriptor2.Element;
import app.shadow.ShadowUtils;
import app.util8.CoreUtils;
import base.BaseReference;

public abstract class AbstractVersionedName implements Element {
   
   @Override
   public int compareTo(Object other) {
      Element e1 = (Element)other;
      int ret = 0;
      // A missing value sorts after a present one: null against "a" gives 1, and "a" against null
      // gives -1.
      if(this.getValue() == null) {
         if(e1.getValue() != null)
            ret = 1;
      } else if(e1.getValue() == null) {
         ret = -1;
      } else {
         ret = this.getValue().compareTo(e1.getValue());
      }
      // equal values (or both missing) are ordered by position
      if(ret == 0) {
         ret = CoreUtils.compareInts(this.getPosition(), e1.getPosition());
      }
      return ret;
   }

   @Override
   public Reference getCode() {
      final String value = this.getValue();
      // The value is read once into a final local, so the returned reference always reports that
      // text; a missing value yields no reference at all.
      return (value == null ? null : new BaseReference() {
         @Override
         public String getText() {
            return value;
         }
      });
   }

   @Override
   public boolean equals(Object other) {
      boolean ret = other instanceof Element;
      if (ret) {
         Element e1 = (Element) other;
         ret = ShadowUtils.areEqual(this.getValue(), e1.getValue()) && this.getPosition() == e1.getPosition();
      }

      return ret;
   }

   @Override
   public int hashCode() {
      String value = this.getValue();
      // A missing value hashes as 0, so a null value at position 3 hashes to 3.
      int valueHash = value == null ? 0 : value.hashCode();
      return valueHash * 31 + this.getPosition();
   }
}
