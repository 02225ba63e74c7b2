/*
 * Element value of kind 5 that wraps a nested annotation and prints as that annotation, or as
 * "null".
 */
package annotations;

public final class AnnotationElementValue extends ElementValue {

   public final AnnotationValue annotation;

   public AnnotationElementValue(AnnotationValue annotation) {
      super(5);
      this.annotation = annotation;
   }

   @Override
   public String toString() {
      return String.valueOf(this.annotation);
   }
}
