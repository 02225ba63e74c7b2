/*
 * Element value of kind 2 naming one enum constant of a type; it prints as the type, a dot and the
 * constant name, for example "E.A".
 */
package annotations;

import app.types.TypeNode;

public final class EnumElementValue extends ElementValue {

   public final TypeNode enumType;
   public final String constantName;

   public EnumElementValue(TypeNode enumType, String constantName) {
      super(2);
      this.enumType = enumType;
      this.constantName = constantName;
   }

   @Override
   public String toString() {
      return this.enumType + "." + this.constantName;
   }
}
