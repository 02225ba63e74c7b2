/*
 * Substitutes the types bound in `valueMap` into type terms and leaves the outcome in `current`. A
 * null `current` means resolution failed. Each visit that sees null from a child returns early, so
 * the null reaches the caller. Unchanged terms come back as the same instance, letting callers
 * detect changes by identity. Negated and optional terms simplify their resolved inner type
 * through `stack`, and may collapse to WildcardTerm.INSTANCE.
 */
package app.inline;

import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.EmptyTerm;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PrimitiveType;
import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.Visitable2;
import descriptor2.WildcardTerm;
import holder.BaseVisitor;

import java.util.Map;

public class ValueResolver extends BaseVisitor {
   public Map<String, Descriptive> valueMap;
   public Term current;
   public ExprSimplifier stack = new ExprSimplifier(0);

   public ValueResolver() {
      super(10);
   }

   /**
    * Reports both "no value" and commonTypeX as null. Because equals is used, an equal but
    * distinct instance is hidden too.
    */
   public Term currentValue() {
      Term value = this.current;
      return value != null && !ClassType.commonTypeX.equals(value) ? this.current : null;
   }

   @Override
   public void visitArrayType(EmptyTerm term) {
      this.current = term;
   }

   @Override
   public void visitPrimitive(PrimitiveType primitive) {
      this.current = primitive;
   }

   @Override
   public void visitUnbounded(WildcardTerm wildcard) {
      this.current = wildcard;
   }

   @Override
   public void visitBoundedType(TermList list) {
      // Stops at the first element whose result differs by identity.
      int size = list.size();
      int index;
      for (index = 0; index < size; ++index) {
         Descriptive element = list.get(index);
         element.acceptVisitor(this);
         if (this.current != element) {
            break;
         }
      }

      // If that first changed result is null, `current` stays null and the whole list fails.
      if (this.current != null) {
         if (index != size) {
            // For example, [A, T, B] with T bound to C gives a new list [A, C, B]: A is copied, C
            // is appended, then B is visited and appended.
            TermList resolved = new TermList(size);
            resolved.addAll(list.subList(0, index));
            Term value = this.current;
            while (true) {
               resolved.add((Descriptive)value);
               if (++index >= size) {
                  break;
               }

               list.get(index).acceptVisitor(this);
               value = this.current;
               // A later element that fails aborts with `current` left null.
               if (value == null) {
                  return;
               }
            }

            this.current = resolved;
            return;
         }

         this.current = list;
      }

   }

   @Override
   public void visitTypeVariable(Literal literal) {
      // An unbound variable yields null, which marks failure.
      Descriptive bound = this.valueMap.get(literal.text);
      Type resolved;
      if (bound == null) {
         resolved = null;
      } else {
         // A binding that is not a Type, such as a wildcard, is used as it is, without dimensions.
         if (!(bound instanceof Type)) {
            this.current = bound;
            return;
         }

         // The dimensions are set to the literal's count rather than added to the binding's own.
         resolved = ((Type)bound).withDimensions(literal.count);
      }

      this.current = resolved;
   }

   @Override
   public void visitClass(ClassType classType) {
      Visitable2 typeArgument = classType.typeArgument;
      if (typeArgument != null) {
         typeArgument.acceptVisitor(this);
         Term value = this.current;
         if (typeArgument != value) {
            // A failed argument leaves `current` null, so the class as a whole fails.
            if (value == null) {
               return;
            }

            classType = classType.withTypeArgument(this.current);
         }
      }

      this.current = classType;
   }

   @Override
   public void visitInnerClass(Group group) {
      ClassType resolved = group;
      group.inner.acceptVisitor(this);
      Term typeArgument = group.typeArgument;
      ClassType inner = group.inner;
      Term value = this.current;
      // If the inner class is unchanged, only this group's argument can alter the result.
      if (inner == value) {
         if (typeArgument != null) {
            typeArgument.acceptVisitor(this);
            Term resolvedArgument = this.current;
            if (typeArgument != resolvedArgument) {
               if (resolvedArgument == null) {
                  return;
               }

               resolved = group.withTypeArgument(resolvedArgument);
            }
         }

         this.current = resolved;
      } else {
         if (value == null) {
            return;
         }

         ClassType resolvedInner = (ClassType)value;
         if (typeArgument != null) {
            typeArgument.acceptVisitor(this);
            typeArgument = this.current;
            if (typeArgument == null) {
               return;
            }
         }

         // Unlike ReferenceResolver, a wildcard argument is kept here rather than dropped.
         this.current = new Group(group.internalName, group.prefix, group.kind, typeArgument, group.dimensions, resolvedInner);
      }

   }

   @Override
   public void visitIntersection(NegatedTerm negated) {
      negated.inner.acceptVisitor(this);
      Term value = this.current;
      WildcardTerm wildcard = WildcardTerm.INSTANCE;
      // If the inner type resolves to the wildcard or to commonTypeX, or simplifies to
      // commonTypeX, the negation collapses to the wildcard.
      if (value != wildcard) {
         // An unchanged inner type keeps the original NegatedTerm instance.
         if (value == negated.inner) {
            this.current = negated;
            return;
         }

         ClassType common = ClassType.commonTypeX;
         if (!common.equals(value)) {
            // Null passes the commonTypeX check above, so it is caught here and left as failure.
            if (this.current == null) {
               return;
            }

            this.stack.clearResult();
            this.current.acceptVisitor(this.stack);
            Type simplified = (Type)this.stack.result;
            if (!common.equals(simplified)) {
               this.current = new NegatedTerm(simplified);
               return;
            }
         }
      }

      this.current = wildcard;
   }

   @Override
   public void visitWildcard(OptionalTerm optional) {
      optional.inner.acceptVisitor(this);
      Term value = this.current;
      WildcardTerm wildcard = WildcardTerm.INSTANCE;
      // A wildcard inner type makes the whole optional the wildcard.
      if (value == wildcard) {
         this.current = wildcard;
      } else {
         if (value != optional.inner) {
            if (value == null) {
               return;
            }

            // A changed inner type is simplified and wrapped in a new OptionalTerm. A null inner
            // type ends with `current` null.
            this.stack.clearResult();
            this.current.acceptVisitor(this.stack);
            optional = new OptionalTerm((Type)this.stack.result);
         }

         this.current = optional;
      }

   }
}
