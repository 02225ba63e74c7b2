/*
 * Decides whether one chosen overload, the target, would be picked among a list of overloads for
 * given argument types. Each overload becomes a Candidate holding its Expression and parameter
 * types, and Candidate.paramAt maps an argument index to a parameter type, spreading variadic
 * tails. targetIsBest resolves a whole argument list by arity filtering, exact matching,
 * null-argument preference and a rule-set tie-break. targetApplies judges one argument as if
 * overloads were tried in turn by type test. substitute builds a new resolver with rewritten
 * parameter types and leaves this one unchanged.
 */
package app.emit;

import app.expr.ConstantNode;
import app.fold.Literal;
import app.functional.Function2;
import app.layout.ClassInfo;
import app.model.ClassType;
import app.typemodel.ColumnRef;
import app.typemodel.Constraint;
import app.typemodel.Defaults;
import app.typemodel.Expression;
import app.typemodel.Generic;
import app.typemodel.Substitution;
import app.typemodel.Type;
import util.collect.LoadingMap;
import util.collect.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OverloadResolver {

	public final ClassInfo context;
	public final Candidate target;
	/**
	 * The target can win only if a candidate carrying its method is in this list, since both
	 * checks choose among candidates alone.
	 */
	public final List<Candidate> candidates;

	public OverloadResolver(ClassInfo context, Expression targetMethod, List<Expression> overloads) {
		this.context = context;
		target = new Candidate(targetMethod, targetMethod.arguments, null);
		List<Candidate> list = new ArrayList<>();
		for (Expression overload: overloads) {
			list.add(new Candidate(overload, overload.arguments, null));
		}
		candidates = list;
	}

	/**
	 * Returns true if the target variant is the best overload for the given list of class type arguments.
	 */
	public boolean targetIsBest(List<ClassType> args, Substitution sub) {
		// Returns false when no candidate survives or a tie remains after every narrowing step.
		int nArgs = args.size();
		// eliminate candidates for methods that require more arguments
		List<Candidate> fitting = new ArrayList<>();
		for (Candidate candidate: candidates) {
			// With 2 arguments a 3-parameter overload is dropped here, while a 1-parameter one
			// survives the loop below only if variadic, since paramAt gives null at index 1
			// otherwise.
			if (candidate.paramTypes.size() <= nArgs) {
				fitting.add(candidate);
			}
		}
		// Insertion order keeps the later index-based tie-breaks in candidates-list order.
		Set<Candidate> remaining = new LinkedHashSet<>(fitting);
		// find overloads that also matched the exact types of all arguments
		Candidate exactMatch = null;
		// per argument index: the candidates whose parameter is ANY for a null argument
		LoadingMap<Integer,Set<Candidate>> nullArgs = CollectionUtils.loadingMap(new Function2<Integer,Set<Candidate>>() {
			@Override
			public Set<Candidate> apply(Integer i) {
				return new HashSet<>();
			}
		});
		Iterator<Candidate> iterator = remaining.iterator();
		while (iterator.hasNext()) {
			Candidate method = iterator.next();
			boolean exact = true;
			// exact stays true only while every argument so far matched its parameter exactly.
			for (int i = 0, last = nArgs; i < last; i++) {
				ClassType arg = args.get(i);
				boolean isNull = ConstantNode.NULL_VALUE.equals(arg);
				// Matching compares raw types, so type arguments do not count here.
				Type requiredType = arg.getDeclaredKind().getType().getRawType();
				Type acceptableType = Candidate.paramAt(method, i, requiredType);
				if (acceptableType == null) {
					iterator.remove();
					break;
				}
				// The declared, non-raw parameter type is kept for the substitution test below.
				Type declaredType = acceptableType;
				acceptableType = acceptableType.getRawType();

				// argument is not the null constant
				if (!isNull) {

					// When forType yields null the type itself is used; the parameter side is
					// normalised the same way before the equality test.
					Type paramType = ColumnRef.forType(requiredType);
					if (paramType == null) {
						paramType = requiredType;
					}

					// accept parameter types that match the argument exactly
					Type acceptedType = ColumnRef.forType(acceptableType);
					if (paramType.equals(acceptedType == null ? acceptableType : acceptedType)) {

						// an exact match needs every argument to match exactly; a second one makes it ambiguous
						if (exact && i == last - 1) {
							exactMatch = exactMatch == null? method : Candidate.EMPTY;
						}

						continue;
					}

					exact = false;

					// otherwise the argument must be assignable to the parameter, directly or after substitution
					if ((!requiredType.isSubtypeOf(acceptableType, sub) || !requiredType.isCompatibleWith(acceptableType, sub)) &&
							(sub == null || !sub.substitute(declaredType).equals(requiredType))) {

						iterator.remove();
						break;
					}

				}
				// argument is "null" type
				else {
					// drop the candidate if the parameter cannot take null
					if (!acceptableType.isReference()) {

						iterator.remove();
						break;
					}
					// Recorded per index for the null-preference step; a null argument never
					// counts as exact.
					if (Defaults.ANY.equals(acceptableType)) {
						nullArgs.get(i).add(method);
					}
					exact = false;
				}
			}

		}

		if (remaining.isEmpty()) {
			return false; // no matching overloads found
		}
		Expression bestOverload;

		if (exactMatch == null || exactMatch == Candidate.EMPTY) {
			// filter overloads that accept null values
			if (remaining.size() > 1 &&!nullArgs.isEmpty()) {
				// Stops at the first index where exactly one remaining candidate takes ANY for the
				// null argument; indices with two or more such candidates are skipped.
				for (int i = 0, last = nArgs; i < last; i++) {
					if (nullArgs.containsKey(i)) {
						List<Candidate> list = CollectionUtils.intersection(remaining, nullArgs.get(i));
						if (list.size() == 1) {
							// these overloads became the remaining set - ignore other parameters
							remaining.clear();
							remaining.addAll(list);
							break;
						}
					}
				}
			}
			// still multiple overloads? pick the one with the most specific parameter type
			if (remaining.size() > 1) {
				// Per index, each parameter is set against the current pick: if only the
				// newcomer's rule set contains the pick's type, the newcomer wins; if only the
				// reverse holds, the pick stays; mutual or no containment, or a null rule set,
				// abandons the index. The first index ending with a pick decides.
				List<Candidate> list = new ArrayList<>(remaining);
				for (int i = 0, last = nArgs; i < last; i++) {
					Type arg = args.get(i).getDeclaredKind().getType();
					boolean inferable;
					// For a PLACEHOLDER argument, compared as ANY, the case where only the pick's
					// rule set contains the newcomer abandons the index instead of keeping the
					// pick.
					if (inferable = (arg == ColumnRef.PLACEHOLDER)) {
						arg = Defaults.ANY;
					}
					int index = -1;
					Type paramType = null;
					for (int j = 0, s = list.size(); j < s; j++) {
						Type type = Candidate.paramAt(list.get(j), i, arg);
						Constraint c = type == null? null : type.getRuleSet();
						if (c == null) {
							index = -1;
							break;
						}
						else if (paramType == null) {
							index = j;
							paramType = type;
						}
						else {
							boolean supertype = c.contains(paramType);
							if (paramType.getRuleSet().contains(type)^supertype) {
								if (supertype) {
									index = j;
									paramType = type;
								}
								else if (inferable) {
									index = -1;
									break;
								}
							}
							else {
								index = -1;
								break;
							}
						}
					}
					if (index != -1) {
						Candidate c = list.get(index);
						remaining.clear();
						remaining.add(c);
						break;
					}
				}
			}
			if (remaining.size() != 1) {
				return false;
			}
			bestOverload = remaining.iterator().next().method;
		}
		else {
			bestOverload = exactMatch.method;
		}
		// Compared with equals, whereas targetApplies compares methods by identity.
		return bestOverload.equals(target.method);
	}

	/**
	 * Returns true if the target variant would be used for the given argument at <code>argIndex</code> when all
	 * overloads are invoked as a chain of conditional statements testing the type of an argument.
	 */
	public boolean targetApplies(ClassType arg, int argIndex, Substitution sub) {
		// Uses the declared, non-raw argument type at one index. Checks in order: the target's
		// parameter equal to the argument wins; else, if the target's parameter is a ColumnRef,
		// the most specific matching parameter decides; else matches are narrowed by null handling
		// and ColumnRef grouping before the same scan.
		Type argType = arg.getDeclaredKind().getType();

		// if the target's parameter equals the argument type exactly, it applies
        Set<Expression> exactTests = new HashSet<>();
        // Other exact overloads do not stop the target from applying when it is exact as well.
        for (Candidate method: candidates) {
            Type paramType = Candidate.paramAt(method, argIndex, argType);
            if (paramType != null && paramType.equals(argType)) {
                exactTests.add(method.method);
            }
        }
		if (exactTests.contains(target.method)) {
			return true;
        }
		if (Candidate.paramAt(target, argIndex, argType) instanceof ColumnRef) {
			// target matches a wildcard parameter: it applies if it has the most specific matching parameter

			List<Candidate> filtered = new ArrayList<>();
			for (Candidate method: candidates) {
				Type param = Candidate.paramAt(method, argIndex, argType);
				if (param != null && argType.isSubtypeOf(param, null) && argType.isCompatibleWith(param, sub)) {
					filtered.add(method);
				}
			}
			if (filtered.isEmpty()) {
				return false;
			}
			// A sole match that is the target applies at once; otherwise one pass keeps the first
			// match and replaces it with any later one whose parameter is a subtype of the
			// current. With P, then Q a subtype of P, then R unrelated to Q, the pass ends on Q.
			if (filtered.size() != 1 || !filtered.get(0).hasSameMethod(target)) {
				Candidate method = filtered.get(0);
				Type paramType = Candidate.paramAt(method, argIndex, argType);
				for (int i = 1, s = filtered.size(); i < s; i++) {
					Candidate candidate2 = filtered.get(i);
					Type paramType2 = Candidate.paramAt(candidate2, argIndex, argType);
					if (paramType2 != null && paramType2.isSubtypeOf(paramType, null)) {
						method = candidate2;
						paramType = paramType2;
					}
				}
				if (!method.hasSameMethod(target)) {
					return false;
				}
			}
			return true;
		}

		List<Candidate> filtered = new ArrayList<>();
		// Flags whether matches include ColumnRef and plain parameters; both steer the grouping
		// below.
		boolean hasPlainParameter = false, hasWildcardParameter = false;
		for (Candidate method: candidates) {
			Type paramType = Candidate.paramAt(method, argIndex, argType);
			// matches argType (subtype)
			if (paramType != null &&
					argType.isSubtypeOf(paramType, null) &&
					argType.isCompatibleWith(paramType, sub)) {
				if (paramType instanceof ColumnRef) {
					hasWildcardParameter = true;
				}
				else {
					hasPlainParameter = true;
				}
				filtered.add(method);
			}
		}
		if (!filtered.isEmpty()) {
			if (filtered.size() != 1 || !filtered.get(0).hasSameMethod(target)) {
				// Null is recognised by equality with a fresh null constant, and the special case
				// also needs a PLACEHOLDER argument type.
				boolean isNull = arg.equals(new ConstantNode(Literal.ofNull()));
				if (isNull && argType == ColumnRef.PLACEHOLDER) {
					// a null argument: pick the most specific parameter type other than ANY
					Candidate instance = null;
					Type instanceType = null;
					for (Candidate method: filtered) {
						Type paramType = Candidate.paramAt(method, argIndex, argType);
						if (paramType != null && !paramType.equals(Defaults.ANY)) {
							// A later subtype replaces the pick; a later supertype leaves it.
							if (instance == null || paramType.isSubtypeOf(instanceType, null)) {
								instance = method;
								instanceType = paramType;
							}
							// two unrelated parameter types: ambiguous
							else if (!instanceType.isSubtypeOf(paramType, null)) {
								return false;
							}
						}
					}
					// With only ANY parameters there is no pick, and control falls through to the
					// general scan.
					if (instance != null) {
						return instance.hasSameMethod(target);
					}
				}
				boolean isWildcard = argType instanceof ColumnRef;
				if (isWildcard && hasWildcardParameter) {
					List<Candidate> temp = new ArrayList<>();
					for (Candidate c: filtered) {
						if (Candidate.paramAt(c, argIndex, argType) instanceof ColumnRef) {
							temp.add(c);
						}
					}
					filtered = temp;
				}
				// Plain parameters come first, and ColumnRef ones are dropped whenever any plain
				// parameter matched.
				if (!isWildcard) {
					List<Candidate> temp = new ArrayList<>(), hoisted = new ArrayList<>();
					for (Candidate c: filtered) {
						Type paramType = Candidate.paramAt(c, argIndex, argType);
						if ((paramType instanceof ColumnRef)) {
							hoisted.add(c);
						}
						else {
							temp.add(c);
						}
					}
					filtered.clear();
					filtered.addAll(temp);
					if (!hasPlainParameter) {
						filtered.addAll(hoisted);
					}
				}
				if (filtered.isEmpty()) {
					return false;
				}
				Candidate method = filtered.get(0);
				Type paramType = Candidate.paramAt(method, argIndex, argType);
				for (int i = 1, s = filtered.size(); i < s; i++) {
					Candidate candidate2 = filtered.get(i);
					Type paramType2 = Candidate.paramAt(candidate2, argIndex, argType);
					if (paramType2 != null && paramType2.isSubtypeOf(paramType, null)) {
						method = candidate2;
						paramType = paramType2;
					}
				}
				return method.hasSameMethod(target);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the context links no Substitution to type.
	 */
	public OverloadResolver substitute(Generic type) {
		Substitution substitution = context.findLinkedMember(type);
		if (substitution != null) {
			Candidate newTarget = new Candidate(target.method,
					CollectionUtils.map(target.paramTypes, new SubstitutionMapper(target, substitution)));
			List<Candidate> list = new ArrayList<>();
			for (Candidate candidate: candidates) {
				list.add(new Candidate(candidate.method,
						CollectionUtils.map(candidate.paramTypes, new SubstitutionMapper(candidate, substitution))));
			}
			return new OverloadResolver(context, newTarget, list);
		}
		return null;
	}

	/**
	 * Stores the target and list as given, without copying.
	 */
	public OverloadResolver(ClassInfo context, Candidate target, List<Candidate> candidates) {
		this.context = context;
		this.target = target;
		this.candidates = candidates;
	}

	public static class Candidate {

		public final Expression method;
		public final List<Type> paramTypes;
		public final int arity;

		/**
		 * Sentinel with null method and no parameters marking several exact matches; paramAt must
		 * not be called on it.
		 */
		public static Candidate EMPTY = new Candidate();

		/**
		 * For a variadic method, indices at or past the last parameter use that parameter, in
		 * canonical form when it has exactly one more dimension than the argument. E.g. variadic
		 * arity 2: index 3 with a non-array argument gets the canonical form of paramTypes[1].
		 * Non-variadic methods give null past their arity.
		 */
		public static Type paramAt(Candidate method, int i, Type argType) {
			int n = method.arity;
			int i1 = n - 1;
			Type type;
			if ((i >= i1) && method.method.variadic) {
				type = method.paramTypes.get(i1);
				if (type.getDimensions() == argType.getDimensions() + 1) {
					type = type.getCanonical(); // pass the element type of a varargs array
				}
			}
			else if (i >= n) {
				type = null;
			}
			else {
				type = method.paramTypes.get(i);
			}
			return type;
		}

		public Candidate(Expression method, List<Type> paramTypes, CandidateMapper mapper) {
			this.method = method;
			this.paramTypes = paramTypes;
			arity = paramTypes.size();
		}

		@Override
		public String toString() {
			return method.methodName;
		}

		public Candidate() {
			method = null;
			paramTypes = null;
			arity = 0;
		}

		public Candidate(Expression method, List<Type> paramTypes) {
			this.method = method;
			this.paramTypes = paramTypes;
			arity = paramTypes.size();
		}

		/**
		 * Compares the method Expressions by reference identity, not equals.
		 */
		public boolean hasSameMethod(Candidate other) {
			return method == other.method;
		}

	}

}
