/*
 * Pairs an element name with its value; toString gives forms such as "x=1", which the printing of
 * AnnotationValue's list joins.
 */
package annotations;

/**
 * One name = value pair of an annotation.
 */
public final class NamedValue {

   public final String name;
   public final ElementValue value;

   public NamedValue(String name, ElementValue value) {
      this.name = name;
      this.value = value;
   }

   @Override
   public String toString() {
      return this.name + "=" + this.value;
   }
}
