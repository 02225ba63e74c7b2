/*
 * Answers type-relation questions over TypeNode trees: strict and loose sameness, subtype and
 * containment tests, assignability and conversion kinds, erasure, boxing and unboxing, least upper
 * bounds, direct supertype and interface lookup, and field and method types seen from a site type.
 * Most queries are handled by visitor singletons held in static fields. The public static methods
 * check their arguments, pick a visitor and pass it the pair of types, and the visitors call back
 * into these static methods recursively. Type-variable bindings come from AdaptVisitor, with
 * inferMapping as the fallback when it throws AdaptFailure, and are applied through substitute.
 * Two thread-local sets record type pairs being compared or adapted, so re-entering the same pair
 * takes a different path.
 */
package app.types;

import app.buffer.ListBuffer;
import app.collect.ArrayUtils;
import app.collect.Filter;
import app.collect.Iterables;
import app.collect.Pair;
import app.collect.Strings;
import app.util8.CoreUtils;
import codec2.Checks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TypeUtils {
    /**
     * Character data for decodeString. A string is the slice [from, to) of this array with every
     * element XORed by a per-call key, so the slice bounds and key at each call site must stay
     * paired with this data. The argument labels passed to Checks.checkNotNull, the names matched
     * in unboxedType, the descriptor compared in compatibilityKind, the names used in
     * methodAsMemberOf and the key separator in collectMethods all come from here.
     */
    private static short[] encodedChars = {2922, 2934, 2924, 2923, 2938, 2940, 3682, 3703, 3684, 3697, 3699, 3682,
            1819, 1814, 1823, 1802, 7098, 7089, 7078, 7089, 7167, 7100, 7089, 7102, 7095, 7167, 7043, 7096, 7103, 7074,
            7076, 6776, 6771, 6756, 6771, 6717, 6782, 6771, 6780, 6773, 6717, 6740, 6782, 6781, 6771, 6758, 4228, 4239,
            4248, 4239, 4289, 4226, 4239, 4224, 4233, 4289, 4268, 4225, 4225, 4226, 4235, 4239, 4224, 5709, 5702, 5713,
            5702, 5640, 5707, 5702, 5705, 5696, 5640, 5731, 5704, 5714, 5701, 5707, 5698, 2773, 2782, 2761, 2782, 2704,
            2771, 2782, 2769, 2776, 2704, 2812, 2775, 2782, 2765, 2782, 2780, 2763, 2778, 2765, 4877, 4870, 4881, 4870,
            4936, 4875, 4870, 4873, 4864, 4936, 4913, 4872, 4878, 4867, 9894, 9901, 9914, 9901, 9955, 9888, 9901, 9890,
            9899, 9955, 9856, 9891, 9890, 9899, 8044, 8039, 8048, 8039, 7977, 8042, 8039, 8040, 8033, 7977, 8004, 8063,
            8050, 8035, 86, 93, 74, 93, 19, 80, 93, 82, 91, 19, 117, 82, 72, 89, 91, 89, 78, 5905, 5901, 5911, 5904,
            5889, 5895, 6010, 5999, 6012, 5993, 5995, 6010, 9824, 8644, 4552, 4549, 4556, 4569, 6079, 6076, 6062, 6072,
            6025, 6052, 6061, 6072, 6114, 6113, 6131, 6117, 6100, 6137, 6128, 6117, 950, 958, 943, 947, 948, 959, 2384,
            2387, 2369, 2391, 2406, 2379, 2370, 2391, 9056, 9071, 9068, 9069, 9062, 3895, 3893, 3876, 3859, 3900, 3889,
            3875, 3875, 3332, 3343, 3352, 3343, 3393, 3330, 3343, 3328, 3337, 3393, 3373, 3330, 3343, 3357, 3357, 1195,
            1190, 1199, 1210, 9260, 9263, 9277, 9259, 9242, 9271, 9278, 9259, 5333, 4649, 4836, 4841, 4832, 4853, 4769,
            6725, 6728, 6721, 6740, 6659, 6262, 6267, 6258, 6247, 5972, 5979, 5982, 5958, 5975, 5952, 4305, 5222, 5242,
            5216, 5223, 5238, 5232, 1846, 1827, 1840, 1829, 1831, 1846, 7827, 7832, 7823, 7832, 7894, 7829, 7832, 7831,
            7838, 7894, 7862, 7835, 7827, 7836, 7834, 7821, 3360, 3373, 3364, 3377, 171, 168, 186, 172, 157, 176, 185,
            172};

    /**
     * Per-thread set of (other, match) pairs whose type arguments strictSameVisitor.isEquivalentTo
     * is comparing right now. Finding a pair already present means that comparison was re-entered,
     * and the argument check then runs against captureOf(match) instead.
     */
    public static final ThreadLocal<HashSet<Pair<TypeNode, TypeNode>>> inProgressSubstitutions = new ThreadLocal() {
        // On its first get(), each thread gets its own empty HashSet, so checks running on
        // different threads never see each other's pairs.
        @Override
        public Object initialValue() {
            return new HashSet<>();
        }
    };

    /**
     * Per-thread set of (type, target) pairs that AdaptVisitor.adaptPair is currently visiting. A
     * pair already in the set is skipped, which ends recursion through types that refer back to
     * themselves.
     */
    public static final ThreadLocal<HashSet<Pair<TypeNode, TypeNode>>> inProgressCollections = new ThreadLocal() {
        @Override
        public Object initialValue() {
            return new HashSet<>();
        }
    };

    // Replaces wildcards and type variables by their upper bounds.
    public static final GenericTypeVisitor<Void> captureVisitor = new GenericTypeVisitor() {
        // Only the element goes through S. A new array is built only when S returns a different
        // element instance; otherwise the same array object comes back, so identity comparisons by
        // callers still show that nothing was replaced.
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode element = array.elementType;
            TypeNode converted = (TypeNode) S(element, arg);
            return element != converted ? converted.asArray() : array;
        }

        // Types that are neither wildcards nor type variables come back unchanged. A star or
        // out-variance wildcard or variable yields OBJECT_TYPE, and any other one is replaced by
        // the result of running its getBound() through this visitor's applyTo. A null type throws
        // NullPointerException from requireNonNull.
        public TypeNode boundOf(TypeNode type) {
            Objects.requireNonNull(type);
            if (!(type instanceof WildcardType) && !type.isTypeVariable()) {
                return type;
            }
            return !type.isStar() && !type.isOutVariance()
                    ? (TypeNode) applyTo(type.getBound())
                    : StandardTypes.OBJECT_TYPE;
        }

        // visitError and c0 both route to boundOf, so the node kinds they receive are resolved the
        // same way.
        public Object visitError(TypeNode type, Object arg) {
            return boundOf(type);
        }

        @Override
        public TypeNode c0(TypeNode type, Object arg) {
            return boundOf(type);
        }
    };

    // Replaces wildcards by their lower bounds.
    public static final GenericTypeVisitor<Void> substituteVisitor = new GenericTypeVisitor<Void>() {
        // Uses the same element-only rewrite as captureVisitor: the array instance is kept when S
        // leaves the element unchanged.
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode element = array.elementType;
            TypeNode converted = (TypeNode) S(element, arg);
            return element != converted ? converted.asArray() : array;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            // Only out wildcards keep a type, their upper part resolved recursively; every
            // wildcard without isOut becomes OBJECT_TYPE, the no-lower-bound marker.
            return wildcard.isOut ? (TypeNode) applyTo(wildcard.getUpper()) : StandardTypes.OBJECT_TYPE;
        }
    };

    /**
     * Subtype test used by checkSubtype. The visited node is the candidate subtype and arg is the
     * supertype it is checked against, and every override answers a boolean. Before dispatching
     * here, checkSubtype has already handled identity, nulls, intersection supertypes and wildcard
     * supertypes.
     */
    public static final BaseTypeRef strictSameVisitor = new BaseTypeRef() {
        // This visitor's own table for its private decodeString, decoded with the same
        // slice-and-XOR scheme as the outer encodedChars.
        private static short[] encodedChars = {3609, 3602, 3589, 3602, 3676, 3615, 3602, 3613, 3604, 3676, 3644,
                3601, 3609, 3606, 3600, 3591, 1687, 1692, 1675, 1692, 1746, 1681, 1692, 1683, 1690, 1746, 1726, 1681,
                1682, 1683, 1688, 1692, 1695, 1681, 1688, 9820, 9815, 9792, 9815, 9753, 9823, 9817, 9753, 9829, 9811,
                9796, 9823, 9815, 9818, 9823, 9804, 9815, 9812, 9818, 9811};

        // Against another array, primitive element types must be exactly the same, so int[] is not
        // accepted where long[] is expected. Reference elements are checked with isSameTypeLoose,
        // so String[] against Object[] reduces to String against Object. Against a non-array, the
        // answer depends only on whether the other type's name equals one of three fixed names
        // from the table.
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode other = (TypeNode) arg;
            boolean result;
            if (other.isArray()) {
                TypeNode element = TypeUtils.lowerOf(array);
                TypeNode otherElement = TypeUtils.lowerOf(other);
                result = element.isPrimitive()
                        ? TypeUtils.isSameType(element, otherElement)
                        : TypeUtils.isSameTypeLoose(element, otherElement);
            } else {
                String name = other.getName();
                result = Strings.equals(name, decodeString(0, 16, 3699))
                        || Strings.equals(name, decodeString(16, 35, 1789))
                        || Strings.equals(name, decodeString(35, 55, 9782));
            }
            return result;
        }

        // This node kind is accepted against any supertype, without looking at arg.
        @Override
        public Object Y(TypeNode type, Object arg) {
            return Boolean.TRUE;
        }

        // An intersection on the subtype side is always rejected here; intersections on the
        // supertype side are split into their bounds by checkSubtype before this visitor runs.
        @Override
        public Object W(CompoundType intersection, Object arg) {
            return Boolean.FALSE;
        }

        // A type variable is judged by its bound, or by OBJECT_TYPE when it has none, so an
        // unbounded variable passes only where OBJECT_TYPE itself would.
        @Override
        public Object X(TypeVariable variable, Object arg) {
            TypeNode other = (TypeNode) arg;
            return TypeUtils.isSameTypeLoose(variable.hasBound() ? variable.bound : StandardTypes.OBJECT_TYPE,
                    other);
        }

        // Z, b0 (ErrorType) and V all delegate to isEquivalentTo.
        @Override
        public Object Z(TypeNode type, Object arg) {
            return isEquivalentTo(type, (TypeNode) arg);
        }

        // Equal kinds pass, and any pair involving BOOLEAN fails. Otherwise the rule depends on
        // the target kind's ordinal, read with boxedType's layout (1 byte, 3 short, 4 int, 5 long,
        // 6 float, 7 double). Byte and short targets reject a CHAR source and then need
        // kind.isWidening() with a rank no higher than the target's. Int and long use that test
        // without the CHAR exclusion. Float and double fail only when the source is not widening
        // and outranks the target. Every other target ordinal, including char's 2, fails.
        @Override
        public Object a0(PrimitiveType primitive, Object arg) {
            TypeNode other = (TypeNode) arg;
            NumericKind kind = primitive.kind;
            NumericKind otherKind = other.getKind();
            Boolean result;
            if (kind == otherKind) {
                result = Boolean.TRUE;
            } else {
                NumericKind booleanKind = NumericKind.BOOLEAN;
                check: {
                    if (kind != booleanKind && otherKind != booleanKind) {
                        int ordinal = otherKind.ordinal();
                        boolean widens = false;
                        if (ordinal != 1) {
                            if (ordinal != 3) {
                                if (ordinal != 4 && ordinal != 5) {
                                    if (ordinal != 6 && ordinal != 7) {
                                        break check;
                                    }
                                    if (!kind.isWidening() && kind.rank() > otherKind.rank()) {
                                        return widens;
                                    }
                                    widens = true;
                                    return widens;
                                }
                            } else if (kind == NumericKind.CHAR) {
                                break check;
                            }
                            if (kind.isWidening() && kind.rank() <= otherKind.rank()) {
                                widens = true;
                            }
                            return widens;
                        }
                        if (kind != NumericKind.CHAR && kind.isWidening() && kind.rank() <= otherKind.rank()) {
                            widens = true;
                        }
                        return widens;
                    }
                }
                result = Boolean.FALSE;
            }
            return result;
        }

        @Override
        public Object b0(ErrorType raw, Object arg) {
            return isEquivalentTo(raw, (TypeNode) arg);
        }

        // Finds the supertype of type whose class has other's name through findBoundMatch. When
        // other is Parameterized, each of other's type arguments must contain the match's argument
        // at the same position. Finally, the outers must relate through isSameTypeLoose. No match,
        // or a match with a different name, gives false.
        public Boolean isEquivalentTo(TypeNode type, TypeNode other) {
            TypeNode match = TypeUtils.findBoundMatch(other, type);
            boolean result;
            if (match != null && Strings.equals(match.getName(), other.getName())) {
                if (other instanceof Parameterized) {
                    // The pair is registered before the arguments are compared and removed in
                    // finally, so an exception cannot leave it behind. If the pair is already
                    // registered on this thread, this is a re-entrant comparison, and the
                    // arguments of captureOf(match) are used without registering again.
                    HashSet<Pair<TypeNode, TypeNode>> inProgress = TypeUtils.inProgressSubstitutions.get();
                    Pair<TypeNode, TypeNode> pair = new Pair<>(other, match);
                    boolean sameArgs;
                    if (inProgress.add(pair)) {
                        try {
                            sameArgs = TypeUtils.areSameArgs(TypeUtils.getTypeArguments(other),
                                    TypeUtils.getTypeArguments(match));
                        } finally {
                            inProgress.remove(pair);
                        }
                    } else {
                        sameArgs = TypeUtils.areSameArgs(TypeUtils.getTypeArguments(other),
                                TypeUtils.getTypeArguments(TypeUtils.captureOf(match)));
                    }
                    if (!sameArgs) {
                        result = false;
                        return result;
                    }
                }
                // Reached with matching arguments or a non-Parameterized other. Two null outers
                // pass, because checkSubtype treats identical references as related.
                result = TypeUtils.isSameTypeLoose(match.getOuter(), other.getOuter());
            } else {
                result = false;
            }
            return result;
        }

        // Builds to - from chars, each the table entry XORed with key and narrowed to char. A from
        // greater than to, or a to beyond encodedChars, throws an array exception.
        private static String decodeString(int from, int to, int key) {
            char[] chars = new char[to - from];
            for (int index = 0; index < to - from; index++) {
                chars[index] = (char) (encodedChars[from + index] ^ key);
            }
            return new String(chars);
        }

        @Override
        public Object V(TypeNode type, Object arg) {
            return isEquivalentTo(type, (TypeNode) arg);
        }

        // Nodes reaching c0 or d0 (wildcards) never count as subtypes here.
        @Override
        public Object c0(TypeNode type, Object arg) {
            return Boolean.FALSE;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            return Boolean.FALSE;
        }
    };

    /**
     * Containment test behind contains and areSameArgs. The first argument of contains is the
     * container and the second is the argument that must fit inside it; in d0 the container is the
     * wildcard. Only c0 and d0 are overridden, so other node kinds get BaseTypeRef's behaviour.
     */
    public static final BaseTypeRef subtypeVisitor = new BaseTypeRef() {
        // A non-wildcard container holds only what isSameType accepts, so a String container does
        // not hold Object.
        @Override
        public Object c0(TypeNode type, Object arg) {
            return TypeUtils.isSameType(type, (TypeNode) arg);
        }

        // Two wildcards that isSameWildcard matches in either order are contained at once.
        // Otherwise up to two checks run. Without hasBound(), the getUpper() chain is followed to
        // a non-wildcard (star or bounded steps give OBJECT_TYPE), and that type must be a loose
        // subtype of upperOf(other). When isOut is false, the wildcard is walked to a non-wildcard
        // (star gives OBJECT_TYPE, out-variance its upper part, otherwise its bound), and
        // upperBoundOf(other) must be a loose subtype of it. An out wildcard with a bound skips
        // both and passes.
        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            TypeNode type = wildcard;
            TypeNode other = (TypeNode) arg;
            boolean result;
            if (!TypeUtils.isSameWildcard(wildcard, other) && !TypeUtils.isSameWildcard(other, wildcard)) {
                if (!wildcard.hasBound()) {
                    TypeNode lower = wildcard;
                    while (true) {
                        Objects.requireNonNull(lower);
                        if (!(lower instanceof WildcardType)) {
                            break;
                        }
                        if (lower.isStar() || lower.hasBound()) {
                            lower = StandardTypes.OBJECT_TYPE;
                            break;
                        }
                        lower = lower.getUpper();
                    }
                    if (!TypeUtils.isSameTypeLoose(lower, TypeUtils.upperOf(other))) {
                        result = false;
                        return result;
                    }
                }
                if (!wildcard.isOut) {
                    TypeNode otherUpper = TypeUtils.upperBoundOf(other);
                    while (true) {
                        Objects.requireNonNull(type);
                        if (!(type instanceof WildcardType)) {
                            break;
                        }
                        if (type.isStar()) {
                            type = StandardTypes.OBJECT_TYPE;
                            break;
                        }
                        if (type.isOutVariance()) {
                            type = type.getUpper();
                            break;
                        }
                        type = type.getBound();
                    }
                    result = TypeUtils.isSameTypeLoose(otherUpper, type);
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
            return result;
        }
    };

    // Finds the supertype of a type that has the class of a given type.
    public static final GenericTypeVisitor<TypeNode> upperBoundVisitor = new GenericTypeVisitor() {
        // An array matches only when it passes the isStrictSameType subtype test against the
        // target, and the target itself is then returned.
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode other = (TypeNode) arg;
            return !TypeUtils.isStrictSameType(array, other) ? null : other;
        }

        // A variable matches itself when isSameType accepts it; otherwise the search restarts from
        // its bound, or from OBJECT_TYPE when it is unbounded.
        @Override
        public Object X(TypeVariable variable, Object arg) {
            TypeNode other = (TypeNode) arg;
            return !TypeUtils.isSameType(variable, other)
                    ? TypeUtils.findBoundMatch(other,
                            variable.hasBound() ? variable.bound : StandardTypes.OBJECT_TYPE)
                    : variable;
        }

        // Z, b0 and V all use findCommonSuper. The other overrides return null, so wildcards,
        // primitives and the nodes reaching U or c0 never have a matching supertype.
        @Override
        public Object Z(TypeNode type, Object arg) {
            return findCommonSuper(type, (TypeNode) arg);
        }

        @Override
        public Object b0(ErrorType raw, Object arg) {
            return findCommonSuper(raw, (TypeNode) arg);
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            visitError(wildcard, (TypeNode) arg);
            return null;
        }

        @Override
        public Object V(TypeNode type, Object arg) {
            return findCommonSuper(type, (TypeNode) arg);
        }

        @Override
        public Object U(TypeNode type, Object arg) {
            return null;
        }

        @Override
        public Object a0(PrimitiveType primitive, Object arg) {
            return null;
        }

        public Object visitError(TypeNode type, Object arg) {
            return null;
        }

        @Override
        public TypeNode c0(TypeNode type, Object arg) {
            return null;
        }

        // Returns type itself once its name equals other's. Otherwise it tries type's direct
        // supertype from getOuterType when that is of CLASS or ERROR kind, recursing up the chain
        // through findBoundMatch. Type's interfaces from getSupertypes are searched only when
        // other's class is an interface, and the first match wins. Names, not instances, decide
        // the match, so a raw or differently parameterized use of the same class still matches.
        public TypeNode findCommonSuper(TypeNode type, TypeNode other) {
            if (Strings.equals(type.getName(), other.getName())) {
                return type;
            }
            TypeNode superType = TypeUtils.getOuterType(type);
            if (superType != null
                    && (superType.getKind() == NumericKind.CLASS || superType.getKind() == NumericKind.ERROR)) {
                TypeNode match = TypeUtils.findBoundMatch(other, superType);
                if (match != null) {
                    return match;
                }
            }
            Annotation classData = other.getClassData();
            if (classData != null && classData.isInterface()) {
                for (TypeNode supertype : TypeUtils.getSupertypes(type)) {
                    TypeNode match = TypeUtils.findBoundMatch(other, supertype);
                    if (match != null) {
                        return match;
                    }
                }
            }
            return null;
        }
    };

    /**
     * Computes the direct supertype of a node; getOuterType is its entry point. The result can be
     * null when no supertype is found.
     */
    public static final GenericTypeVisitor<Void> supertypeVisitor = new GenericTypeVisitor() {
        // Private table for this visitor's decodeString, using the same scheme as the outer table.
        private static short[] encodedChars = {6025, 6018, 6037, 6018, 6092, 6031, 6018, 6029, 6020, 6092, 6048,
                6031, 6028, 6029, 6022, 6018, 6017, 6031, 6022, 9538, 9545, 9566, 9545, 9479, 9537, 9543, 9479, 9595,
                9549, 9562, 9537, 9545, 9540, 9537, 9554, 9545, 9546, 9540, 9549};

        // Reference arrays other than OBJECT_TYPE[] map to an array of their element's direct
        // supertype, or to null when the element has none. For primitive or OBJECT_TYPE elements,
        // two fixed type names are looked up through the element's class resolver. Both found give
        // a CompoundType of the two, one found gives that one, and neither found (or no class
        // data) gives OBJECT_TYPE.
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode element = TypeUtils.lowerOf(array);
            boolean primitive = element.isPrimitive();
            TypeNode result = null;
            if (!primitive && !TypeUtils.isSameType(element, StandardTypes.OBJECT_TYPE)) {
                TypeNode elementSuper = TypeUtils.getOuterType(element);
                if (elementSuper != null) {
                    result = elementSuper.asArray();
                }
            } else {
                Annotation classData = element.getClassData();
                if (classData != null) {
                    TypeVisitor members = classData.resolver;
                    TypeNode firstType = members.findType(decodeString(0, 19, 6115));
                    result = members.findType(decodeString(19, 39, 9512));
                    if (firstType != null) {
                        return result != null
                                ? new CompoundType(null, ArrayUtils.asList(new TypeNode[]{firstType, result}))
                                : firstType;
                    }
                    if (result == null) {
                        result = StandardTypes.OBJECT_TYPE;
                    }
                } else {
                    result = StandardTypes.OBJECT_TYPE;
                }
            }
            return result;
        }

        // With a primary bound, the result is that bound's own direct supertype, not the bound
        // itself.
        @Override
        public Object W(CompoundType intersection, Object arg) {
            TypeNode primaryBound = intersection.primaryBound;
            // Without a primary bound, the supertype is OBJECT_TYPE.
            return primaryBound != null ? TypeUtils.getOuterType(primaryBound) : StandardTypes.OBJECT_TYPE;
        }

        // The bound is returned as stored, without erasure or substitution.
        @Override
        public Object X(TypeVariable variable, Object arg) {
            return variable.hasBound() ? variable.bound : StandardTypes.OBJECT_TYPE;
        }

        @Override
        public Object U(TypeNode type, Object arg) {
            return StandardTypes.OBJECT_TYPE;
        }

        @Override
        public Object Z(TypeNode type, Object arg) {
            return supertypeOf(type);
        }

        // A raw type's supertype is the superclass of its generic type, or of that type's class
        // data when the generic type is not itself declared. A parameterized superclass goes
        // through rawErasure, so the supertype of a raw type is raw too. No declared type gives
        // OBJECT_TYPE, and a missing superclass gives null.
        @Override
        public Object b0(ErrorType raw, Object arg) {
            TypeNode generic = raw.genericType;
            if (!generic.isDeclared()) {
                generic = generic.getClassData();
                if (generic == null || !generic.isDeclared()) {
                    return StandardTypes.OBJECT_TYPE;
                }
            }
            TypeNode superclass = TypeUtils.superclassOf(generic);
            if (superclass != null && superclass.isParameterized()) {
                superclass = TypeUtils.rawErasure(superclass);
            }
            return superclass;
        }

        // Star gives OBJECT_TYPE, a bounded wildcard gives its getBound(), and any other wildcard
        // gives null.
        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            return wildcard.isStar() ? StandardTypes.OBJECT_TYPE : wildcard.hasBound() ? wildcard.getBound() : null;
        }

        // Types without class data get OBJECT_TYPE. An interface's supertype is its superclass
        // field, or else its first listed interface; a class's supertype is its superclass field,
        // and a missing one gives null. With declared class data, a non-parameterized use gets the
        // raw erased supertype, a declared type gets the supertype as written, and a parameterized
        // use gets it with the use's arguments substituted. Other class data returns the supertype
        // unchanged.
        public TypeNode supertypeOf(TypeNode type) {
            Annotation classData = type.getClassData();
            if (classData == null) {
                return StandardTypes.OBJECT_TYPE;
            }
            TypeNode superType;
            if (classData.isInterface()) {
                superType = classData.superclass;
                if (superType == null) {
                    superType = Iterables.getFirstOrNull(classData.interfaces);
                }
            } else {
                superType = classData.superclass;
            }
            if (superType == null) {
                return null;
            }
            if (classData.isDeclared()) {
                if (!type.isParameterized()) {
                    return TypeUtils.rawErasure(superType);
                }
                if (type.isDeclared()) {
                    return superType;
                }
                return TypeUtils.substituteFrom(superType, type);
            }
            return superType;
        }

        // Same XOR decoding as the outer decodeString, over this visitor's table.
        private static String decodeString(int from, int to, int key) {
            char[] chars = new char[to - from];
            for (int index = 0; index < to - from; index++) {
                chars[index] = (char) (encodedChars[from + index] ^ key);
            }
            return new String(chars);
        }

        @Override
        public Object V(TypeNode type, Object arg) {
            return supertypeOf(type);
        }

        public Object visitError(TypeNode type, Object arg) {
            return null;
        }

        @Override
        public TypeNode c0(TypeNode type, Object arg) {
            return null;
        }
    };

    /**
     * Instances used by checkSameType. The loose one compares type arguments by mutual containment
     * (isEquivalent); the strict one compares them with strict checkSameType. They also differ in
     * how missing type-variable owners are treated.
     */
    public static final SameTypeVisitor looseSameTypeVisitor = new LooseSameTypeVisitor();
    public static final SameTypeVisitor strictSameTypeVisitor = new StrictSameTypeVisitor();

    /**
     * Lists the direct interfaces of a node, or the interfaces reached from the bound of a
     * variable or wildcard. getSupertypes is its entry point, and superclasses are not part of the
     * result.
     */
    public static final androidx.activity.result.d_2<List<TypeNode>, Void> interfacesVisitor =
            new androidx.activity.result.d_2(3) {
        @Override
        public Object V(TypeNode type, Object arg) {
            // No class data gives an empty list. For a declared type, or for class data that is
            // not declared, the stored interface list is returned without a copy; only a use of a
            // declared class has its list adapted.
            Annotation classData = type.getClassData();
            List list;
            if (classData == null) {
                list = Collections.emptyList();
            } else {
                list = classData.interfaces;
                if (classData.isDeclared() && !type.isDeclared()) {
                    boolean raw = TypeUtils.isRaw(type);
                    int index = 0;
                    // A raw use erases each interface with rawErasure. The list is copied only
                    // when the first interface that actually changes is met, and earlier unchanged
                    // entries are already in that copy. If nothing changes, the stored list is
                    // returned.
                    if (raw) {
                        int size = list.size();
                        ArrayList erased = null;
                        for (; index < size; index++) {
                            TypeNode iface = (TypeNode) list.get(index);
                            TypeNode erasedIface = TypeUtils.rawErasure(iface);
                            if (erased == null) {
                                if (iface == erasedIface) {
                                    continue;
                                }
                                erased = new ArrayList<>(list);
                            }
                            erased.set(index, erasedIface);
                        }
                        if (erased != null) {
                            list = erased;
                        }
                    } else {
                        // A parameterized use maps the declaration's type parameters to the use's
                        // arguments by position, then substitutes each interface. For example, a
                        // declaration List<E> implementing Collection<E>, used as List<String>,
                        // yields Collection<String>. The loop expects the use to have at least as
                        // many arguments as the declaration has parameters.
                        List parameters = TypeUtils.getTypeArguments(classData);
                        List arguments = TypeUtils.getTypeArguments(type);
                        ArrayList substituted = new ArrayList<>();
                        HashMap map = new HashMap<>();
                        int size = parameters.size();
                        for (int position = 0; position < size; position++) {
                            map.put(parameters.get(position), arguments.get(position));
                        }
                        int count = list.size();
                        for (; index < count; index++) {
                            substituted.add(TypeUtils.substitute((TypeNode) list.get(index), map));
                        }
                        list = substituted;
                    }
                }
            }
            return list;
        }

        // A bounded variable whose bound's class is an interface yields just that bound; otherwise
        // the bound is visited and its interface list returned. An unbounded variable has none.
        @Override
        public Object X(TypeVariable variable, Object arg) {
            List list;
            if (variable.hasBound()) {
                TypeNode bound = variable.bound;
                Annotation classData = bound.getClassData();
                if (classData != null) {
                    if (classData.isInterface()) {
                        return Collections.singletonList(bound);
                    }
                    if (classData.isIntersection()) {
                        S(bound, null);
                    }
                }
                list = (List) S(bound, null);
            } else {
                list = Collections.emptyList();
            }
            return list;
        }

        // Same rule for wildcards, based on hasBound() and getBound().
        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            List list;
            if (wildcard.hasBound()) {
                TypeNode bound = wildcard.getBound();
                Annotation classData = bound.getClassData();
                if (classData != null) {
                    if (classData.isInterface()) {
                        return Collections.singletonList(bound);
                    }
                    if (classData.isIntersection()) {
                        S(bound, null);
                    }
                }
                list = (List) S(bound, null);
            } else {
                list = Collections.emptyList();
            }
            return list;
        }
    };

    /**
     * Specialises a subclass toward a given supertype. In V, the visited node is the supertype and
     * arg is the subclass. The subclass's supertype with the visited node's class is found, that
     * supertype's variables are bound to the visited node's parts, and the bindings are applied to
     * the subclass.
     */
    public static final GenericTypeVisitor<TypeNode> asSubVisitor = new GenericTypeVisitor<TypeNode>() {
        @Override
        public Object V(TypeNode type, Object arg) {
            TypeNode target = (TypeNode) arg;
            // Same types are returned unchanged. Otherwise adapt binds the match's variables to
            // the visited type's parts; if it throws AdaptFailure, inferMapping derives the
            // bindings from the hierarchy instead. The substituted subclass must pass
            // isStrictSameType against the visited type, or null results. For example, a
            // declaration ArrayList<E> against List<String> gives ArrayList<String>.
            if (!TypeUtils.isSameType(type, target)) {
                TypeNode match = TypeUtils.findBoundMatch(type, target);
                List unresolved = null;
                if (match != null) {
                    Map<TypeNode, TypeNode> mapping;
                    try {
                        mapping = TypeUtils.adapt(match, type);
                    } catch (AdaptFailure failure) {
                        mapping = TypeUtils.inferMapping(type, match);
                    }
                    TypeNode substituted = TypeUtils.substitute(target, mapping);
                    if (TypeUtils.isStrictSameType(substituted, type)) {
                        List typeArguments = TypeUtils.getTypeArguments(type);
                        List targetArguments = TypeUtils.getTypeArguments(target);
                        List substitutedArguments = TypeUtils.getTypeArguments(substituted);
                        // Variables of the subclass that survive substitution but are not among
                        // the visited type's arguments could not be bound. For example, with a
                        // declaration Box<K, V> implementing List<V>, K is left over. A raw
                        // visited type then gets the raw erased result; otherwise each leftover
                        // variable becomes WildcardType.STAR.
                        for (TypeNode argument : (List<TypeNode>) targetArguments) {
                            if (argument.isTypeVariable() && Iterables.indexOf2(substitutedArguments, argument) >= 0
                                    && Iterables.indexOf2(typeArguments, argument) < 0) {
                                if (unresolved == null) {
                                    unresolved = new ArrayList<>();
                                }
                                unresolved.add(argument);
                            }
                        }
                        if (unresolved != null) {
                            if (TypeUtils.isRaw(type)) {
                                type = TypeUtils.rawErasure(substituted);
                                return type;
                            }
                            HashMap<TypeNode, TypeNode> unbounded = new HashMap<>();
                            for (TypeNode variable : (List<TypeNode>) unresolved) {
                                unbounded.put(variable, WildcardType.STAR);
                            }
                            type = TypeUtils.substitute(substituted, unbounded);
                            return type;
                        }
                        type = substituted;
                        return type;
                    }
                }
                type = null;
            }
            return type;
        }
    };

    /**
     * erase filters out null, ErrorType, primitive and OBJECT-named types before dispatching here.
     * Overrides that erase a nested part pass the keepRaw argument on.
     */
    public static final androidx.activity.result.d_2<TypeNode, Boolean> erasureVisitor =
            new androidx.activity.result.d_2(3) {
        // Only the element is erased; the array is rebuilt only when that produces a different
        // instance.
        @Override
        public Object T(ArrayType array, Object arg) {
            Boolean keepRaw = (Boolean) arg;
            TypeNode element = TypeUtils.lowerOf(array);
            TypeNode erased = TypeUtils.erase(TypeUtils.lowerOf(array), keepRaw);
            return erased != element ? erased.asArray() : array;
        }

        // Parameterized types and uses of generic declarations erase to a ErrorType; other classes
        // stay as they are.
        @Override
        public Object V(TypeNode type, Object arg) {
            // A new ErrorType is built on every call, so two erasures of the same type are
            // different instances.
            TypeNode result;
            if (type.isParameterized()) {
                result = new ErrorType(type);
            } else {
                TypeNode classData = type.getClassData();
                result = classData != null && classData.isDeclared() ? new ErrorType(classData) : type;
            }
            return result;
        }

        // An intersection erases to its primary bound, or to its first listed bound when there is
        // none.
        @Override
        public Object W(CompoundType intersection, Object arg) {
            Boolean keepRaw = (Boolean) arg;
            TypeNode primaryBound = intersection.primaryBound;
            return TypeUtils.erase(primaryBound == null ? Iterables.getFirst(intersection.bounds) : primaryBound,
                    keepRaw);
        }

        // A variable erases as its upperBoundOf result does: star or out-variance variables give
        // OBJECT_TYPE, and others erase their bound.
        @Override
        public Object X(TypeVariable variable, Object arg) {
            Boolean keepRaw = (Boolean) arg;
            return TypeUtils.erase(TypeUtils.upperBoundOf(variable), keepRaw);
        }

        // Nodes reaching c0 are wrapped in ErrorType only when parameterized.
        @Override
        public Object c0(TypeNode type, Object arg) {
            return type.isParameterized() ? new ErrorType(type) : type;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            Boolean keepRaw = (Boolean) arg;
            return TypeUtils.erase(TypeUtils.upperBoundOf(wildcard), keepRaw);
        }

        // The remaining node kinds, primitives and ErrorType come back unchanged.
        @Override
        public Object Y(TypeNode type, Object arg) {
            return type;
        }

        @Override
        public Object U(TypeNode type, Object arg) {
            return type;
        }

        @Override
        public Object a0(PrimitiveType primitive, Object arg) {
            return primitive;
        }

        @Override
        public Object b0(ErrorType raw, Object arg) {
            return raw;
        }
    };

    /**
     * Decides whether from converts to to; unchecked allows unchecked conversion. The STRING_TYPE
     * instance converts to any non-primitive, and any non-primitive converts to a star wildcard.
     * Two references or two primitives use a subtype test. A reference to a primitive calls
     * conversionKind with the arguments swapped and lets CoreUtils.isAllowed judge the code. A
     * primitive to a reference is boxed first, so int to Object is tested as EmptyValue.INT
     * against Object.
     */
    public static boolean isConvertible(TypeNode from, TypeNode to, boolean unchecked) {
        Checks.checkNotNull(from, decodeString(157, 163, 5986));
        Checks.checkNotNull(to, decodeString(163, 169, 5902));
        boolean targetPrimitive = to.isPrimitive();
        boolean sourcePrimitive = from.isPrimitive();
        if (from == StandardTypes.STRING_TYPE) {
            return !targetPrimitive;
        }
        if (to instanceof WildcardType && to.isStar()) {
            return !sourcePrimitive;
        }
        if (targetPrimitive == sourcePrimitive) {
            return unchecked ? isSubtypeUnchecked(from, to) : isStrictSameType(from, to);
        }
        if (targetPrimitive) {
            return CoreUtils.isAllowed(conversionKind(to, from));
        }
        TypeNode boxed = boxedType(from);
        return unchecked ? isSubtypeUnchecked(boxed, to) : isStrictSameType(boxed, to);
    }

    /**
     * Reports whether type is nested, at any depth, inside outer, comparing loosely and using the
     * class data of both when available. Beyond the enclosing chain, it retries with outer's
     * superclass, and with type's superclass against outer. Both hierarchies are climbed until a
     * branch reaches a null superclass or has OBJECT_TYPE as outer.
     */
    public static boolean isInnerClassOf(TypeNode type, TypeNode outer) {
        TypeNode current = type;
        TypeNode target = outer;
        boolean result = false;
        if (type != null && outer != null && !TypeUtils.isSameType(StandardTypes.OBJECT_TYPE, outer)) {
            Annotation classData = type.getClassData();
            Annotation outerClassData = outer.getClassData();
            if (classData != null) {
                current = classData;
            }
            if (outerClassData != null) {
                target = outerClassData;
            }
            for (TypeNode enclosing = current.getOuter(); enclosing != null; enclosing = enclosing.getOuter()) {
                if (checkSameType(enclosing, target, false)) {
                    return true;
                }
            }
            TypeNode outerSuperclass;
            if (outerClassData != null) {
                outerSuperclass = outerClassData.superclass;
            } else {
                outerSuperclass = null;
            }
            if (outerSuperclass != null && isInnerClassOf(current, outerSuperclass)
                    || classData != null && isInnerClassOf(classData.superclass, target)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A bare use of a generic declaration is raw, a parameterized use is not, and a ErrorType always
     * is.
     */
    public static boolean isRaw(TypeNode type) {
        if (type == null) {
            return false;
        }
        if (type instanceof ErrorType) {
            return true;
        }
        if (type.isParameterized()) {
            return false;
        }
        TypeNode classData = type.getClassData();
        return classData != null && classData.hasArguments();
    }

    /**
     * Both arguments must be wildcards. A star matches only a star. An out-variance first wildcard
     * needs an out-variance second one with the same upper part. Any other first wildcard matches
     * when the second has a bound equal to the first's bound. The test is not symmetric, and
     * subtypeVisitor calls it in both orders.
     */
    public static boolean isSameWildcard(TypeNode first, TypeNode second) {
        Checks.checkNotNull(first, decodeString(169, 170, 9748));
        Checks.checkNotNull(second, decodeString(170, 171, 8631));
        boolean wildcard = first instanceof WildcardType;
        boolean result = false;
        if (wildcard && second instanceof WildcardType) {
            if (first.isStar()) {
                return second.isStar();
            }
            if (first.isOutVariance()) {
                return second.isOutVariance() && isSameType(first.getUpper(), second.getUpper());
            }
            if (second.hasBound() && isSameType(first.getBound(), second.getBound())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Subtype test: identity is true, and a null on either side is false. For an intersection
     * supertype, type must be a subtype of the intersection's getOuterType result and of every
     * listed bound.
     */
    public static boolean checkSubtype(TypeNode type, TypeNode other, boolean capture) {
        if (type == other) {
            return true;
        }
        if (type != null && other != null) {
            if (other instanceof CompoundType) {
                CompoundType intersection = (CompoundType) other;
                if (!checkSubtype(type, getOuterType(intersection), capture)) {
                    return false;
                }
                for (TypeNode bound : intersection.bounds) {
                    if (!checkSubtype(type, bound, capture)) {
                        return false;
                    }
                }
                return true;
            }
            // upperOf turns an out wildcard into its upper part and any other wildcard into
            // OBJECT_TYPE. When it returns a different instance, the check restarts against that
            // instance.
            TypeNode lower = upperOf(other);
            // For example, String against an out wildcard whose upper part is CharSequence is
            // rechecked as String against CharSequence.
            if (lower != other) {
                return checkSubtype(type, lower, false);
            }
            // Plain supertypes are decided by strictSameVisitor, with type visited and other as
            // its argument.
            BaseTypeRef visitor = strictSameVisitor;
            Objects.requireNonNull(visitor);
            return (Boolean) type.accept(visitor, other);
        }
        return false;
    }

    /**
     * Subtype test that also accepts unchecked conversion; identity is true and nulls are false.
     * Two arrays compare their elements: primitive elements must be the same type and reference
     * elements recurse, so String[][] against Object[][] becomes String against Object. A checked
     * subtype passes at once, and a bounded type variable is retried through upperBoundOf.
     */
    public static boolean isSubtypeUnchecked(TypeNode type, TypeNode other) {
        TypeNode target = other;
        if (type != other) {
            if (type != null && other != null) {
                TypeNode element;
                if (type.isArray() && other.isArray()) {
                    boolean primitive = type.getComponentType().isPrimitive();
                    element = lowerOf(type);
                    target = lowerOf(other);
                    if (primitive) {
                        return isSameType(element, target);
                    }
                    return isSubtypeUnchecked(element, target);
                }
                if (isStrictSameType(type, other)) {
                    return true;
                }
                if (type.isTypeVariable() && type.hasBound()) {
                    element = upperBoundOf(type);
                    return isSubtypeUnchecked(element, target);
                }
                // Unchecked case: for a non-raw target, a raw supertype of type with the target's
                // class is accepted. For example, raw List against List<String> passes, because
                // findBoundMatch returns the raw type itself when the names match.
                if (!isRaw(other)) {
                    TypeNode match = findBoundMatch(other, type);
                    if (match != null && isRaw(match)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Rewrites each type argument of a parameterized type. An argument that captures to an
     * unbounded out-variance wildcard becomes WildcardType.STAR, and an argument that
     * captureOf changes becomes ? extends its upper bound. Non-parameterized types and arguments
     * left alone keep their instances.
     */
    public static TypeNode captureOf(TypeNode type) {
        TypeNode result = type;
        if (!(type instanceof Parameterized)) {
            return type;
        }
        Annotation classData = type.getClassData();
        Map map;
        if (classData != null) {
            // adapt binds the declaration's type variables to this use's arguments. An empty
            // mapping leaves type untouched. An AdaptFailure from adapt is not caught here.
            map = adapt(classData, type);
        } else {
            map = Collections.emptyMap();
        }
        if (map.isEmpty()) {
            return type;
        }
        HashMap changed = null;
        // changed stays null until the first entry that differs, and is then seeded with the whole
        // mapping. From then on every entry is written back, so only a type with at least one
        // altered argument is substituted again. Each value is captured recursively first, so
        // nested parameterized arguments are handled innermost first.
        for (TypeNode key : (Set<TypeNode>) map.keySet()) {
            TypeNode value = (TypeNode) map.get(key);
            TypeNode normalized = captureOf(value);
            if (normalized.isOutVariance() && !normalized.hasBound()) {
                normalized = WildcardType.STAR;
                if (changed == null) {
                    changed = new HashMap<>(map);
                }
            } else if (normalized != value) {
                normalized = WildcardType.extendsOf(upperBoundOf(normalized));
                if (changed == null) {
                    changed = new HashMap<>(map);
                }
            }
            if (changed != null) {
                changed.put(key, normalized);
            }
        }
        return changed != null ? substitute(type, changed) : result;
    }

    /**
     * Runs a fresh AdaptVisitor over type with target as its argument and returns the mapping from
     * type's variables to the matching parts of target. Conflicting bindings surface as
     * AdaptFailure: substituteFrom, captureOf and fieldAsMemberOf let it propagate, while
     * methodAsMemberOf and asSubVisitor fall back to inferMapping.
     */
    public static Map<TypeNode, TypeNode> adapt(TypeNode type, TypeNode target) {
        AdaptVisitor visitor = new AdaptVisitor();
        type.accept(visitor, target);
        return visitor.mapping;
    }

    public static boolean hasGenericsVersion(Annotation classData) {
        // The >>> 16 keeps the high 16 bits as an unsigned value. A version of 49 << 16 (3211264)
        // passes and 48 << 16 (3145728) fails; a negative version passes because the shift fills
        // with zeros. Null class data gives false.
        return classData != null && classData.version >>> 16 >= 49;
    }

    /**
     * Views a field from site: adapt binds the field owner's variables to site's parts, and the
     * field's classifier type is substituted. A new InnerTypeRef is built only when substitution
     * changed that type; otherwise the same field object is returned. An AdaptFailure from adapt
     * is not caught.
     */
    public static AbstractClassType fieldAsMemberOf(AbstractClassType field, TypeNode site) {
        AbstractClassType result = field;
        Checks.checkNotNull(site, decodeString(183, 191, 6016));
        Map<TypeNode, TypeNode> mapping = adapt(field.getOuter(), site);
        TypeSubstitutor substitutor = TypeSubstitutor.INSTANCE;
        TypeNode type = field.getClassifierType();
        TypeNode substituted = substitutor.substitute(type, mapping);
        if (substituted != type) {
            TypeNode owner = field.getOuter();
            result = new InnerTypeRef(substitutor, field, substituted, owner);
        }
        return result;
    }

    /**
     * Views a method from site; an ErrorType site gives the erased method. For other sites,
     * variables and wildcards are replaced by upperBoundOf (OBJECT_TYPE when unbounded) until
     * neither remains. The method owner's variables are then bound to the matching supertype of
     * that site, or to the site itself when none matches, and substituted into the declaration.
     */
    public static MethodType methodAsMemberOf(MethodType method, TypeNode site) {
        MethodType original = method;
        TypeNode target = site;
        Checks.checkNotNull(method, decodeString(191, 197, 987));
        Checks.checkNotNull(site, decodeString(197, 205, 2354));
        MethodType result;
        if (!(site instanceof ErrorType)) {
            while (target.isTypeVariable() || target instanceof WildcardType) {
                if (target.hasBound()) {
                    target = upperBoundOf(target);
                    continue;
                }
                target = StandardTypes.OBJECT_TYPE;
            }
            TypeNode match = findBoundMatch(method.getOuter(), target);
            Map<TypeNode, TypeNode> mapping;
            try {
                mapping = adapt(method.getOuter(), match != null ? match : target);
            } catch (AdaptFailure failure) {
                mapping = inferMapping(method.getOuter(), match != null ? match : target);
            }
            result = TypeSubstitutor.INSTANCE.substituteDeclaration(method, mapping);
            // Only a freshly built AbbreviatedType gets a site type; an unchanged method is returned
            // as is.
            if (result != method && result instanceof AbbreviatedType) {
                ((AbbreviatedType) result).abbreviation = match == null ? target : match;
            }
        } else {
            result = erasedMethod(method);
        }
        // Two name-based adjustments follow, both only for methods without parameters. For one
        // fixed name on an array site, unless the return type already passes the strict same-type
        // test against the site, the method is rebuilt with the site as its type, its parameters
        // copied and any type arguments kept.
        if (target.isArray() && Strings.equals(result.getName(), decodeString(205, 210, 8963))
                && result.getChildren().isEmpty()) {
            if (!checkSameType(result.getType(), target, true)) {
                MethodSignature declaration = method.asParameterized();
                List typeArguments = result instanceof Parameterized && !((Parameterized) result).getArguments().isEmpty()
                        ? ((Parameterized) result).getArguments()
                        : Collections.emptyList();
                MethodType declaring = declaration != null ? declaration : original;
                result = new AbbreviatedType(target, declaring, target, copyParameters(result.getChildren()),
                        typeArguments);
            }
        } else if (Strings.equals(result.getName(), decodeString(210, 218, 3920))
                && result.getChildren().isEmpty()) {
            // The other fixed name looks up a fixed member type name in the site's class. If the
            // site's class lacks that member, or the member has no class data, the method owner's
            // class is used instead. When that member's class takes arguments, the method is
            // rebuilt with that class applied to WildcardType.extendsOf of the site's erasure as
            // its type.
            Annotation classData = target.getClassData();
            String memberName = decodeString(218, 233, 3438);
            TypeNode member;
            if (classData == null || (member = classData.resolver.findType(memberName)) == null
                    || member.getClassData() == null) {
                classData = method.getOuter().getClassData();
            }
            if (classData != null) {
                TypeNode memberType = classData.resolver.findType(memberName);
                if (memberType != null) {
                    TypeNode memberClass = memberType.getClassData();
                    if (memberClass != null && memberClass.hasArguments()) {
                        MethodSignature declaration = method.asParameterized();
                        result = new AbbreviatedType(target, declaration != null ? declaration : result,
                                memberClass.applyArgs(WildcardType.extendsOf(erasure(target))),
                                Collections.emptyList(), Collections.emptyList());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The same instance counts only when it is parameterized. Otherwise the search climbs from
     * type: a class whose class data names an owning method continues from that method's outer,
     * and every other step continues from the class's own getOuter(). Reaching null gives false.
     */
    public static boolean encloses(TypeNode outer, TypeNode type) {
        TypeNode current = type;
        if (outer != null && type != null) {
            if (outer == type) {
                return outer.isParameterized();
            }
            search: while (true) {
                Attribute enclosing;
                for (current = current.getOuter(); current != null; current = enclosing.getOuter()) {
                    if (isSameType(current, outer)) {
                        return true;
                    }
                    Annotation classData = current.getClassData();
                    if (classData == null) {
                        continue search;
                    }
                    enclosing = classData.ownerMethod;
                    if (enclosing == null) {
                        continue search;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Makes a new ContainerNode per parameter that reuses its slot, name and type. The entries of
     * membersView are added to the copy's members, and the member objects themselves are not
     * copied.
     */
    public static List<ContainerNode> copyParameters(List<ContainerNode> parameters) {
        ArrayList<ContainerNode> copies = new ArrayList<>();
        for (ContainerNode parameter : parameters) {
            ContainerNode copy = new ContainerNode(parameter.slot, parameter.name, parameter.type);
            if (!parameter.membersView.isEmpty()) {
                copy.members.addAll(parameter.membersView);
            }
            copies.add(copy);
        }
        return copies;
    }

    public static TypeNode erase(TypeNode type, boolean keepRaw) {
        // Null, ErrorType, primitive and OBJECT-named types are returned as they are; everything
        // else goes through erasureVisitor with keepRaw as its argument.
        if (type == null || type instanceof ErrorType || type.isPrimitive()
                || Strings.equals(type.getName(), EmptyValue.OBJECT.getName())) {
            return type;
        }
        return (TypeNode) type.accept(erasureVisitor, keepRaw);
    }

    /**
     * Least upper bound of two types; the same instance returns itself. For two primitives, the
     * one the other is assignable to wins, and otherwise binaryPromotion decides. A primitive
     * paired with a reference is boxed and the pair is retried.
     */
    public static TypeNode leastUpperBound(TypeNode first, TypeNode second) {
        TypeNode left = first;
        TypeNode right = second;
        Checks.checkNotNull(first, decodeString(247, 252, 4752));
        Checks.checkNotNull(second, decodeString(252, 257, 6705));
        if (first == second) {
            return first;
        }
        if (first.isPrimitive()) {
            if (second.isPrimitive()) {
                if (isAssignable(second, first)) {
                    return first;
                }
                if (isAssignable(first, second)) {
                    return second;
                }
                return binaryPromotion(first, second);
            }
            left = boxedType(first);
        } else {
            if (!second.isPrimitive()) {
                // Array depths must match, or the result is OBJECT_TYPE (String[] with
                // String[][]). At equal nonzero depth with primitive elements on both sides, the
                // promoted element is rewrapped: int[] with long[] gives long[] through
                // binaryPromotion. One primitive and one reference element give OBJECT_TYPE.
                int rightDimensions = 0;
                int dimensions = 0;
                while (left.isArray()) {
                    left = left.getComponentType();
                    dimensions++;
                }
                while (right.isArray()) {
                    right = right.getComponentType();
                    rightDimensions++;
                }
                if (dimensions != rightDimensions) {
                    return StandardTypes.OBJECT_TYPE;
                }
                if (dimensions != 0 && (left.isPrimitive() || right.isPrimitive())) {
                    if (left.isPrimitive() && right.isPrimitive()) {
                        TypeNode promoted = binaryPromotion(left, right);
                        for (; dimensions > 0; dimensions--) {
                            promoted = promoted.asArray();
                        }
                        return promoted;
                    }
                    return StandardTypes.OBJECT_TYPE;
                }
                // only type variables and wildcards step up to their bounds
                while ((left instanceof WildcardType || left.isTypeVariable()) && !left.isStar()) {
                    if (left.isOutVariance()) {
                        left = left.getUpper();
                        continue;
                    }
                    left = left.getBound();
                }
                while ((right instanceof WildcardType || right.isTypeVariable()) && !right.isStar()) {
                    if (right.isOutVariance()) {
                        right = right.getUpper();
                        continue;
                    }
                    right = right.getBound();
                }
                TypeNode result;
                search: {
                    // When right is assignable to left, the result is left substituted from right,
                    // so it picks up right's arguments. A non-parameterized left paired with a
                    // parameterized right is first replaced by its class data, so its variables
                    // can be bound. The next branch mirrors this for left assignable to right.
                    if (isAssignable(right, left)) {
                        if (right.isParameterized() && !left.isParameterized()) {
                            Annotation classData = left.getClassData();
                            if (classData != null) {
                                result = substituteFrom(classData, right);
                            } else {
                                result = substituteFrom(left, right);
                            }
                        } else {
                            result = substituteFrom(left, right);
                        }
                    } else if (isAssignable(left, right)) {
                        if (left.isParameterized() && !right.isParameterized()) {
                            Annotation classData = right.getClassData();
                            if (classData != null) {
                                result = substituteFrom(classData, left);
                            } else {
                                result = substituteFrom(right, left);
                            }
                        } else {
                            result = substituteFrom(right, left);
                        }
                    } else {
                        // Unrelated types: only when both have non-interface class data is left's
                        // hierarchy climbed. Each level checks its interfaces and then its
                        // superclass for one that right's class is assignable to. Interfaces on
                        // either side, or an exhausted chain, give OBJECT_TYPE.
                        Annotation leftClass = left.getClassData();
                        result = leftClass;
                        Annotation rightClass = right.getClassData();
                        if (result != null && rightClass != null && !leftClass.isInterface()
                                && !rightClass.isInterface()) {
                            while (result != null) {
                                for (TypeNode supertype : getSupertypes(result)) {
                                    if (isAssignable(rightClass, supertype)) {
                                        result = supertype;
                                        break search;
                                    }
                                }
                                result = superclassOf(result);
                                if (result != null && isAssignable(rightClass, result)) {
                                    break search;
                                }
                            }
                        }
                        result = StandardTypes.OBJECT_TYPE;
                    }
                }
                // The stripped array depth is restored on the bound that was found.
                for (; dimensions > 0; dimensions--) {
                    result = result.asArray();
                }
                return result;
            }
            right = boxedType(second);
        }
        return leastUpperBound(left, right);
    }

    /**
     * Static methods are excluded, and methods are keyed by simple name plus descriptor.
     */
    public static List<MethodType> findMethods(TypeNode type, Filter<? super MethodType> filter) {
        return collectMethods(type, filter, false, false);
    }

    /**
     * Breadth-first walk from upperBoundOf(type), queueing each class's superclass before its
     * interfaces. One seen set holds both type names and method keys (name, separator,
     * descriptor), so the first method met for a key wins and type's own methods shadow inherited
     * ones with the same signature. A dequeued type without class data ends the whole walk. Kept
     * methods are re-viewed from type with methodAsMemberOf, and no matches give
     * Collections.emptyList().
     */
    public static List<MethodType> collectMethods(TypeNode type, Filter<? super MethodType> filter,
                                                    boolean includeStatic, boolean qualified) {
        Checks.checkNotNull(type, decodeString(257, 261, 6146));
        Checks.checkNotNull(filter, decodeString(261, 267, 5938));
        HashSet<String> seen = new HashSet<>();
        ArrayDeque<TypeNode> queue = new ArrayDeque<>();
        queue.addLast(upperBoundOf(type));
        seen.add(type.getName());
        List<MethodType> methods = null;
        while (!queue.isEmpty()) {
            Annotation classData = queue.removeFirst().getClassData();
            if (classData == null) {
                break;
            }
            TypeNode superclass = classData.superclass;
            if (superclass != null && seen.add(superclass.getName())) {
                queue.addLast(superclass);
            }
            for (TypeNode iface : classData.interfaces) {
                if (iface != null && seen.add(iface.getName())) {
                    queue.addLast(iface);
                }
            }
            for (MethodSignature method : classData.methods) {
                if (!includeStatic && method.isStatic() || !filter.test(method)
                        || !seen.add(new StringBuilder().append(qualified ? method.getQualifiedName() : method.methodName)
                        .append(decodeString(267, 268, 4331)).append(method.getDescriptor()).toString())) {
                    continue;
                }
                if (methods == null) {
                    methods = new ArrayList<>();
                }
                methods.add(methodAsMemberOf(method, type));
            }
        }
        return methods == null ? Collections.emptyList() : methods;
    }

    /**
     * Superclass of type with type's arguments substituted in. adapt pairs the superclass's
     * arguments with type's by position: for a use ArrayList<String> whose class declares the
     * superclass AbstractList<E>, E is bound to String. When the counts differ nothing is bound
     * and the superclass is returned as stored. A null type, missing class data or no superclass
     * give null.
     */
    public static TypeNode superclassOf(TypeNode type) {
        if (type == null) {
            return null;
        }
        Annotation classData = type.getClassData();
        if (classData == null) {
            return null;
        }
        TypeNode superclass = classData.superclass;
        if (superclass == null) {
            return null;
        }
        return substituteFrom(superclass, type);
    }

    /**
     * Primitive pairs (boolean too), boxed ones included, defer to conversionKind. Then a source with one fixed
     * name gives 2, strictly same types give 1, and to convertible to from gives 2. Remaining
     * cases compare array depths: equal depths give 4, and different depths give 4 when to's
     * element is Object and 6 otherwise.
     */
    public static int compatibilityKind(TypeNode from, TypeNode to) {
        TypeNode fromElement = from;
        TypeNode toElement = to;
        Checks.checkNotNull(to, decodeString(268, 274, 5141));
        Checks.checkNotNull(from, decodeString(274, 280, 1858));
        // unboxedType maps wrapper types to primitives and returns others unchanged. Pairs whose
        // unboxed kinds both report isNumeric are therefore passed to conversionKind with the
        // original, possibly boxed, types.
        TypeNode unboxedFrom = unboxedType(from);
        TypeNode unboxedTo = unboxedType(to);
        if (unboxedFrom.getKind().isNumeric() && unboxedTo.getKind().isNumeric()) {
            return conversionKind(from, to);
        }
        if (Strings.equals(from.getDescriptor(), decodeString(280, 296, 7929))) { // by internal name
            return 2;
        }
        if (checkSameType(from, to, true)) {
            return 1;
        }
        // The arguments are reversed: this asks whether to converts to from, with checked
        // conversion only.
        if (isConvertible(to, from, false)) {
            return 2;
        }
        int fromDimensions = 0;
        for (; fromElement.isArray(); fromElement = fromElement.getComponentType()) {
            fromDimensions++;
        }
        int toDimensions = 0;
        for (; toElement.isArray(); toElement = toElement.getComponentType()) {
            toDimensions++;
        }
        // For example, from String[][] with to Object[], if no earlier check returned, has depths
        // 2 and 1 and an OBJECT_TYPE element, so the result is 4.
        int kind = 4;
        if (toDimensions != fromDimensions) {
            if (isSameType(toElement, StandardTypes.OBJECT_TYPE)) {
                return 4;
            }
            kind = 6;
        }
        return kind;
    }

    /**
     * Returns the component type of an array; a wildcard is replaced by its upperBoundOf result
     * and retried. Anything else gives null, so callers check isArray first or handle null.
     */
    public static TypeNode lowerOf(TypeNode type) {
        if (type.isArray()) {
            return type.getComponentType();
        }
        if (type instanceof WildcardType) {
            return lowerOf(upperBoundOf(type));
        }
        return null;
    }

    /**
     * Binds variables by walking type's superclass chain up to a level with target's class. Arrays
     * are first stripped level by level while both sides are arrays.
     */
    public static Map<TypeNode, TypeNode> inferMapping(TypeNode type, TypeNode target) {
        TypeNode current = type;
        TypeNode currentTarget = target;
        Checks.checkNotNull(type, decodeString(296, 300, 3412));
        Checks.checkNotNull(target, decodeString(300, 308, 201));
        if (type.isArray() && target.isArray()) {
            do {
                current = current.getComponentType();
                currentTarget = currentTarget.getComponentType();
            } while (current.isArray() && currentTarget.isArray());
            return inferMapping(current, currentTarget);
        }
        // Target arguments: a declared type supplies its getAnnotations() list, a parameterized
        // use its arguments, and anything else none.
        List arguments;
        if (target.isDeclared()) {
            arguments = target.getAnnotations();
        } else if (target.isParameterized()) {
            arguments = ((Parameterized) target).getArguments();
        } else {
            arguments = Collections.emptyList();
        }
        Annotation targetClass = target.getClassData();
        for (; current != null; current = superclassOf(current)) {
            Annotation currentClass = current.getClassData();
            // At a level with target's declared class, if both sides are Parameterized with the
            // same number of arguments, current's arguments map to target's. Otherwise, for a
            // Parameterized target and declared class data at this level, the class's type
            // variables map to target's arguments. A count mismatch skips the level, and the walk
            // continues upward.
            if (targetClass != null && targetClass.isDeclared() && isSameType(currentClass, targetClass)) {
                boolean parameterized = current instanceof Parameterized;
                int index = 0;
                if (parameterized && target instanceof Parameterized) {
                    List currentArguments = ((Parameterized) current).getArguments();
                    if (arguments.size() == currentArguments.size()) {
                        HashMap map = new HashMap<>();
                        for (; index < currentArguments.size(); index++) {
                            map.put(currentArguments.get(index), arguments.get(index));
                        }
                        return map;
                    }
                } else if (target instanceof Parameterized && currentClass.isDeclared()) {
                    List parameters = currentClass.typeVariables;
                    List targetArguments = ((Parameterized) target).getArguments();
                    if (parameters.size() == targetArguments.size()) {
                        HashMap map = new HashMap<>();
                        for (; index < targetArguments.size(); index++) {
                            map.put(parameters.get(index), targetArguments.get(index));
                        }
                        return map;
                    }
                }
            }
            // For an interface target, each direct interface of the current level is searched
            // recursively, and the first non-empty mapping wins. Nothing found anywhere gives an
            // empty map.
            if (targetClass != null && targetClass.isInterface()) {
                for (TypeNode supertype : getSupertypes(current)) {
                    Map<TypeNode, TypeNode> map = inferMapping(supertype, target);
                    if (!map.isEmpty()) {
                        return map;
                    }
                }
            }
        }
        return Collections.emptyMap();
    }

    public static TypeNode upperOf(TypeNode type) {
        // Out wildcards become their resolved upper part, other wildcards become OBJECT_TYPE, and
        // arrays are rewritten only through their elements.
        return (TypeNode) substituteVisitor.applyTo(type);
    }

    /**
     * Classifies converting from into to as a small integer code: 1 for the same type, and 6
     * wherever no case applies. When a wrapper type is involved on either side, the code is
     * derived from the primitive conversion and then remapped through CoreUtils.ordinal.
     */
    public static int conversionKind(TypeNode from, TypeNode to) {
        Checks.checkNotNull(to, decodeString(0, 6, 2841));
        Checks.checkNotNull(from, decodeString(6, 12, 3606));
        if (isSameType(from, to)) {
            return 1;
        }
        boolean targetPrimitive = to.isPrimitive();
        if (!targetPrimitive) {
            // Wrapper target: the inner code for from against the unboxed primitive is remapped by
            // its CoreUtils.ordinal, 0 or 1 to 2, 2 to 3 and 3 to 6; any other ordinal keeps the
            // inner code. A reference target that does not unbox to a non-void primitive gives 6;
            // the VOID_TYPE check excludes the one name unboxedType maps to VOID_TYPE.
            TypeNode unboxed = unboxedType(to);
            if (unboxed != to && unboxed != StandardTypes.VOID_TYPE) {
                int kind = conversionKind(from, unboxed);
                int ordinal = CoreUtils.ordinal(kind);
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            return kind;
                        }
                        return 6;
                    }
                    return 3;
                }
                return 2;
            }
            return 6;
        }
        if (!from.isPrimitive()) {
            // Wrapper source with a primitive target: the remapped ordinal gives 0 to 2, 1 to 5, 2
            // to 4 and anything else 6. A non-wrapper reference source gives 6.
            TypeNode unboxed = unboxedType(from);
            if (unboxed != from && unboxed != StandardTypes.VOID_TYPE) {
                int ordinal = CoreUtils.ordinal(conversionKind(unboxed, to));
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            return 6;
                        }
                        return 4;
                    }
                    return 5;
                }
                return 2;
            }
            return 6;
        }
        // Both primitive: equal kinds give 1 and a BOOLEAN target gives 6. The source ordinal
        // follows boxedType's layout, so a boolean source (0) reaches default and gives 6. Byte
        // and short give 4 toward CHAR, and char gives 4 toward numeric kinds and 6 otherwise.
        // Float and double give 3 for a widening target of equal or higher rank, 4 for a
        // non-widening target of strictly higher rank, and 2 otherwise. The remaining byte, short,
        // int and long cases end in the shared rank check below.
        NumericKind fromKind = from.getKind();
        NumericKind toKind = to.getKind();
        if (fromKind == toKind) {
            return 1;
        }
        if (toKind == NumericKind.BOOLEAN) {
            return 6;
        }
        switch (fromKind.ordinal()) {
            case 1:
            case 3:
                if (toKind == NumericKind.CHAR) {
                    return 4;
                }
                break;
            case 2:
                return toKind.isNumeric() ? 4 : 6;
            case 4:
            case 5:
                break;
            case 6:
            case 7: {
                boolean widening = toKind.isWidening();
                int toRank = toKind.rank();
                int fromRank = fromKind.rank();
                if (widening) {
                    return toRank >= fromRank ? 3 : 2;
                }
                return toRank > fromRank ? 4 : 2;
            }
            default:
                return 6;
        }
        // A widening target ranked no higher than the source gives 2; everything else gives 4.
        if (toKind.isWidening() && toKind.rank() <= fromKind.rank()) {
            return 2;
        }
        return 4;
    }

    /**
     * Direct supertype through supertypeVisitor, null-safe: a parameterized use yields its
     * superclass with the use's arguments substituted, and a type variable yields its bound or
     * OBJECT_TYPE.
     */
    public static TypeNode getOuterType(TypeNode type) {
        if (type == null) {
            return null;
        }
        return (TypeNode) supertypeVisitor.applyTo(type);
    }

    /**
     * A Parameterized use gives its arguments. A parameterized node that is not Parameterized
     * gives its getAnnotations() list, which countUnchangedArguments reads as type variables.
     * Anything else gives an empty list.
     */
    public static List<? extends TypeNode> getTypeArguments(TypeNode type) {
        if (type instanceof Parameterized) {
            return ((Parameterized) type).getArguments();
        }
        if (type.isParameterized()) {
            return type.getAnnotations();
        }
        return Collections.emptyList();
    }

    /**
     * Counts the positions where an entry of getAnnotations() is strictly the same as the argument
     * at that position. A declared type counts all its entries. Null, ErrorType, non-parameterized
     * types, and uses whose base type is not declared count 0. A parameterized, non-declared type
     * must be Parameterized and have at least as many arguments as entries.
     */
    public static int countUnchangedArguments(TypeNode type) {
        int index = 0;
        if (type != null && !(type instanceof ErrorType) && type.isParameterized()) {
            List<TypeVariable> parameters = type.getAnnotations();
            if (type.isDeclared()) {
                return parameters.size();
            }
            Parameterized parameterized = (Parameterized) type;
            if (!type.getBaseType().isDeclared()) {
                return 0;
            }
            List<TypeNode> arguments = parameterized.getArguments();
            int count = 0;
            for (; index < parameters.size(); index++) {
                if (checkSameType(parameters.get(index), arguments.get(index), true)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Maps nine fixed type names to the primitive StandardTypes INT, BYTE, LONG, VOID, CHAR,
     * DOUBLE, BOOLEAN, FLOAT and SHORT. Primitives and every other type come back as the same
     * instance, which callers test with != to tell whether unboxing happened.
     */
    public static TypeNode unboxedType(TypeNode type) {
        Checks.checkNotNull(type, decodeString(12, 16, 1903));
        if (type.isPrimitive()) {
            return type;
        }
        String name = type.getName();
        Objects.requireNonNull(name);
        int index = -1;
        // Each case label is the String.hashCode of one fixed name. equals then confirms the
        // match, since different names can share a hash, and a failed confirmation leaves index at
        // -1.
        switch (name.hashCode()) {
            case -607409974:
                if (!name.equals(decodeString(140, 157, 60))) {
                    break;
                }
                index = 0;
                break;
            case 202917116:
                if (!name.equals(decodeString(126, 140, 7942))) {
                    break;
                }
                index = 1;
                break;
            case 203205232:
                if (!name.equals(decodeString(112, 126, 9932))) {
                    break;
                }
                index = 2;
                break;
            case 203502984:
                if (!name.equals(decodeString(98, 112, 4967))) {
                    break;
                }
                index = 3;
                break;
            case 1466314677:
                if (!name.equals(decodeString(79, 98, 2751))) {
                    break;
                }
                index = 4;
                break;
            case 1777873605:
                if (!name.equals(decodeString(63, 79, 5671))) {
                    break;
                }
                index = 5;
                break;
            case 1794216884:
                if (!name.equals(decodeString(46, 63, 4334))) {
                    break;
                }
                index = 6;
                break;
            case 1998765288:
                if (!name.equals(decodeString(31, 46, 6674))) {
                    break;
                }
                index = 7;
                break;
            case 2010652424:
                if (!name.equals(decodeString(16, 31, 7120))) {
                    break;
                }
                index = 8;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                return StandardTypes.INT_TYPE;
            case 1:
                return StandardTypes.BYTE_TYPE;
            case 2:
                return StandardTypes.LONG_TYPE;
            case 3:
                return StandardTypes.VOID_TYPE;
            case 4:
                return StandardTypes.CHAR_TYPE;
            case 5:
                return StandardTypes.DOUBLE_TYPE;
            case 6:
                return StandardTypes.BOOLEAN_TYPE;
            case 7:
                return StandardTypes.FLOAT_TYPE;
            case 8:
                return StandardTypes.SHORT_TYPE;
            default:
                return type;
        }
    }

    public static TypeNode upperBoundOf(TypeNode type) {
        // Star or out-variance wildcards and variables become OBJECT_TYPE, other ones their bound;
        // arrays are rewritten through their elements, and other types come back unchanged.
        return (TypeNode) captureVisitor.applyTo(type);
    }

    public static boolean isAssignable(TypeNode from, TypeNode to) {
        // Allows unchecked conversion, which the third argument of isConvertible turns on.
        return isConvertible(from, to, true);
    }

    public static boolean isSameType(TypeNode first, TypeNode second) {
        return checkSameType(first, second, false);
    }

    public static boolean checkSameType(TypeNode first, TypeNode second, boolean strict) {
        // Identity short-circuits and a single null is false; strict picks the visitor with the
        // stricter type-argument and type-variable rules.
        if (first == second) {
            return true;
        }
        if (first != null && second != null) {
            return (strict ? strictSameTypeVisitor : looseSameTypeVisitor).isSame(first, second);
        }
        return false;
    }

    public static boolean isStrictSameType(TypeNode type, TypeNode other) {
        // Subtype test: both arguments must be non-null, and the call is checkSubtype with capture
        // set to true.
        Checks.checkNotNull(type, decodeString(171, 175, 4540));
        Checks.checkNotNull(other, decodeString(175, 183, 6109));
        return checkSubtype(type, other, true);
    }

    public static boolean isSameTypeLoose(TypeNode type, TypeNode other) {
        // Same subtype test without the null checks: two nulls count as related by identity, and
        // one null is false.
        return checkSubtype(type, other, false);
    }

    public static TypeNode substituteFrom(TypeNode type, TypeNode source) {
        // Binds type's variables to the matching parts of source with adapt and applies them to
        // type. Null stays null, and an AdaptFailure propagates.
        return type != null ? substitute(type, adapt(type, source)) : type;
    }

    public static TypeNode substitute(TypeNode type, Map<TypeNode, TypeNode> map) {
        // A null or empty map returns the same instance without going through TypeSubstitutor.
        if (type == null) {
            return null;
        }
        return map != null && !map.isEmpty() ? TypeSubstitutor.INSTANCE.substitute(type, map) : type;
    }

    public static TypeNode asSubtype(TypeNode type, TypeNode target) {
        // An ErrorType is replaced by its base type and a raw use by its class data, so the
        // subclass carries its own type variables to bind. asSubVisitor.S is then called with
        // target first and that subclass second; null means no specialisation was found.
        TypeNode base = type;
        Checks.checkNotNull(type, decodeString(233, 237, 1247));
        Checks.checkNotNull(target, decodeString(237, 245, 9294));
        if (type instanceof ErrorType) {
            base = type.getBaseType();
        } else if (isRaw(type)) {
            Annotation classData = type.getClassData();
            if (classData != null) {
                base = classData;
            }
        }
        return (TypeNode) asSubVisitor.S(target, base);
    }

    public static TypeNode findBoundMatch(TypeNode target, TypeNode type) {
        // Returns the supertype of type (type itself included) whose class has target's name, or
        // null. The argument order puts target first.
        Checks.checkNotNull(type, decodeString(245, 246, 5281));
        Checks.checkNotNull(target, decodeString(246, 247, 4698));
        return (TypeNode) upperBoundVisitor.S(type, target);
    }

    public static boolean contains(TypeNode type, TypeNode other) {
        // Whether type, as a type argument, contains other, decided by subtypeVisitor; the Boolean
        // result is unboxed.
        return (Boolean) subtypeVisitor.S(type, other);
    }

    private static String decodeString(int from, int to, int key) {
        // Builds to - from chars by XORing each table entry in [from, to) with key. A range
        // outside encodedChars, or a from greater than to, throws.
        char[] chars = new char[to - from];
        for (int index = 0; index < to - from; index++) {
            chars[index] = (char) (encodedChars[from + index] ^ key);
        }
        return new String(chars);
    }

    public static boolean areSameArgs(List<? extends TypeNode> first, List<? extends TypeNode> second) {
        // The lists must have the same size, and each element of first must contain the element of
        // second at the same position. Two empty lists match.
        if (first.size() != second.size()) {
            return false;
        }
        if (first.isEmpty()) {
            return true;
        }
        int size = first.size();
        for (int index = 0; index < size; index++) {
            if (!contains(first.get(index), second.get(index))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEquivalent(TypeNode type, TypeNode other) {
        // Identity, or containment in both directions.
        return other == type || contains(type, other) && contains(other, type);
    }

    public static TypeNode binaryPromotion(TypeNode first, TypeNode second) {
        // Equal kinds return first. Otherwise DOUBLE beats FLOAT, which beats LONG: int with float
        // gives FLOAT_TYPE, and long with double gives DOUBLE_TYPE. Remaining pairs give INT_TYPE
        // if either side is numeric and not BOOLEAN, else first.
        NumericKind firstKind = first.getKind();
        NumericKind secondKind = second.getKind();
        if (firstKind == secondKind) {
            return first;
        }
        NumericKind doubleKind = NumericKind.DOUBLE;
        if (firstKind != doubleKind && secondKind != doubleKind) {
            NumericKind floatKind = NumericKind.FLOAT;
            if (firstKind != floatKind && secondKind != floatKind) {
                NumericKind longKind = NumericKind.LONG;
                if (firstKind != longKind && secondKind != longKind) {
                    return firstKind.isNumeric() && firstKind != NumericKind.BOOLEAN
                            || secondKind.isNumeric() && secondKind != NumericKind.BOOLEAN
                            ? StandardTypes.INT_TYPE
                            : first;
                }
                return StandardTypes.LONG_TYPE;
            }
            return StandardTypes.FLOAT_TYPE;
        }
        return StandardTypes.DOUBLE_TYPE;
    }

    public static MethodType erasedMethod(MethodType method) {
        // Picks the method to wrap: asParameterized() first, then a Parameterized method's
        // getOuterType(), then the method itself. The choice is wrapped in ErasedMethod, or method
        // is returned if that step gave null.
        MethodType declaration = method.asParameterized();
        if (declaration == null) {
            if (method instanceof Parameterized) {
                declaration = (MethodType) ((Parameterized) method).getOuterType();
            } else {
                declaration = method;
            }
        }
        return declaration != null ? new ErasedMethod(declaration) : method;
    }

    public static TypeNode erasure(TypeNode type) {
        return erase(type, false);
    }

    public static TypeNode rawErasure(TypeNode type) {
        return erase(type, true);
    }

    public static int arrayDimensions(TypeNode type) {
        // Counts array nesting: String[][] gives 2 and a non-array gives 0. A null type throws.
        int dimensions = 0;
        for (TypeNode current = type; current.isArray(); current = current.getComponentType()) {
            dimensions++;
        }
        return dimensions;
    }

    public static TypeNode boxedType(TypeNode type) {
        // Boxes a primitive by kind ordinal, 0 boolean through 7 double and 12 void, into
        // EmptyValue constants. Other primitive ordinals and all reference types come back
        // unchanged.
        TypeNode result = type;
        if (type.isPrimitive()) {
            int ordinal = type.getKind().ordinal();
            if (ordinal != 12) {
                switch (ordinal) {
                    case 0:
                        return EmptyValue.BOOLEAN;
                    case 1:
                        return EmptyValue.BYTE;
                    case 2:
                        return EmptyValue.CHAR;
                    case 3:
                        return EmptyValue.SHORT;
                    case 4:
                        return EmptyValue.INT;
                    case 5:
                        return EmptyValue.LONG;
                    case 6:
                        return EmptyValue.FLOAT;
                    case 7:
                        return EmptyValue.DOUBLE;
                    default:
                        break;
                }
            } else {
                result = EmptyValue.VOID;
            }
        }
        return result;
    }

    public static List<TypeNode> getSupertypes(TypeNode type) {
        // Direct interfaces of type as computed by interfacesVisitor, with an empty list in place
        // of null; superclasses are not included.
        List list = (List) interfacesVisitor.applyTo(type);
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Strict sameness: type arguments must be strictly the same, and type variables are compared
     * by name, by position in their owner's list and by owner.
     */
    public static final class StrictSameTypeVisitor extends SameTypeVisitor {
        @Override
        public boolean sameTypeVariables(TypeVariable variable, TypeVariable other) {
            // Same name is required first. When both owners exist, they must list the variables at
            // the same index; exactly one missing owner fails, while two missing owners count as
            // the same owner. Distinct owners match when both are TypeNodes with the same name, or
            // both MethodTypes with the same qualified name and descriptor.
            if (variable == other) {
                return true;
            }
            if (variable != null && other != null) {
                if (!Strings.equals(variable.getName(), other.getName())) {
                    return false;
                }
                Annotatable owner = variable.declarer;
                Annotatable otherOwner = other.declarer;
                if (owner != null && otherOwner != null) {
                    if (Iterables.indexOf2(owner.getAnnotations(), variable)
                            != Iterables.indexOf2(otherOwner.getAnnotations(), other)) {
                        return false;
                    }
                } else if (owner != otherOwner) {
                    return false;
                }
                if (owner == otherOwner) {
                    return true;
                }
                if (owner instanceof TypeNode) {
                    return otherOwner instanceof TypeNode
                            && Strings.equals(variable.getName(), other.getName())
                            && Strings.equals(((TypeNode) owner).getName(), ((TypeNode) otherOwner).getName());
                }
                if (owner instanceof MethodType && otherOwner instanceof MethodType
                        && Strings.equals(variable.getName(), other.getName())) {
                    Attribute member = (MethodType) owner;
                    String qualifiedName = member.getQualifiedName();
                    Attribute otherMember = (MethodType) otherOwner;
                    if (Strings.equals(qualifiedName, otherMember.getQualifiedName())
                            && Strings.equals(member.getDescriptor(), otherMember.getDescriptor())) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean sameTypeArguments(List<? extends TypeNode> first, List<? extends TypeNode> second) {
            // Elements are compared position by position with strict checkSameType, and lists of
            // different length never match.
            if (first.size() == second.size()) {
                int size = first.size();
                for (int index = 0; index < size; index++) {
                    if (!TypeUtils.checkSameType(first.get(index), second.get(index), true)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Replaces the base sameWildcard: bounds and upper parts are compared directly with the
         * loose isSameType on getBound() and getUpper(). Any unbounded non-star wildcard is
         * compared through its upper part, without checking isOut first.
         */
        public Boolean sameWildcard(WildcardType wildcard, TypeNode other) {
            Objects.requireNonNull(other);
            if (other instanceof WildcardType) {
                if (wildcard.isStar()) {
                    return other.isStar();
                }
                if (wildcard.hasBound()) {
                    return other.hasBound() && TypeUtils.isSameType(wildcard.getBound(), other.getBound());
                }
                return other.isOutVariance() && TypeUtils.isSameType(wildcard.getUpper(), other.getUpper());
            }
            return Boolean.FALSE;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            return sameWildcard(wildcard, (TypeNode) arg);
        }
    }

    /**
     * Loose sameness: type arguments match by mutual containment, so equivalent but differently
     * written arguments are accepted.
     */
    public static final class LooseSameTypeVisitor extends SameTypeVisitor {
        @Override
        public boolean sameTypeVariables(TypeVariable variable, TypeVariable other) {
            // Works like the strict version, except that other must have a declarer, indices come
            // from List.indexOf, and type owners need only the same name.
            if (variable == other) {
                return true;
            }
            if (variable != null && other != null) {
                if (!Strings.equals(variable.getName(), other.getName())) {
                    return false;
                }
                Annotatable owner = variable.declarer;
                Annotatable otherOwner = other.declarer;
                if (otherOwner == null
                        || owner.getAnnotations().indexOf(variable)
                        != otherOwner.getAnnotations().indexOf(other)) {
                    return false;
                }
                if (owner == otherOwner) {
                    return true;
                }
                if (owner instanceof TypeNode) {
                    return otherOwner instanceof TypeNode
                            && Strings.equals(((TypeNode) owner).getName(), ((TypeNode) otherOwner).getName());
                }
                if (owner instanceof MethodType && otherOwner instanceof MethodType) {
                    Attribute member = (MethodType) owner;
                    String qualifiedName = member.getQualifiedName();
                    Attribute otherMember = (MethodType) otherOwner;
                    if (Strings.equals(qualifiedName, otherMember.getQualifiedName())
                            && Strings.equals(member.getDescriptor(), otherMember.getDescriptor())) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean sameTypeArguments(List<? extends TypeNode> first, List<? extends TypeNode> second) {
            if (first.size() == second.size()) {
                int size = first.size();
                for (int index = 0; index < size; index++) {
                    if (!TypeUtils.isEquivalent(first.get(index), second.get(index))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Comparison logic shared by both sameness visitors. isSame is the entry point: it handles
     * nulls, then calls type.accept(this, other). Subclasses supply the type-variable and
     * type-argument rules.
     */
    public abstract static class SameTypeVisitor extends BaseTypeRef {
        /**
         * Arrays match when the other side is an array and the element types contain each other,
         * in both strict and loose mode.
         */
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode other = (TypeNode) arg;
            return other.isArray() && TypeUtils.isEquivalent(TypeUtils.lowerOf(array), TypeUtils.lowerOf(other));
        }

        @Override
        public Object Y(TypeNode type, Object arg) {
            return type == (TypeNode) arg;
        }

        /**
         * Intersections match when the other is an intersection with the same supertype and the
         * same set of interfaces. Each of the other's interfaces must remove an entry from the set
         * built from the first, and nothing may remain. A duplicate in the other's list therefore
         * fails; membership relies on TypeNode's equals and hashCode.
         */
        @Override
        public Object W(CompoundType intersection, Object arg) {
            TypeNode other = (TypeNode) arg;
            if (other.isIntersection()
                    && isSame(TypeUtils.getOuterType(intersection), TypeUtils.getOuterType(other))) {
                HashSet<TypeNode> remaining = new HashSet<>();
                for (TypeNode supertype : TypeUtils.getSupertypes(intersection)) {
                    remaining.add(supertype);
                }
                for (TypeNode supertype : TypeUtils.getSupertypes(other)) {
                    if (!remaining.remove(supertype)) {
                        return Boolean.FALSE;
                    }
                }
                return remaining.isEmpty();
            }
            return Boolean.FALSE;
        }

        /**
         * A variable matches another variable through sameTypeVariables. Against anything else,
         * only an out-variance wildcard without a bound is considered, compared through
         * upperBoundOf.
         */
        @Override
        public Object X(TypeVariable variable, Object arg) {
            TypeNode other = (TypeNode) arg;
            return other instanceof TypeVariable
                    ? sameTypeVariables(variable, (TypeVariable) other)
                    : other.isOutVariance() && !other.hasBound()
                            && isSame(variable, TypeUtils.upperBoundOf(other)).booleanValue();
        }

        @Override
        public Object U(TypeNode type, Object arg) {
            return type == (TypeNode) arg;
        }

        @Override
        public Object Z(TypeNode type, Object arg) {
            return sameClassType(type, (TypeNode) arg);
        }

        @Override
        public Object a0(PrimitiveType primitive, Object arg) {
            TypeNode other = (TypeNode) arg;
            return primitive.kind == other.getKind();
        }

        /**
         * A raw type equals a CLASS-kind, non-parameterized type with the same name.
         */
        @Override
        public Object b0(ErrorType raw, Object arg) {
            TypeNode other = (TypeNode) arg;
            return other.getKind() == NumericKind.CLASS && !other.isParameterized()
                    && Strings.equals(raw.getName(), other.getName());
        }

        /**
         * A raw use that is not a ErrorType is replaced by its declaration, on either side, before
         * comparing. Declarations compare names and outers; uses compare names and type arguments.
         */
        public Boolean sameClassType(TypeNode type, TypeNode other) {
            if (type == other) {
                return Boolean.TRUE;
            }
            if (!(type instanceof ErrorType) && TypeUtils.isRaw(type)) {
                Annotation classData = type.getClassData();
                if (classData != null) {
                    return sameClassType(classData, other);
                }
            }
            if (!(other instanceof ErrorType) && TypeUtils.isRaw(other)) {
                Annotation classData = other.getClassData();
                if (classData != null) {
                    return sameClassType(type, classData);
                }
            }
            if (type.isDeclared()) {
                return other.isDeclared() && Strings.equals(type.getName(), other.getName())
                        && isSame(type.getOuter(), other.getOuter()).booleanValue();
            }
            return other.getKind() == NumericKind.CLASS && Strings.equals(type.getName(), other.getName())
                    && sameTypeArguments(TypeUtils.getTypeArguments(type), TypeUtils.getTypeArguments(other));
        }

        /**
         * Star matches only star. Bounded wildcards match bounded ones with the same upperBoundOf
         * result, out wildcards match out-variance ones with the same upperOf result, and anything
         * else is false.
         */
        public Boolean sameWildcard(WildcardType wildcard, TypeNode other) {
            Objects.requireNonNull(other);
            if (other instanceof WildcardType) {
                if (wildcard.isStar()) {
                    return other.isStar();
                }
                if (wildcard.hasBound()) {
                    return other.hasBound()
                            && isSame(TypeUtils.upperBoundOf(wildcard), TypeUtils.upperBoundOf(other))
                            .booleanValue();
                }
                if (wildcard.isOut) {
                    return other.isOutVariance()
                            && isSame(TypeUtils.upperOf(wildcard), TypeUtils.upperOf(other)).booleanValue();
                }
            }
            return Boolean.FALSE;
        }

        @Override
        public Object S(TypeNode type, Object arg) {
            return isSame(type, null);
        }

        @Override
        public Object V(TypeNode type, Object arg) {
            return sameClassType(type, (TypeNode) arg);
        }

        @Override
        public Object c0(TypeNode type, Object arg) {
            return Boolean.FALSE;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            return sameWildcard(wildcard, (TypeNode) arg);
        }

        public abstract boolean sameTypeVariables(TypeVariable variable, TypeVariable other);

        public abstract boolean sameTypeArguments(List<? extends TypeNode> first, List<? extends TypeNode> second);

        /**
         * Two nulls are the same and one null is not; otherwise the answer comes from visiting
         * type with other as the argument.
         */
        public Boolean isSame(TypeNode type, TypeNode other) {
            if (type == null) {
                return other == null;
            }
            if (other == null) {
                return Boolean.FALSE;
            }
            return (Boolean) type.accept(this, other);
        }
    }

    /**
     * Thrown by AdaptVisitor when a variable would be bound to two incompatible types;
     * methodAsMemberOf and asSubVisitor catch it and switch to inferMapping.
     */
    public static class AdaptFailure extends RuntimeException {}

    // Collects the mapping from the type variables of a type to the matching parts of another type.
    public static final class AdaptVisitor extends androidx.activity.result.d_2 {
        /**
         * from and to are parallel lists: each variable is appended to from the first time it is
         * bound, with its first target appended to to, so they record first-binding order. mapping
         * holds the current binding, which later visits may replace.
         */
        public final ListBuffer<TypeNode> from = new ListBuffer<>();
        public final ListBuffer<TypeNode> to = new ListBuffer<>();
        public final Map<TypeNode, TypeNode> mapping = new HashMap<>();

        public AdaptVisitor() {
            super(3);
        }

        /**
         * Arrays adapt their element types; a non-array target contributes nothing.
         */
        @Override
        public Object T(ArrayType array, Object arg) {
            TypeNode other = (TypeNode) arg;
            if (other.isArray()) {
                adaptPair(TypeUtils.lowerOf(array), TypeUtils.lowerOf(other));
            }
            return null;
        }

        /**
         * V and Z pair their type arguments with the target's by position, through adaptLists.
         */
        @Override
        public Object V(TypeNode type, Object arg) {
            TypeNode other = (TypeNode) arg;
            adaptLists(TypeUtils.getTypeArguments(type), TypeUtils.getTypeArguments(other));
            return null;
        }

        /**
         * The first binding of a variable is recorded. On a repeat, the old target is kept when
         * both are out-variance and the old upper part is not a subtype of the new one, or when
         * both are bounded and the old bound is a subtype of the new one; otherwise the new target
         * replaces it. Other repeats need a star old binding or the same type, so binding T to
         * String and then to Integer throws AdaptFailure.
         */
        @Override
        public Object X(TypeVariable variable, Object arg) {
            TypeNode target = (TypeNode) arg;
            TypeNode current = mapping.get(variable);
            if (current != null) {
                if (current.isOutVariance() && target.isOutVariance()) {
                    if (!TypeUtils.isStrictSameType(TypeUtils.upperOf(current), TypeUtils.upperOf(target))) {
                        target = current;
                    }
                } else if (current.hasBound() && target.hasBound()) {
                    if (TypeUtils.isStrictSameType(TypeUtils.upperBoundOf(current), TypeUtils.upperBoundOf(target))) {
                        target = current;
                    }
                } else {
                    if ((!(current instanceof WildcardType) || !current.isStar())
                            && !TypeUtils.isSameType(current, target)) {
                        throw new AdaptFailure();
                    }
                    target = current;
                }
            } else {
                from.append(variable);
                to.append(target);
            }
            mapping.put(variable, target);
            return null;
        }

        @Override
        public Object Z(TypeNode type, Object arg) {
            TypeNode other = (TypeNode) arg;
            adaptLists(TypeUtils.getTypeArguments(type), TypeUtils.getTypeArguments(other));
            return null;
        }

        @Override
        public Object d0(WildcardType wildcard, Object arg) {
            // Bounded wildcards adapt their upperBoundOf results, out wildcards their upperOf
            // results, and any other wildcard binds nothing. The target is reduced the same way as
            // the wildcard, whatever its own kind.
            TypeNode other = (TypeNode) arg;
            TypeNode bound;
            TypeNode otherBound;
            if (wildcard.hasBound()) {
                bound = TypeUtils.upperBoundOf(wildcard);
                otherBound = TypeUtils.upperBoundOf(other);
            } else {
                if (!wildcard.isOut) {
                    return null;
                }
                bound = TypeUtils.upperOf(wildcard);
                otherBound = TypeUtils.upperOf(other);
            }
            adaptPair(bound, otherBound);
            return null;
        }

        // Guards against endless recursion on self-referencing types.
        public final void adaptPair(TypeNode type, TypeNode target) {
            // The pair is removed in finally, so an AdaptFailure thrown inside does not leave it
            // behind. A pair already present on this thread is skipped without binding anything.
            HashSet<Pair<TypeNode, TypeNode>> inProgress = TypeUtils.inProgressCollections.get();
            Pair<TypeNode, TypeNode> pair = new Pair<>(type, target);
            if (inProgress.add(pair)) {
                try {
                    S(type, target);
                } finally {
                    inProgress.remove(pair);
                }
            }
        }

        public final void adaptLists(List<? extends TypeNode> types, List<? extends TypeNode> targets) {
            // Lists of different length bind nothing, without any error.
            if (types.size() == targets.size()) {
                int size = types.size();
                for (int index = 0; index < size; index++) {
                    adaptPair(types.get(index), targets.get(index));
                }
            }
        }
    }

    /** A new list holding the same elements. */
    public static <T> List<T> copyList(List<T> list) {
        return new ArrayList<>(list);
    }

    /**
     * Whether inner lies inside outer: outer is one of inner's enclosing classes, or one of the
     * enclosing classes of a superclass of inner (members reached through an outer instance).
     */
    public static boolean isInheritedFrom(TypeNode inner, TypeNode outer) {
        // Null on either side gives false. An identity set shared by both walks stops at any type
        // already visited, so cyclic outer or superclass links end the search. The superclass step
        // is taken only from types that are Annotation instances; any other type ends the outer
        // loop.
        if (inner == null || outer == null) {
            return false;
        }
        java.util.Set<TypeNode> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (TypeNode type = inner; type != null && seen.add(type); ) {
            for (TypeNode enclosing = type.getOuter(); enclosing != null && enclosing != type; enclosing = enclosing.getOuter()) {
                if (isSameType(enclosing, outer)) {
                    return true;
                }
                if (!seen.add(enclosing)) {
                    break;
                }
            }
            type = type instanceof Annotation ? ((Annotation) type).superclass : null;
        }
        return false;
    }
}
