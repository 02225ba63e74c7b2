package app.types;

import java.util.Collections;
import java.util.List;

/**
 * A raw use of a generic type: the type with its type variables dropped, so it has no arguments.
 * Names and descriptors are those of the generic type.
 */
public final class ErrorType extends TypeNode {

   public final TypeNode genericType;

   public ErrorType(TypeNode genericType) {
      this.genericType = genericType;
      this.name = genericType.getName();
      this.outer = genericType.getOuter();
   }

   @Override
   public String getName() {
      return this.genericType.getName();
   }

   @Override
   public String getFullName() {
      return this.genericType.getFullName();
   }

   @Override
   public String getDisplayName() {
      return this.genericType.getDisplayName();
   }

   @Override
   public List<TypeVariable> getAnnotations() {
      return Collections.emptyList();
   }

   @Override
   public TypeNode getBaseType() {
      return this.genericType;
   }

   @Override
   public Annotation getClassData() {
      return this.genericType.getClassData();
   }

   @Override
   public StringBuilder appendSignature(StringBuilder sb) {
      return this.genericType.appendErasure(sb);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <R, P> R accept(androidx.activity.result.d_2 visitor, P p) {
      return (R) visitor.b0(this, p);
   }
}
