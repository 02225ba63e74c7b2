/*
 * Pairs an annotation's type with its list of named values.
 */
package annotations;

import app.types.TypeNode;
import java.util.List;

/**
 * One annotation as written on a class, member or parameter: its type and its named values.
 */
public final class AnnotationValue {

   public final TypeNode type;
   public final List<NamedValue> values;

   public AnnotationValue(TypeNode type, List<NamedValue> values) {
      this.type = type;
      this.values = values;
   }

   public boolean hasValues() {
      // Requires a non-null list; an annotation with no named values gives false.
      return !this.values.isEmpty();
   }

   @Override
   public String toString() {
      // Prints the type after "@" and then the list's own form, for example "@T[x=1]".
      return "@" + this.type + this.values;
   }
}
