/*
 * Visitor that replaces types inside a type tree using a map from type to replacement. It rebuilds
 * only the nodes whose parts changed and returns the original object otherwise. substitute is the
 * entry point: an empty map returns the input untouched, and otherwise the type's accept
 * dispatches to the visit method for its kind, with the map as the argument. substituteDeclaration
 * applies the same replacement to a method type's arguments, return type and parameter bounds.
 */
package app.types;

import app.collect.ArrayUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TypeSubstitutor extends androidx.activity.result.d_2 {
   
   /**
    * Keeps no state of its own, so the map travels with each call and one instance can be shared.
    */
   public static final TypeSubstitutor INSTANCE = new TypeSubstitutor();
   public TypeSubstitutor() {
	   super(3);
   }
   
   @Override public Object S(TypeNode t, Object arg) {
	   substitute(t, null);
	   throw null;
   }

   /**
    * A new array type is built only when the element type actually changed; a null or identical
    * element returns the array itself.
    */
   @Override public Object T(ArrayType a, Object arg) {
		Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
		TypeNode elementType = a.elementType;
		TypeNode newElement = substitute(elementType, substitutions);
		return newElement == null || newElement == elementType ? a : newElement.asArray();
   }

   /**
    * This kind is returned unchanged, as are the kinds handled by Y, b0 and a0.
    */
   @Override public Object U(TypeNode t, Object arg) {
		Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
		return t;
   }
   
   /**
    * Works on the declared type or, failing that, its class data. It substitutes each entry of the
    * type-variable list from getAnnotations, and applies the new list only if some entry changed;
    * for example, a class with variable T and the map T to String is applied to [String].
    */
   @Override public Object V(TypeNode t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   TypeNode clazz = t.isDeclared() ? t : t.getClassData();
	   if (clazz != null && clazz.hasArguments()) {
	        List<TypeVariable> args = clazz.getAnnotations();
	        TypeNode[] newArgs = null;
	        for (int i = 0, s = args.size(); i < s; i ++) {
	            TypeNode arg0 = args.get(i);
	            TypeNode rep = substitute(arg0, substitutions);
	            // The copy array is created at the first changed entry and prefilled with the
	            // originals, so earlier unchanged entries are kept and later slots are overwritten
	            // one by one; no change means no allocation.
	            if (newArgs == null) {
                    if (arg0 == rep) continue;
                    newArgs = new TypeNode[args.size()];
                    args.toArray(newArgs);
                }
	            newArgs[i] = rep;
	        }
	        if (newArgs != null) {
	        	return t.applyArgs(newArgs);
	        }
	   }
	   return t;
   }
   
   @Override public Object W(CompoundType t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   TypeNode owner = t.primaryBound;
	   owner = owner != null ? substitute(owner, substitutions) : null;
	   
	   // A changed primary bound alone forces a new CompoundType, and it then reuses the original
	   // bounds list.
	   boolean updateOwner = owner != t.primaryBound;
	   List<TypeNode> args = t.bounds;
	   TypeNode[] newArgs = null;
	   for (int i = 0, s = args.size(); i < s; i ++) {
		   TypeNode arg0 = args.get(i);
		   TypeNode rep = substitute(arg0, substitutions);
		   if (newArgs == null) {
			   if (arg0 == rep) continue;
			   newArgs = new TypeNode[args.size()];
			   args.toArray(newArgs);
			   updateOwner = true;
		   }
		   newArgs[i] = rep;
	   }
	   return updateOwner ? new CompoundType(owner, newArgs != null ? ArrayUtils.asList(newArgs) : t.bounds) : t;
   }
   
   @Override public Object X(TypeVariable t, Object arg) {
	   
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   TypeNode n = t;
	   // follow the substitution chain, stopping at a self mapping or a two-step cycle
	   while (true) {
		   TypeNode newType = substitutions.get(n);
		   // Trace for T to U and U to String: the loop moves to U, then to String, and stops when
		   // String has no entry. For T to U and U to T, it stops before moving, so T itself is
		   // returned.
		   if (newType == null || newType == n || substitutions.get(newType) == n) {
			   break;
		   }
		   n = newType;
	   }
	   if (n != null) {
		   // Primitive results are normalized to the StandardTypes instances for their kind; any
		   // other primitive kind is returned as found.
		   if (n.isPrimitive()) {
			   // ordinals of the primitive kinds
			   switch (n.getKind().ordinal()) {
			   case 12 -> { return StandardTypes.VOID_TYPE; }
			   case 0 -> { return StandardTypes.BOOLEAN_TYPE; }
			   case 1 -> { return StandardTypes.BYTE_TYPE; }
			   case 2 -> { return StandardTypes.CHAR_TYPE; }
			   case 3 -> { return StandardTypes.SHORT_TYPE; }
			   case 4 -> { return StandardTypes.INT_TYPE; }
			   case 5 -> { return StandardTypes.LONG_TYPE; }
			   case 6 -> { return StandardTypes.DOUBLE_TYPE; }
			   case 7 -> { return StandardTypes.FLOAT_TYPE; }
			   default -> {}
			   }
		   }
		   return n;
	   }
	   return t;
   }

   @Override public Object Y(TypeNode t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   return t;
   }
   
   @Override public Object Z(TypeNode t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   List<TypeNode> args = ((Parameterized) t).getArguments();
	   TypeNode[] newArgs = null;
	   for (int i = 0, s = args.size(); i < s; i ++) {
		   TypeNode arg0 = args.get(i);
		   TypeNode rep = substitute(arg0, substitutions);
		   if (newArgs == null) {
               if (arg0 == rep) continue;
               newArgs = new TypeNode[args.size()];
               args.toArray(newArgs);
           }
		   newArgs[i] = rep;
	   }
	   // Same lazy copy as V, but the list comes from the parameterized type's own arguments.
	   return newArgs == null ? t : t.applyArgs(newArgs);
   }
   
   @Override
	public Object b0(ErrorType t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
		return t;
	}
   
   @Override public Object d0(WildcardType t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   // Star wildcards have nothing to replace and are returned as they are.
	   return t.isStar() ? t : substituteWildcard(t, substitutions);
   }
   @Override public Object a0(PrimitiveType t, Object arg) {
	   Map<TypeNode, TypeNode> substitutions = (Map<TypeNode, TypeNode>) arg;
	   return t;
   }
   
   public TypeNode substitute(TypeNode t, Map<TypeNode, TypeNode> subs) {
		return !subs.isEmpty() ? (TypeNode) t.accept(this, subs) : t;
   }
   TypeNode substituteWildcard(WildcardType t, Map<TypeNode, TypeNode> subs) {
		// Out-variance wildcards work on their upper type and others on their bound. If the map
		// sends that type to something equivalent to this wildcard, the wildcard is kept as it is.
		TypeNode type = t.isOutVariance() ? t.getUpper() : t.getBound();
        if (AbstractScopedResolver.equivalent(subs.get(type), t)) {
        	return t;
        }
		TypeNode rep = substitute(type, subs);
		// Unwraps nested wildcards in the replacement until a plain type remains, returning a star
		// wildcard directly. For example, an out wildcard over T, with T mapped to an out wildcard
		// over Number, becomes an out wildcard over Number.
		for (;;) {
			// A substitution that yields null throws NullPointerException here.
			Objects.requireNonNull(rep);
			if (!(rep instanceof WildcardType)) {
		        break;
		    }
		    WildcardType rw = (WildcardType) rep;
		    if (rw.isStar()) {
		    	return rep;
		    }
		    rep = rw.isOutVariance() ? rw.getUpper() : rw.getBound();
		}
		// An unchanged inner type keeps the original wildcard; otherwise a new one is built with
		// the original variance.
		if (type == rep) return t;
		return t.isOutVariance() ? WildcardType.outOf(rep) : WildcardType.extendsOf(rep);
	}
   
   public MethodType substituteDeclaration(MethodType desc, Map<TypeNode, TypeNode> subs) {
	   MethodSignature need = desc.asParameterized();
	   List args;
	   // Arguments come from the parameterized form when present, otherwise from the declared type
	   // variables, otherwise from an empty list.
	   if (desc instanceof Parameterized) {
		   args = ((Parameterized) desc).getArguments();
	   } else if (desc.hasAnnotations()) {
		   args = desc.getAnnotations();
	   } else {
		   args = Collections.emptyList();
	   }
	   
	   TypeNode[] newArgs = null;
	   ContainerNode[] newBounds = null;
	   for (int i = 0, s = args.size(); i < s; i ++) {
          TypeNode arg = (TypeNode) args.get(i);
          TypeNode rep = substitute(arg, subs);
          if (newArgs == null) {
              if (arg == rep) continue;
              newArgs = new TypeNode[args.size()];
              args.toArray(newArgs);
          }
          newArgs[i] = rep;
	   }
	   List finalArgs = args;
	   if (newArgs != null) {
		   finalArgs = ArrayUtils.asList(newArgs);
	   }
	   TypeNode returnType = desc.getType();
	   TypeNode newReturnType = substitute(returnType, subs);
	   List<ContainerNode> bounds = desc.getChildren();
	   if (!bounds.isEmpty()) {
		   for (int i = 0; i < bounds.size(); i ++) {
			   ContainerNode bound = bounds.get(i);
			   TypeNode boundType = bound.type;
			   TypeNode result = substitute(boundType, subs);
			   // A bound whose type changed is rebuilt with the same slot and name, and the lazy
			   // copy array then stores it in place.
			   if (boundType != result) {
				   bound = new ContainerNode(bound.slot, bound.name, result);
			   }
			   if (newBounds == null) {
				   if (boundType == result) continue;
				   newBounds = new ContainerNode[bounds.size()];
				   bounds.toArray(newBounds);
			   }
		       newBounds[i] = bound;
		   }
	   }
	   List<ContainerNode> finalBounds = bounds;
	   if (newBounds != null) {
		   finalBounds = ArrayUtils.asList(newBounds);
	   }
	   // All three checks are identity comparisons, so desc itself is returned only when no part
	   // was rebuilt.
	   if (finalArgs == args && newReturnType == returnType && finalBounds == bounds) {
		   return desc;
	   }
	   // The outer type is substituted too. The parameterized signature is preferred over desc
	   // when one exists. Unchanged bounds are passed through TypeUtils.copyParameters rather than
	   // the original list.
	   return new AbbreviatedType(substitute(desc.getOuter(), subs), need != null ? need : desc, newReturnType, finalBounds == bounds ? TypeUtils.copyParameters(bounds) : finalBounds, finalArgs);
   }
}
