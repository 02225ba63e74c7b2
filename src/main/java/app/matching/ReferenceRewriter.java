/*
 * Wraps values in a ValueExpr typed with a target type when canHoist allows it: a binding's node
 * against the binding's type, and an argument list's head against its owner type. canHoist rules
 * out null, final, sealed and identical targets. It then decides by the declared type's rule set,
 * or by walking the superclass chain with a check supplied per call. When enabled, a first-visit
 * step runs for each declared TypeRef.
 */
package app.matching;

import androidx.appcompat.widget.y_2;

import app.access.AccessMode;

import app.binding.BindingWrapper;

import app.config.Kind;

import app.coverage.Coverage;

import app.expr.ArgListExpr;
import app.expr.RefNode;
import app.expr.ValueExpr;

import app.functional.Function2;

import app.layout.ClassInfo;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.typeref.TypeRef;

import app.typemodel.Constraint;
import app.typemodel.Type;

import app.graph3.Node;
import app.graph3.NodeStack;

import analysis.ConstraintMap;

import codec.BaseVisitor;

import java.util.IdentityHashMap;
import java.util.Map;

public class ReferenceRewriter extends BaseVisitor implements Visitor {
   /**
    * Keyed by identity, so each TypeRef instance passes through the first-visit step once; only
    * the presence of a key is read.
    */
   public final Map<TypeRef, Boolean> visited = new IdentityHashMap<>();
   public boolean enabled;

   public ReferenceRewriter(y_2 options, ClassInfo info) {
      super(8);
      // Depends on the options object and the class's INSERT_CASTS flag; it gates only the
      // first-visit step, not the hoisting decision.
      this.enabled = !options.V() && info.accessFlags.hasFlag(Kind.INSERT_CASTS);
   }

   @Override
   public MemberType visitMember(MemberType member, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (member instanceof BindingWrapper) {
         BindingWrapper binding = (BindingWrapper)member;
         ClassType node = binding.node;
         Type type = binding.type;
         // The check holds when a class in the walked chain has a member with the binding's name;
         // a new BindingWrapper is then built around the wrapped node.
         if (this.canHoist(node, type, new TargetValueFunction(this, binding))) {
            ValueExpr wrapped = new ValueExpr(Coverage.UNKNOWN, new TypeRef(type, 18), node);
            member = new BindingWrapper(binding, wrapped);
         }
      }

      return member;
   }

   /** True when type is a class declared final: no other class can stand for it. */
   private static boolean isFinalClass(Type type) {
      if (!(type instanceof app.typemodel.ClassType)) {
         return false;
      }
      ClassInfo info = ((app.typemodel.ClassType) type).resolveEntity();
      return info != null && info.options.contains(app.layout.Modifier2.FINAL);
   }

   /**
    * Example: declared C extends B extends A, target A. If the check fails on C and B, the walk
    * reaches A and returns false; if it holds on B, it returns true there.
    */
   public final boolean canHoist(ClassType expr, Type type, Function2<ClassInfo, Boolean> check) {
      if (type == null) {
         return false;
      } else {
         TypeRef declared = expr.getDeclaredKind();
         if (this.enabled && !this.visited.containsKey(declared)) {
            boolean fin = isFinalClass(type);
            // For a final target, closes the declared type's resolved value and clears a RefNode's
            // cache.
            if (fin) {
               declared.resolved.close();
               if (expr instanceof RefNode) {
                  ((RefNode)expr).ref.clearCache();
               }
            }

            this.visited.put(declared, fin);
         }

         Type declaredType = declared.getType();
         // Final and identical targets, and targets whose raw class is sealed, are never hoisted.
         if (isFinalClass(type) || declaredType == type) {
            return false;
         } else {
            Type rawType = type.getRawType();
            if (rawType instanceof app.typemodel.ClassType) {
               ClassInfo entity = ((app.typemodel.ClassType)rawType).resolveEntity();
               if (entity != null && entity.isSealed()) {
                  return false;
               }
            }

            Type current = declaredType.getRawType();
            Constraint constraint = current.getRuleSet();
            // A rule set on the declared raw type that lacks the target answers true at once,
            // without walking the hierarchy.
            if (constraint != null && !constraint.contains(rawType)) {
               return true;
            } else {
               // walk up the hierarchy of the declared type towards the target type
               while (!current.equals(rawType)) {
                  // A non-class step, an unresolvable class, or a null superclass ends the walk
                  // with false.
                  if (!(current instanceof app.typemodel.ClassType)) {
                     return false;
                  }

                  ClassInfo entity = ((app.typemodel.ClassType)current).resolveEntity();
                  if (entity == null) {
                     return false;
                  }

                  if (!check.apply(entity)) {
                     current = entity.resolvedType.body.getRawType();
                     if (current != null) {
                        continue;
                     }
                  }

                  return current != null && !current.equals(rawType);
               }

               return false;
            }
         }
      }
   }

   @Override
   public ClassType rewriteExpression(ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (expr instanceof ArgListExpr) {
         ArgListExpr argList = (ArgListExpr)expr;
         ClassType argument = argList.head;
         Type ownerType = argList.meta.ownerType;
         // The check here is whether a class in the chain overrides the list's metadata; on
         // success withArgs puts the wrapped head in place.
         if (ownerType != null && this.canHoist(argument, ownerType, new AccessPresentFunction(this, argList))) {
            expr = argList.withArgs(new ValueExpr(Coverage.UNKNOWN, new TypeRef(ownerType, 18), argument));
         }
      }

      return expr.withArguments(this, constraints, members, mode);
   }

   @Override
   public Node visit(Node node, NodeStack stack) {
      node.restoreContext(this, stack);
      node.onEvent(this);
      return node;
   }
}
