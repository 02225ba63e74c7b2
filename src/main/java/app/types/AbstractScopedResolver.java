/*
 * Resolves type names, class data, member references, methods and type variables against a stack
 * of lookup scopes, searching from the innermost scope outward and then falling back to the cached
 * class-file resolver. visitLookup pushes a scope and reset pops one, so callers must pair them
 * around each nested region. The static equivalent method compares types by structure and is used
 * by the member and method matchers here and by the substitutor. findType and asClassType cast
 * this object to CachedTypeResolver, so the running instance must be that class or a subclass.
 */
package app.types;

import app.collect.ObjectUtils;
import app.collect.StringEquivalence;
import app.util8.CoreUtils;

import java.util.List;
import java.util.Stack;

public abstract class AbstractScopedResolver implements TypeVisitor, TypeVariableFactory {
	/**
	 * Masked character table read only through decode; each message is the slice from start to
	 * end, XORed with that call's key.
	 */
	private static short[] STRINGS = {4610, 4621, 4609, 4616, 4608, 6698, 6690, 6707, 6703, 6696, 6691, 590, 579, 586, 607,
			7238, 7250, 7233, 7245, 7237};
	
	/**
	 * Returns true for the same reference, including two nulls. Otherwise kinds must match. Arrays
	 * compare their component types. Descriptors must match. Compound types compare the primary
	 * bound and then the bounds pairwise in order. Type variables match by index and declarer.
	 * Wildcards compare both upper type and bound. Declared types compare argument lists.
	 */
	public static boolean equivalent(TypeNode type, TypeNode other) {
		if (type == other) return true;
		// Kinds are checked before any other test, so the upper-bound comparison for a type
		// variable below only runs when both sides already share a kind.
		if (type == null || other == null || type.getKind() != other.getKind()) {
			return false;
		}
		if (type.isArray()) {
			type = type.getComponentType();
			other = other.getComponentType();
			return equivalent(type, other);
		}
		if (!ObjectUtils.equals(type.getDescriptor(), other.getDescriptor())) return false;
		if (type instanceof CompoundType) {
			if (!(other instanceof CompoundType)) return false;
			CompoundType ext = (CompoundType) type;
			CompoundType ext0 = (CompoundType) other;
			if (equivalent(ext.primaryBound, ext0.primaryBound)) {
				List<TypeNode> args0 = ext.bounds;
				List<TypeNode> args1 = ext0.bounds;
				int s = args0.size();
				if (args1.size() == s) {
					boolean eq = true;
					if (s != 0) {
						for (int i = 0; i < s; i ++) {
							if (!equivalent(args0.get(i), args1.get(i))) {
								eq = false;
								break;
							}
						}
					}
					return eq;
				}
			}
			return false;
		} else if (other instanceof CompoundType) {
			return false;
		}
		if (type.isTypeVariable()) {
			if (other.isTypeVariable()) {
				TypeVariable var = (TypeVariable) type;
				TypeVariable var1 = (TypeVariable) other;
				// Once the indexes match, declarers decide the result. Annotation declarers
				// compare recursively. Method declarers compare by owner and signature string. Any
				// other declarer, null included, counts as equal. A declarer pair of mixed classes
				// falls through to false.
				if (var.index == var1.index) {
					Annotatable m = var.declarer;
					Annotatable m1 = var1.declarer;
					if (m instanceof Annotation) {
						if (m1 instanceof Annotation) {
							return equivalent((Annotation) m, (Annotation) m1);
						}
					} else if (m instanceof MethodSignature) {
						if (m1 instanceof MethodSignature) {
							MethodSignature m0 = (MethodSignature) m;
							MethodSignature m2 = (MethodSignature) m1;
							if (equivalent(m0.owner, m2.owner) && ObjectUtils.equals(m0.getSignature(), m2.getSignature())) {
								return true;
							}
						}
					} else {
						return true;
					}
				}
				return false;
			}
			// a type variable against any other type compares by its upper bound
			return equivalent(type.getUpper(), other);
		} else if (other.isTypeVariable()) {
			return false;
		}
		if (type instanceof WildcardType) {
			if (other instanceof WildcardType) {
				return equivalent(type.getUpper(), other.getUpper()) && equivalent(type.getBound(), other.getBound());
			}
			return false;
		} else if (other instanceof WildcardType) {
			return false;
		}
		// Reached only when kind and descriptor already match. A non-declared other returns true
		// at once, and a declared other facing a non-declared type is equal only when other has
		// arguments.
		if (other.isDeclared()) {
			if (type.isDeclared()) {
				if (type.hasArguments() != other.hasArguments()) {
					// apply the arguments of the parameterized side to the generic one
					if (type.hasArguments()) {
						type = type.applyArgList(((Parameterized) other).getArguments());
					} else {
						other = other.applyArgList(((Parameterized) type).getArguments());
					}
					return equivalent(type, other);
				} else if (other instanceof Parameterized) {
					if (type instanceof Parameterized) {
						Parameterized p = (Parameterized) type;
			        	Parameterized p1 = (Parameterized) other;
			        	List<TypeNode> a0 = p.getArguments();
			        	List<TypeNode> a1 = p1.getArguments();
			        	int size = a0.size(), a1l = a1.size();
			        	// Argument lists of different lengths fall through to the final false.
			        	if (size == a1l) {
			        		for (int i = 0; i < size; i ++) {
			        			if (!equivalent(a0.get(i), a1.get(i))) {
			        				return false;
			        			}
			        		}
			        		return true;
			        	}
					}
				} else {
					return true;
				}
			} else if (other.hasArguments()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the first entry in list order whose simple name equals the type's name,
	 * case-sensitively, and whose container matches the type's classifier, either directly or
	 * after erasing both; returns null when none matches.
	 */
	public static Edge findMatchingFunction(List<Edge> functions, AbstractClassType type) {
		for (int i = 0, sz = functions.size(); i < sz; i ++) {
			Edge fn = functions.get(i);
			if (StringEquivalence.CASE_SENSITIVE.equivalent(fn.simpleName, type.getName())) {
				TypeNode x = type.getClassifierType(), x1 = fn.container;
				if (equivalent(x1, x)) {
					return fn;
				}
				TypeNode erased1 = TypeUtils.erasure(x1);
				TypeNode erased = TypeUtils.erasure(x);
				// Erasure is only compared when at least one side actually changed; two unchanged
				// types would just repeat the comparison that already failed.
				if ((erased1 != x1 || erased != x) && equivalent(erased1, erased)) {
					return fn;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Scans in list order for the first method whose name and signature string both equal the
	 * requested ones, case-sensitively; returns null otherwise.
	 */
	public static MethodSignature findMatchingMethod(List<MethodSignature> in, MethodType type) {
		String signature = type.getSignature();
		for (int i = 0, s = in.size(); i < s; i ++) {
			MethodSignature m = in.get(i);
			if (StringEquivalence.CASE_SENSITIVE.equivalent(m.methodName, type.getName())) {
				if (StringEquivalence.CASE_SENSITIVE.equivalent(m.getSignature(), signature)) {
					return m;
				}
				if (!type.isParameterized() || m.isParameterized() && m.typeVariables.size() == type.getAnnotations().size()) {
					if (StringEquivalence.CASE_SENSITIVE.equivalent(m.getSignature(), signature)) {
						return m;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public final TypeNode findType(String name) {
		for (int i = scopeStack.size() - 1; i >= 0; i --) {
    		TypeNode t = scopeStack.get(i).resolveType(name);
    		if (t != null) {
    			return t;
    		}
		}
		return ((CachedTypeResolver) this).resolveType(name, true);
	}
	
	/**
	 * Begins at the class data of the type's outer type. If no member matches there, it moves to
	 * that class's outer type, resolved through asClassType, and repeats. It returns null as soon
	 * as the chain ends or a class can't be resolved.
	 */
	@Override public Edge asFieldReference(AbstractClassType type) {
		CoreUtils.checkNotNull(type, decode(0, 5, 4708));
		TypeNode t;
		Annotation tmp = type.getOuter().getClassData();
		if (tmp == null) return null;
		Edge match = null;
		do {
			Edge fn = findMatchingFunction(tmp.members, type);
			if (fn != null) {
				match = fn;
				break;
			}
			t = tmp.outer;
			if (t == null) break;
			tmp = asClassType(t);
		} while (tmp != null);
		return match;
	}
	
	/**
	 * Lookup order is: scopes by full descriptor, where only Annotation results count; then the
	 * nested types of the raw type's outer class, by simple name; then the cached resolver with
	 * false, which skips the static tables. A raw type whose outer class has no class data returns
	 * null without reaching the final fallback.
	 */
	@Override public Annotation asClassType(TypeNode type) {
		String nullMessage = decode(11, 15, 570);
		CoreUtils.checkNotNull(type, nullMessage);
		TypeNode rawType = type.getRawType();
		if (!scopeStack.isEmpty()) {
			String name = type.getDescriptor();
	    	for (int i = scopeStack.size() - 1; i >= 0; i --) {
	    		TypeNode t = scopeStack.get(i).resolveType(name);
	    		if (t instanceof Annotation) return (Annotation) t;
	    	}
		}
		if (rawType.hasOuter()) {
			Annotation parent = rawType.getOuter().getClassData();
			if (parent == null) return null;
			Annotation tmp = findTypeNamed(parent.nested, type);
			if (tmp != null) return tmp;
		}
		CoreUtils.checkNotNull(rawType, nullMessage);
		return ((CachedTypeResolver)this).resolveType(rawType.getDescriptor(), false);
	}
	
	@Override public MethodSignature asTypeSymbol(MethodType type) {
		CoreUtils.checkNotNull(type, decode(5, 11, 6727));
		TypeNode t = type.getOuter();
		// Arrays carry no class data of their own, so their methods are looked up on
		// StandardTypes.CONTEXT_TYPE.
		Annotation owner = (t.isArray() ? StandardTypes.CONTEXT_TYPE : t).getClassData();
		if (owner == null) return null;
		return findMethodInSupertypes(owner, type);
	}
	
	/**
	 * Depth-first search. It checks the class's own methods, then recurses through the type held
	 * in outer, then into each interface in declaration order. The first hit wins. Types without
	 * class data are skipped.
	 */
	public final MethodSignature findMethodInSupertypes(Annotation owner, MethodType desc) {
		MethodSignature fn = findMatchingMethod(owner.methods, desc);
		if (fn != null) return fn;
		if (owner.outer != null) {
			Annotation parent = owner.outer.getClassData();
			if (parent != null) {
				fn = findMethodInSupertypes(parent, desc);
				if (fn != null) return fn;
			}
		}
		for (TypeNode childType : owner.interfaces) {
			Annotation child = childType.getClassData();
			if (child != null) {
				fn = findMethodInSupertypes(child, desc);
				if (fn != null) return fn;
			}
		}
		return null;
	}
	
	/**
	 * Linear scan that returns the first entry whose name equals the type's name case-sensitively,
	 * or null.
	 */
	public static Annotation findTypeNamed(List<Annotation> types, TypeNode type) {
		for (int i = 0, s = types.size(); i < s; i ++) {
			Annotation a = types.get(i);
			if (StringEquivalence.CASE_SENSITIVE.equivalent(a.getName(), type.getName())) {
				return a;
			}
		}
		return null;
	}

	// decodes an XOR-masked slice of STRINGS
	private static String decode(int start, int end, int key) {
		char[] cs = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			cs[i] = (char) (STRINGS[start + i] ^ key);
		}
		return new String(cs);
	}

	/**
	 * Innermost scope is on top. The stack is public and shared by every lookup on this resolver,
	 * so pushes and pops must stay balanced.
	 */
	public final Stack<TypeLookup> scopeStack = new Stack<>();
	@Override public void visitLookup(TypeLookup newScope) {
		CoreUtils.checkNotNull(newScope, decode(15, 20, 7200));
		scopeStack.push(newScope);
	}
	/**
	 * Asks each scope, innermost first, to create the variable and returns the first non-null
	 * result; returns null when the stack is empty or no scope creates it.
	 */
	@Override public final TypeVariable createVariable(String name) {
		for (int i = scopeStack.size() - 1; i >= 0; i --) {
    		TypeVariable t = scopeStack.get(i).createVariable(name);
    		if (t != null) {
    			return t;
    		}
    	}
		return null;
    }
	/**
	 * Must follow a matching visitLookup; popping an empty Stack throws EmptyStackException.
	 */
	@Override public void reset() {
		scopeStack.pop();
	}
}
