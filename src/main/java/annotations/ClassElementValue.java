/*
 * Element value of kind 4 holding a class literal's type; it prints as the type followed by
 * ".class".
 */
package annotations;

import app.types.TypeNode;

public final class ClassElementValue extends ElementValue {

   public final TypeNode classType;

   public ClassElementValue(TypeNode classType) {
      super(4);
      this.classType = classType;
   }

   @Override
   public String toString() {
      return this.classType + ".class";
   }
}
