/*
 * Orders Annotations by the Integer each one maps to in a shared IdentityHashMap, so lookup goes
 * by reference rather than equals; an annotation missing from the map unboxes null and throws.
 */
package ast;

import app.types.Annotation;
import java.util.Comparator;
import java.util.IdentityHashMap;

public final class IdentityOrderComparator implements Comparator {
   public final IdentityHashMap identityOrder;

   @Override
   public int compare(Object o1, Object o2) {
      Annotation first = (Annotation) o1;
      Annotation second = (Annotation) o2;
      return Integer.compare((Integer) this.identityOrder.get(first), (Integer) this.identityOrder.get(second));
   }

   public IdentityOrderComparator(IdentityHashMap identityOrder) {
      this.identityOrder = identityOrder;
   }
}
