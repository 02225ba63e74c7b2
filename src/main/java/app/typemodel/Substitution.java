/*
 * Maps parameter names to types. unify and fromTemplate build these maps by pairing constraint or
 * template types with actual types. substitute then rewrites a type through the map, merge
 * combines two maps key by key, and bind adds entries while favouring non-Leaf types.
 */
package app.typemodel;

import app.typeref.TypeRef;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Substitution {
    public final Map<String, Type> bindings;

    public Substitution(Map<String, Type> bindings) {
        this.bindings = bindings;
    }
    

    /**
     * Seeds the bindings from the Generic's arguments, matched by position to spec's parameters.
     * It then lets each Composite rule add bindings by matching it against the argument at the
     * same index.
     */
    public static Substitution unify(List<Binding> constraintParams, 
            Specialization spec, List<Type> rules, Generic generic, List<Type> args) {
        Map<String, Type> bindings = new HashMap();
        if (generic != null) {
            List<Binding> params = spec.parameters;
            List<Type> binding = generic.args;
            // The Generic's arguments and the spec's parameters must line up one to one, otherwise
            // null is returned and no bindings are made.
            if (params == null || binding.size() != params.size())
                return null;
            
            for (int i = 0x0; i < binding.size(); ++i) {
                String key = params.get(i).name;
                Type type = binding.get(i);
                bindings.put(key, type);
            }
        }
        
        
        List<Binding> specParams = spec.parameters;
        Substitution subst = new Substitution(bindings);
        
        
        // When neither the constraint nor the spec has parameters, only the Generic-derived
        // bindings are returned and rules and args are not read.
        if ((constraintParams == null || constraintParams.isEmpty()) && 
                (specParams == null || specParams.isEmpty())) {
            return subst;
        }


        // rules and args are walked in parallel, so lists of different lengths are rejected with
        // IllegalArgumentException.
        if (rules.size() != args.size() && rules.size() != args.size())
            throw new IllegalArgumentException();
        
        for (int index = 0; index < rules.size(); ++ index) {
            Type constraint = rules.get(index);
            
            Type arg = args.get(index);
            // When raw types differ and the constraint is a variadic Generic, the argument's rule
            // set is asked to solve for the constraint's raw type. The solution replaces the
            // argument only if it is not itself variadic.
            if (arg.getRawType() != constraint.getRawType() && 
                    constraint instanceof Generic && ((Generic) constraint).variadic) {
                Constraint cs = arg.getRuleSet();
                if (cs != null) {
                    Generic c = cs.solve(constraint.getRawType());
                    if (c != null && c.variadic == false)
                        arg = c;
                }
            }
            
            // Arrays with the same number of dimensions are matched through their element types.
            // With different dimension counts both stay as arrays.
            if (constraint instanceof Repetition && arg instanceof Repetition) {
                Repetition r1 = (Repetition) constraint,
                        r2 = (Repetition) arg;
                if (r1.getDimensions() == r2.getDimensions()) {
                    constraint = r1.getUnannotated();
                    arg = r2.getUnannotated();
                }
            }
            
            // Only Composite constraints add bindings, which they write into subst.
            if (constraint instanceof Composite)
                ((Composite) constraint).matches(arg, subst);
        }
        
        return subst;
    }
    
    /**
     * Walks template and type in parallel. A node of exactly class Leaf, not a subclass, binds its
     * name to the whole opposite type. For example, children [Leaf T, Leaf U] against [X, Y] give
     * T to X and U to Y. A non-Composite opposite or a child-count mismatch stops that branch
     * silently.
     */
    public static void collectBindings(Map<String, Type> bindings, 
            Composite composite, Type type) {
        if (composite.getClass() == Leaf.class) {
            String key = ((Leaf) composite).name;
            bindings.put(key, type);
            return;
        }
        
        List<Type> composites = composite.children();
        if (type instanceof Composite == false)
            return;
        
        List<Type> oppositeComposites = ((Composite) type).children();
        if (composites.size() != oppositeComposites.size())
            return;
        
        for (int index = 0, size = composites.size(); index < size; ++index) {
            Type child = composites.get(index);
            Type oppositeChild = oppositeComposites.get(index);
            // Non-Composite children of the template contribute no bindings.
            if (child instanceof Composite)
                collectBindings(bindings, (Composite) child, oppositeChild);
        }
    }
    
    public static Substitution fromTemplate(Composite template, Type oppositeTemplate) {
        Map<String, Type> bindings = new HashMap();
        collectBindings(bindings, template, oppositeTemplate);
        return new Substitution(bindings);
    }
    
    /**
     * An unmapped Leaf comes back as itself. Composites rewrite themselves through this
     * substitution.
     */
    public Type substitute(Type type) {
        if (type instanceof Leaf) {
            String label = ((Leaf) type).name;
            Type mapped = bindings.get(label);
            if (mapped != null)
                return mapped;
            
        } else if (type instanceof Composite)
            return ((Composite) type).rewrite(this);
        
        else if (type instanceof Repetition) {
            Repetition r = (Repetition) type;
            Type inner = r.getUnannotated();
            Type sinner = substitute(inner);
            
            // An array is rebuilt, keeping its dimensions, only when its element type changed;
            // otherwise the same instance is returned.
            if (inner.equals(sinner) == false)
                return new Repetition(r.getDimensions(), sinner);
        }
        
        return type;
    }
    
    /**
     * Takes the union of both key sets. A key bound on one side keeps that side's type. When both
     * sides bind a key, non-strict merging gives null.
     */
    public Substitution merge(Substitution left, boolean strict) {
        Set<String> leftKeys = bindings.keySet();
        HashSet<String> keys = new HashSet(leftKeys);
        keys.addAll(left.bindings.keySet());
        Map<String, Type> result = new HashMap();
        for (String key : keys) {
            Type leftType = bindings.get(key);
            Type rightType = left.bindings.get(key);
            if (leftType != null && rightType != null) {
                // In strict mode the wider of the two types is kept, with subtype checks made
                // against the argument's bindings. Unrelated types are replaced by their common
                // type from TypeRef, whose resolved scope is closed first.
                if (strict) {
                    if (leftType.isSubtypeOf(rightType, left) == false) {
                        if (rightType.isSubtypeOf(leftType, left) == false) {
                            TypeRef ref = TypeRef.common(leftType, rightType);
                            ref.resolved.close();
                            leftType = ref.getType();
                        }
                        
                        result.put(key, leftType);
                        continue;
                    }
                    
                } else
                    return null;
            }
            
            // When this side's type is a subtype of the other side's, it falls through to here and
            // the other side's type wins.
            result.put(key, rightType != null? rightType : leftType);
        }
        
        return new Substitution(result);
    }
    
    /**
     * An existing non-null binding is overwritten only by a non-Leaf type, so a concrete type is
     * never replaced by a bare Leaf.
     */
    public void bind(String chars, Type name) {
        if (bindings.get(chars) == null || 
                ((name instanceof Leaf) == false))
            bindings.put(chars, name);
    }
}
