package app.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A method as seen through a raw type: its type parameters dropped and its return and parameter
 * types erased.
 */
public final class ErasedMethod extends MethodType {

   public final MethodType declaration;
   private List<ContainerNode> parameters;

   public ErasedMethod(MethodType declaration) {
      this.declaration = declaration;
   }

   @Override
   public String getName() {
      return this.declaration.getName();
   }

   @Override
   public TypeNode getOuter() {
      return this.declaration.getOuter();
   }

   @Override
   public TypeNode getType() {
      return TypeUtils.erasure(this.declaration.getType());
   }

   @Override
   public List<ContainerNode> getChildren() {
      if (this.parameters == null) {
         List<ContainerNode> erased = new ArrayList<>();
         for (ContainerNode parameter : this.declaration.getChildren()) {
            erased.add(new ContainerNode(parameter.slot, parameter.name, TypeUtils.erasure(parameter.type)));
         }
         this.parameters = erased;
      }
      return this.parameters;
   }

   @Override
   public List<TypeVariable> getAnnotations() {
      return Collections.emptyList();
   }
}
