/*
 * Chooses the best-fitting method among overload candidates for a list of argument types. pickBest
 * first infers type-variable bindings for generic candidates with TypeVisitor and substitutes
 * them, then keeps only the candidates whose parameters accept the arguments. A single pass then
 * pits each remaining candidate against the running best through compareOverloads, falling back to
 * the depth of the declaring class when both parameter lists are identical. The result is a
 * Selection holding the winner and a flag for an unresolved tie.
 */
package app.types;

import lists.ListAccess;
import app.util8.CoreUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Owner
{
    /**
     * Encoded characters of the name passed to the null check in pickBest.
     */
    private static short[] keyData;
    
    static {
        Owner.keyData = new short[] { 5996, 5984, 6005, 5986, 5993, 5988, 6002 };
    }
    
    // Returns 1 if the first candidate fits better, 2 if the second does, 0 if neither wins
    public static int compareOverloads(final List<ContainerNode> list, final int[] array, final TypeNode typeNode, final List<ContainerNode> list2, final int[] array2, final TypeNode typeNode2, final List<TypeNode> list3, final Object[] array3, final boolean b) {
        // array and array2 map each argument position to a parameter index; typeNode and typeNode2
        // are the component types of a trailing variable-arity parameter, or null. A
        // variable-arity candidate whose parameter count differs from the argument count loses at
        // once to a fixed-arity one.
        if (typeNode != null && typeNode2 == null && list3.size() != list.size()) {
            return 2;
        }
        if (typeNode2 != null && typeNode == null && list3.size() != list2.size()) {
            return 1;
        }
        int min;
        // With a variable-arity first candidate every argument position is compared; otherwise
        // only the positions both parameter lists have.
        if (typeNode != null) {
            min = list3.size();
        }
        else {
            min = Math.min(list.size(), list2.size());
        }
        int n7 = 0;
        int n8 = 0;
        for (int n6 = 0; n6 < min; ++n6) {
            // A non-null array3 skips every per-position comparison, leaving the decision to the
            // parameter-count rule at the end.
            if (array3 == null) {
                TypeNode typeNode3;
                // Argument positions mapped at or past the last parameter of a variable-arity
                // candidate are compared against its component type instead of the array
                // parameter.
                if (typeNode != null && array[n6] >= list.size() - 1) {
                    typeNode3 = typeNode;
                }
                else {
                    typeNode3 = list.get(array[n6]).type;
                }
                TypeNode typeNode4;
                if (typeNode2 != null && array2[n6] >= list2.size() - 1) {
                    typeNode4 = typeNode2;
                }
                else {
                    typeNode4 = list2.get(array2[n6]).type;
                }
                // The same parameter type object at a position favours neither candidate.
                if (typeNode3 != typeNode4) {
                    final TypeNode typeNode5 = list3.get(n6);
                    int n10;
                    // Exact matches decide first: equal parameter types draw, and a parameter
                    // equal to the argument type wins.
                    if (TypeUtils.checkSameType(typeNode3, typeNode4, false)) {
                        n10 = 0;
                    }
                    else if (TypeUtils.checkSameType(typeNode3, typeNode5, false)) {
                        n10 = 1;
                    }
                    else if (TypeUtils.checkSameType(typeNode4, typeNode5, false)) {
                        n10 = 2;
                    }
                    else {
                        // Each flag tells whether the argument fits that parameter; unless b is
                        // set, a primitive argument can only fit a primitive parameter and a
                        // reference argument only a reference one.
                        final boolean b3 = (b || typeNode3.isPrimitive() == typeNode5.isPrimitive()) && TypeUtils.checkSubtype(typeNode5, typeNode3, true);
                        final boolean b4 = (b || typeNode4.isPrimitive() == typeNode5.isPrimitive()) && TypeUtils.checkSubtype(typeNode5, typeNode4, true);
                        if (b3 != b4) {
                            if (b3) {
                                n10 = 1;
                            }
                            else {
                                n10 = 2;
                            }
                        }
                        else {
                            boolean b5;
                            boolean b6;
                            // When both or neither accept the argument, the more specific
                            // parameter wins: b5 says the second fits the first, b6 the reverse.
                            // For an Integer argument against Number and Object, if TypeUtils
                            // places Number under Object, b5 is false and b6 true, so the first
                            // candidate, taking Number, scores.
                            if (!b && typeNode3.isPrimitive() != typeNode4.isPrimitive()) {
                                b5 = false;
                                b6 = false;
                            }
                            else {
                                b5 = TypeUtils.checkSubtype(typeNode4, typeNode3, true);
                                b6 = TypeUtils.checkSubtype(typeNode3, typeNode4, true);
                            }
                            if (b5 == b6) {
                                // With no order between the parameters and a reference argument, a
                                // reference parameter beats a primitive one; otherwise the
                                // position is a draw.
                                if (typeNode5.isPrimitive() || typeNode3.isPrimitive() == typeNode4.isPrimitive()) {
                                    n10 = 0;
                                }
                                else if (!typeNode3.isPrimitive()) {
                                    n10 = 1;
                                }
                                else {
                                    n10 = 2;
                                }
                            }
                            else if (!b5) {
                                n10 = 1;
                            }
                            else {
                                n10 = 2;
                            }
                        }
                    }
                    // Wins only set flags, so several positions favouring the same candidate count
                    // once.
                    if (n10 == 1) {
                        n7 = 1;
                    }
                    else if (n10 == 2) {
                        n8 = 1;
                    }
                }
            }
        }
        // If both candidates won somewhere, or neither did, the result is 0; only with a non-null
        // array3 and no wins does the longer parameter list win instead.
        if (n7 == n8) {
            if (n7 == 0 && array3 != null) {
                if (list.size() > list2.size()) {
                    return 1;
                }
                if (list2.size() > list.size()) {
                    return 2;
                }
            }
            return 0;
        }
        if (n7 != 0) {
            return 1;
        }
        return 2;
    }
    
    /**
     * list must be non-null. An empty argument list returns null, which differs from
     * Selection.EMPTY, meaning no candidate applies. Candidates are copied into an array that
     * later holds the substituted and then the filtered methods, so list itself keeps its
     * elements.
     */
    public static Selection pickBest(final List<? extends MethodType> list, final List<TypeNode> list2) {
        CoreUtils.checkNotNull(list, decode(0, 7, 5889));
        if (list2.isEmpty()) {
            return null;
        }
        final int size = list2.size();
        final MethodType[] array = list.toArray(new MethodType[list.size()]);
        for (int i = 0; i < array.length; ++i) {
            final MethodType methodType = array[i];
            // For candidates with type members, each parameter with an unresolved part is matched
            // against the argument at its position, collecting bindings in hashMap; only the first
            // min(args, params) parameters are used.
            if (methodType.hasMembers()) {
                final HashMap<TypeNode, TypeNode> hashMap = new HashMap<TypeNode, TypeNode>();
                final List<ContainerNode> children = methodType.getChildren();
                for (int min = Math.min(size, children.size()), j = 0; j < min; ++j) {
                    final TypeNode type = children.get(j).type;
                    if (type.hasUnresolvedPart()) {
                        final TypeVisitor typeVisitor = new TypeVisitor(list2.get(j));
                        final TypeNode current = typeVisitor.current;
                        type.accept(typeVisitor, hashMap);
                        // The visit methods point current at nested types, so it is put back after
                        // the walk.
                        typeVisitor.current = current;
                    }
                }
                // The candidate is replaced by its declaration after substitution, so the checks
                // below see concrete parameter types wherever a binding was found.
                array[i] = TypeSubstitutor.INSTANCE.substituteDeclaration(methodType, hashMap);
            }
        }
        // Keep only the candidates whose parameters accept the arguments, compacted to the front
        final int length = array.length;
        int k = 0;
        int n = 0;
        while (k < length) {
            final MethodType methodType2 = array[k];
            final MethodSignature asParameterized = methodType2.asParameterized();
            final List<ContainerNode> children2 = methodType2.getChildren();
            int n3 = children2.size();
            // Suspend candidates act as variable-arity: their parameter count may differ from the
            // argument count, and their last parameter also accepts an argument that fits its
            // component type.
            final boolean b = asParameterized != null && asParameterized.isSuspend();
            if (n3 == list2.size() || b) {
                int l = 0;
                while (l < Math.min(n3, list2.size())) {
                    final TypeNode type2 = children2.get(l).type;
                    // A parameter accepts its argument when the types are equal, the parameter is
                    // CONTEXT_TYPE, or the argument fits the parameter; the loop stops at the
                    // first parameter that does not.
                    if (!TypeUtils.checkSameType(type2, list2.get(l), false) && !TypeUtils.checkSameType(type2, StandardTypes.CONTEXT_TYPE, false) && !TypeUtils.checkSubtype(list2.get(l), type2, true) && (!b || l != n3 - 1 || !TypeUtils.checkSubtype(list2.get(l), type2.getComponentType(), true))) {
                        break;
                    }
                    ++l;
                }
                // A suspend candidate also passes when checking stops at its last parameter: with
                // parameters (String, int[]) and the single argument String, l reaches 1, which
                // equals n3 - 1. The decrement only runs when l differs from n3.
                if (l == n3 || (l == --n3 && b)) {
                    // Accepted candidates are compacted to the front; n counts them and entries
                    // from n onward are ignored afterwards.
                    array[n++] = methodType2;
                }
            }
            ++k;
        }
        if (n == 0) {
            return Selection.EMPTY;
        }
        // A single applicable candidate is returned with the flag false and no comparison.
        if (n == 1) {
            return new Selection(false, array[0]);
        }
        // Identity mapping: argument i goes to parameter i for both candidates.
        final int[] array3 = new int[list2.size()];
        for (int n5 = list2.size(), n6 = 0; n6 < n5; ++n6) {
            array3[n6] = n6;
        }
        boolean b2 = false;
        int n7 = 0;
        // One pass keeps the running best at n7 and compares it with each later candidate; two
        // challengers are never compared with each other directly.
        for (int n8 = 1; n8 < n; ++n8) {
            final MethodType methodType3 = array[n7];
            final MethodType methodType4 = array[n8];
            final MethodSignature asParameterized2 = methodType3.asParameterized();
            final MethodSignature asParameterized3 = methodType4.asParameterized();
            TypeNode typeNode = null;
            // The component type of a suspend candidate's last parameter is used only in the third
            // comparison.
            if (asParameterized2 != null && asParameterized2.isSuspend()) {
                typeNode = ListAccess.getFromEnd(methodType3.getChildren(), 1).type.getComponentType();
            }
            TypeNode typeNode2 = null;
            if (asParameterized3 != null && asParameterized3.isSuspend()) {
                typeNode2 = ListAccess.getFromEnd(methodType4.getChildren(), 1).type.getComponentType();
            }
            // Three passes widen the rules in turn: primitive and reference kept apart, then
            // allowed to mix, then with variable-arity component types; the first non-zero result
            // stands.
            int n9 = compareOverloads(methodType3.getChildren(), array3, null, array[n8].getChildren(), array3, null, list2, null, false);
            if (n9 == 0) {
                n9 = compareOverloads(methodType3.getChildren(), array3, null, array[n8].getChildren(), array3, null, list2, null, true);
            }
            if (n9 == 0) {
                n9 = compareOverloads(methodType3.getChildren(), array3, typeNode, array[n8].getChildren(), array3, typeNode2, list2, null, true);
            }
            if (n9 == 0) {
                final List<ContainerNode> children3 = methodType3.getChildren();
                final List<ContainerNode> children4 = array[n8].getChildren();
                boolean b3 = false;
                // The declaring class breaks the tie only when both parameter lists have the same
                // length and the same type at every position.
                if (children3.size() == children4.size()) {
                    b3 = true;
                    final int size2 = children3.size();
                    for (int n11 = 0; n11 < size2; ++n11) {
                        if (!TypeUtils.checkSameType(children3.get(n11).type, children4.get(n11).type, false)) {
                            b3 = false;
                            break;
                        }
                    }
                }
                if (b3) {
                    // Same parameters: the more derived declarer wins
                    TypeNode typeNode3 = methodType3.getOuter();
                    // Counts the declaring class plus its superclass chain: with B extends A
                    // extends Object and superclassOf ending after Object, B counts 3 and A counts
                    // 2, so the method declared in B wins.
                    int n12 = 0;
                    do {
                        ++n12;
                    } while ((typeNode3 = TypeUtils.superclassOf(typeNode3)) != null);
                    TypeNode typeNode4 = array[n8].getOuter();
                    int k2 = 0;
                    do {
                        ++k2;
                    } while ((typeNode4 = TypeUtils.superclassOf(typeNode4)) != null);
                    if (n12 != k2) {
                        if (n12 < k2) {
                            n9 = 2;
                        }
                        else {
                            n9 = 1;
                        }
                    }
                    else {
                        n9 = 0;
                    }
                }
                else {
                    n9 = 0;
                }
            }
            // A tie marks the choice as unresolved; a challenger's win replaces the best and
            // clears the mark, while the incumbent's win leaves the mark as it was.
            if (n9 == 0) {
                b2 = true;
            }
            else if (n9 == 2) {
                n7 = n8;
                b2 = false;
            }
        }
        // The flag is true when a tie occurred after the running best last changed.
        if (b2) {
            return new Selection(true, array[n7]);
        }
        return new Selection(false, array[n7]);
    }
    
    // XOR-decodes keyData[i, n) with the key n2
    private static String decode(final int i, final int n, final int n2) {
        final char[] array = new char[n - i];
        for (int j = 0; j < n - i; ++j) {
            array[j] = (char)(Owner.keyData[i + j] ^ n2);
        }
        return new String(array);
    }
    
    /**
     * Outcome of pickBest: the chosen candidate, absent in EMPTY, and a flag set when a comparison
     * with that candidate ended in a tie.
     */
    public static class Selection
    {
        public static final Selection EMPTY;
        public final boolean found;
        public final MethodType candidate;
        
        static {
            EMPTY = new Selection(false, null);
        }
        
        public Selection(final boolean found, final MethodType candidate) {
            this.found = found;
            this.candidate = candidate;
        }
        
        /**
         * True for EMPTY or any Selection built with a null candidate; the flag plays no part.
         */
        public final boolean isEmpty() {
            return this.candidate == null;
        }
    }
    
    /**
     * Walks a declared parameter type alongside the actual argument type held in current,
     * recording type-variable bindings in the Map passed as the visit argument. Visit methods
     * descend by pointing current at the matching part of the argument type; kinds with nothing to
     * bind return null without recording.
     */
    public static final class TypeVisitor extends androidx.activity.result.d_2
    {
        /**
         * Encoded characters of the name passed to the constructor's null check.
         */
        private static short[] keyData;
        public TypeNode current;
        
        static {
            TypeVisitor.keyData = new short[] { 6154, 6169, 6156, 6174, 6150, 6158, 6149, 6175, 6207, 6162, 6171, 6158 };
        }
        
        public TypeVisitor(final TypeNode typeNode) {
            super(3);
            // The starting argument type must be non-null.
            CoreUtils.checkNotNull(typeNode, decode(0, 12, 6251));
            this.current = typeNode;
        }
        
        // XOR-decodes keyData[i, n) with the key n2
        private static String decode(final int i, final int n, final int n2) {
            final char[] array = new char[n - i];
            for (int j = 0; j < n - i; ++j) {
                array[j] = (char)(TypeVisitor.keyData[i + j] ^ n2);
            }
            return new String(array);
        }
        
        /**
         * Visits typeNode again with no map and puts current back afterwards.
         */
        @Override
        public Object S(final TypeNode typeNode, final Object o) {
            final TypeNode current = this.current;
            typeNode.accept(this, null);
            this.current = current;
            return null;
        }
        
        /**
         * Matches an array's element type against the argument's component type; a non-array
         * argument records nothing, and current is left at the component type afterwards.
         */
        @Override
        public Object T(final ArrayType arrayType, final Object o) {
            final Map map = (Map)o;
            final TypeNode current = this.current;
            if (current.isArray()) {
                final TypeNode current2 = this.current = current.getComponentType();
                arrayType.elementType.accept(this, map);
                this.current = current2;
            }
            return null;
        }
        
        @Override
        public Object U(final TypeNode typeNode, final Object o) {
            return null;
        }
        
        @Override
        public Object V(final TypeNode typeNode, final Object o) {
            return null;
        }
        
        @Override
        public Object W(final CompoundType compoundType, final Object o) {
            return null;
        }
        
        /**
         * Binds a type variable to the argument type in current, or merges the argument with an
         * earlier binding.
         */
        @Override
        public Object X(final TypeVariable typeVariable, final Object o) {
            final Map map = (Map)o;
            // An argument equivalent to the variable itself adds nothing.
            if (AbstractScopedResolver.equivalent(this.current, typeVariable)) {
                return null;
            }
            final TypeNode typeNode = (TypeNode)map.get(typeVariable);
            TypeNode expected = this.current;
            // Primitives are bound through their boxed counterparts
            if (expected != null && expected.isPrimitive()) {
                switch (expected.getKind().ordinal()) {
                    case 0: {
                        expected = EmptyValue.BOOLEAN;
                        break;
                    }
                    case 1: {
                        expected = EmptyValue.CHAR;
                        break;
                    }
                    case 2: {
                        expected = EmptyValue.BYTE;
                        break;
                    }
                    case 3: {
                        expected = EmptyValue.SHORT;
                        break;
                    }
                    case 4: {
                        expected = EmptyValue.INT;
                        break;
                    }
                    case 5: {
                        expected = EmptyValue.FLOAT;
                        break;
                    }
                    case 6: {
                        expected = EmptyValue.LONG;
                        break;
                    }
                    case 7: {
                        expected = EmptyValue.DOUBLE;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // First binding: a raw argument type is matched against the variable's lower bound; a
            // match equal to that bound records nothing, another match is recorded, and with no
            // match the raw erasure is used. Other arguments are bound as they are.
            if (typeNode == null) {
                TypeNode typeNode3 = expected;
                if (!(expected instanceof ErrorType) && TypeUtils.isRaw(expected)) {
                    final TypeNode boundMatch = TypeUtils.findBoundMatch(expected, TypeUtils.lowerOf(typeVariable));
                    if (boundMatch != null) {
                        if (TypeUtils.isSameType(TypeUtils.lowerOf(typeVariable), boundMatch)) {
                            return null;
                        }
                        typeNode3 = boundMatch;
                    }
                    else {
                        typeNode3 = TypeUtils.rawErasure(expected);
                    }
                }
                map.put(typeVariable, typeNode3);
            }
            else if (!TypeUtils.isStrictSameType(this.current, typeNode)) {
                TypeNode leastUpperBound2 = TypeUtils.findBoundMatch(expected, typeNode);
                if (leastUpperBound2 == null) {
                    leastUpperBound2 = TypeUtils.findBoundMatch(typeNode, expected);
                }
                if (leastUpperBound2 == null) {
                    leastUpperBound2 = TypeUtils.leastUpperBound(typeNode, expected);
                }
                map.put(typeVariable, leastUpperBound2);
            }
            return null;
        }
        
        @Override
        public Object Y(final TypeNode typeNode, final Object o) {
            return null;
        }
        
        /**
         * For a parameterized declared type, finds the argument's form matching the declared raw
         * type and pairs their type arguments by position, recursing into each pair; a
         * non-parameterized match or differing argument counts record nothing.
         */
        @Override
        public Object Z(final TypeNode typeNode, final Object o) {
            final Map map = (Map)o;
            final TypeNode boundMatch = TypeUtils.findBoundMatch(typeNode.getRawType(), this.current);
            TypeNode rawType;
            if (boundMatch == null) {
                rawType = typeNode.getRawType();
            }
            else {
                rawType = boundMatch;
            }
            final TypeNode mostSpecificSuper = TypeUtils.findBoundMatch(rawType, this.current);
            if (mostSpecificSuper != null) {
                if (mostSpecificSuper instanceof Parameterized) {
                    final List<TypeNode> arguments = ((Parameterized)typeNode).getArguments();
                    final List<TypeNode> arguments2 = ((Parameterized)mostSpecificSuper).getArguments();
                    if (arguments.size() == arguments2.size()) {
                        for (int size = arguments.size(), i = 0; i < size; ++i) {
                            this.current = arguments2.get(i);
                            this.visitAndRestore(arguments.get(i), map);
                        }
                    }
                }
            }
            return null;
        }
        
        @Override
        public Object a0(final PrimitiveType primitiveType, final Object o) {
            return null;
        }
        
        @Override
        public Object b0(final ErrorType errorType, final Object o) {
            return null;
        }
        
        @Override
        public Object d0(final WildcardType wildcardType, final Object o) {
            return null;
        }
        
        /**
         * Restores current after the visit, so sibling visits start from the same argument type.
         */
        public Void visitAndRestore(final TypeNode typeNode, final Map<TypeNode, TypeNode> map) {
            final TypeNode current = this.current;
            typeNode.accept(this, map);
            this.current = current;
            return null;
        }
    }
}
