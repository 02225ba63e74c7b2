/*
 * Substitutes the bindings in `bindings` into type patterns and leaves the resolved element in
 * `result` after each visit. A type variable that is unbound, or bound to the wildcard, becomes
 * ClassType.commonTypeX with the literal's dimension count. Any other binding is first simplified
 * through `stack`. Class type arguments are resolved by `evaluator`, which must share the same
 * map, so setBindings has to run before any visit. Unchanged elements come back as the same
 * instance, so the list and inner-class visits detect changes by identity and copy only when
 * something differs.
 */
package app.inline;

import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.Element;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.PatternList;
import descriptor2.PatternVisitor;
import descriptor2.PrimitiveType;
import descriptor2.Term;
import descriptor2.Type;
import descriptor2.Visitable2;
import descriptor2.WildcardTerm;

import java.util.Map;

public class ReferenceResolver implements PatternVisitor {
   public Element result;
   public Map<String, Descriptive> bindings;
   public ExprSimplifier stack = new ExprSimplifier(0);
   public ValueResolver evaluator = new ValueResolver();

   /**
    * Keeps `bindings` and the evaluator's map pointing at one map. Setting the field directly
    * would leave `evaluator` resolving against a stale map, or against null.
    */
   public void setBindings(Map<String, Descriptive> bindings) {
      ValueResolver resolver = this.evaluator;
      this.bindings = bindings;
      resolver.valueMap = bindings;
   }

   @Override
   public void visitTypeVariable(Literal literal) {
      Descriptive binding = this.bindings.get(literal.text);
      Type resolved;
      if (binding == null) {
         // The literal's count supplies the array dimensions. For example, a count of 1 gives a
         // one-dimensional array of commonTypeX.
         resolved = ClassType.commonTypeX.withDimensions(literal.count);
      } else if (binding == WildcardTerm.INSTANCE) {
         resolved = ClassType.commonTypeX.withDimensions(literal.count);
      } else {
         this.stack.clearResult();
         binding.acceptVisitor(this.stack);
         Type simplified = (Type)this.stack.result;
         // The dimensions add together. A binding that is already one-dimensional, used by a
         // literal with count 2, resolves to a three-dimensional type.
         resolved = simplified.withDimensions(simplified.getDimensions() + literal.count);
      }

      this.result = resolved;
   }

   @Override
   public void visitPrimitive(PrimitiveType primitive) {
      this.result = primitive;
   }

   @Override
   public void visitClass(ClassType classType) {
      Visitable2 typeArgument = classType.typeArgument;
      if (typeArgument != null) {
         // Clearing `current` first means a visit that sets nothing yields null, not the previous
         // term's value.
         this.evaluator.current = null;
         typeArgument.acceptVisitor(this.evaluator);
         Term value = this.evaluator.currentValue();
         // The check is by identity, so a new ClassType is built only when resolution changed the
         // argument. currentValue reports commonTypeX as null, so that case replaces the argument
         // with null.
         if (typeArgument != value) {
            classType = classType.withTypeArgument(value);
         }
      }

      this.result = classType;
   }

   @Override
   public void visitInnerClass(Group group) {
      ClassType resolved = group;
      group.inner.accept(this);
      Term typeArgument = group.typeArgument;
      ClassType inner = group.inner;
      Element value = this.result;
      // If the inner class came back as the same instance, only this group's own type argument can
      // change it.
      if (inner == value) {
         if (typeArgument != null) {
            this.evaluator.current = null;
            typeArgument.acceptVisitor(this.evaluator);
            Term resolvedArgument = this.evaluator.currentValue();
            if (typeArgument != resolvedArgument) {
               resolved = group.withTypeArgument(resolvedArgument);
            }
         }

         this.result = resolved;
      } else {
         // When the inner class changed, a new Group is always built around it. A wildcard
         // argument is dropped to null instead of being kept.
         ClassType resolvedInner = (ClassType)value;
         if (typeArgument != null) {
            this.evaluator.current = null;
            typeArgument.acceptVisitor(this.evaluator);
            typeArgument = this.evaluator.currentValue();
            if (WildcardTerm.INSTANCE == typeArgument) {
               typeArgument = null;
            }
         }

         this.result = new Group(group.internalName, group.prefix, group.kind, typeArgument, group.dimensions, resolvedInner);
      }

   }

   @Override
   public void visitPatternList(PatternList list) {
      int size = list.size();

      int index;
      // Stops at the first element whose resolved result differs by identity. If none differ, the
      // original list is reused.
      for(index = 0; index < size; ++index) {
         Element element = list.get(index);
         element.accept(this);
         if (this.result != element) {
            break;
         }
      }

      if (index != size) {
         // For example, with size 3 and element 1 changed: element 0 is copied, element 1's result
         // is appended, then element 2 is visited and appended.
         PatternList resolved = new PatternList(size);
         resolved.addAll(list.subList(0, index));

         while(true) {
            resolved.add((Type)this.result);
            ++index;
            if (index >= size) {
               break;
            }

            // After the first change, every remaining element is resolved and appended, whether or
            // not it changed.
            list.get(index).accept(this);
         }

         this.result = resolved;
      } else {
         this.result = list;
      }

   }
}
