/*
 * Base of the five value classes: each subclass passes its fixed kind here, so callers can switch
 * on kind.
 */
package annotations;

/**
 * An annotation element value. The kind follows the class-file tags as AnnotationReader numbers
 * them: 1 constant, 2 enum constant, 3 array, 4 class literal, 5 nested annotation.
 */
public abstract class ElementValue {

   public final int kind;

   protected ElementValue(int kind) {
      this.kind = kind;
   }
}
