/*
 * Turns type names and parsed type expressions into TypeNode objects for one declaration
 * (metadata) and its TypeVisitor context. resolve maps a dotted name to a NamedClassType, using
 * the declaration's named-entry packet to find an outer type. buildType runs TypeExpressions
 * through one TypeCollector and joins several results into a CompoundType. buildClass creates a
 * TypeVariable and keeps it on the stack while its bound is built, so lookupVariable can find it.
 * The inner NamedClassType and ParameterizedType send their declaration lookups to context, and
 * ClassInfo holds local slot layout and type variables.
 */
package app.types;

import androidx.activity.result.d_2;
import app.collect.ArrayUtils;
import app.collect.Strings;
import app.expressions.ExpressionResolver;
import app.expressions.Expressions;
import app.expressions.TypeCollector;
import app.expressions.TypeExpression;
import app.protocol.NamedEntry;
import app.protocol.NamedEntryListPacket;
import app.protocol.NodeUpdater;
import app.util8.CoreUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class TypeResolver implements ExpressionResolver {
    private static short[] encodedStrings = {3767, 3759, 3766, 3773, 3754, 1229, 1258, 1258, 1249, 1270, 1223, 1256,
            1253, 1271, 1271, 1249, 1271};
    /**
     * May be null when built through the constructor; resolve then skips the entry lookup. create
     * never passes null.
     */
    public final Annotation metadata;
    /**
     * Fallback for lookupVariable once the stack has no variable of that name; may be null.
     */
    public final TypeVariableFactory matcher;
    /**
     * Given to each TypeVariable built here, and used by the inner types to look up fields,
     * methods and class declarations.
     */
    public final TypeVisitor context;
    /**
     * Type variables whose bounds are being built; buildClass pushes and pops them in pairs.
     */
    public final Stack<TypeVariable> stack;

    /**
     * A null annotation is rejected, and the annotation's own resolver becomes the context.
     */
    public static TypeResolver create(Annotation annotation, TypeVariableFactory typeVariableFactory) {
        CoreUtils.checkNotNull(annotation, decodeString(0, 5, 3800));

        return new TypeResolver(annotation, annotation.resolver, typeVariableFactory);
    }

    /**
     * The name is matched in internal form, with '.' turned into '/', against the entries of the
     * metadata's named-entry packet. A matching entry with an outer type yields a NamedClassType
     * under that outer, taking the part after the entry's last '/'. A non-empty uri becomes the
     * display name. Otherwise the dotted name is split at its last dot.
     */
    @Override
    public TypeNode resolve(String name) {
        int length = name.length();
        NamedEntry entry = null;
        if (this.metadata != null) {
            String internalName = name.replace('.', '/');
            List<NodeUpdater> nodes = this.metadata.subPackets;
            NodeUpdater node = NodeUpdater.find(decodeString(5, 17, 1156), nodes);
            if (node instanceof NamedEntryListPacket) {
                for (NamedEntry candidate : ((NamedEntryListPacket) node).entries) {
                    if (Strings.equals(candidate.name, internalName)) {
                        entry = candidate;
                        break;
                    }
                }
            }
        }
        if (entry != null) {
            String entryName = entry.name;
            int slash = entryName.lastIndexOf('/');
            String displayName = Strings.isNullOrEmpty(entry.uri) ? null : entry.uri;
            TypeNode outerType;
            // An explicit outer name in the entry's label wins; it is resolved recursively after
            // turning '/' back into '.'.
            if (!Strings.isNullOrEmpty(entry.label)) {
                outerType = resolve(entry.label.replace('/', '.'));
            } else {
                // find the last '$' that is not part of a "$$" sequence
                int dollar = name.lastIndexOf('$');
                int split = -1;
                // Skips any '$' preceded by another '$'. "a.Outer$Inner" stops at index 7, giving
                // outer "a.Outer". In "a.X$$Y" the search moves before the pair and ends at -1, so
                // there is no split.
                while (dollar >= 1 && dollar < length && name.charAt(dollar - 1) == '$') {
                    if (dollar > 1) {
                        dollar = name.lastIndexOf('$', dollar - 2);
                        continue;
                    }
                    dollar = -1;
                }
                // A '$' in the last position gives no simple name after it, so it is not used as a
                // split.
                if (dollar != length - 1) {
                    split = dollar;
                }
                if (split < 0) {
                    Annotation declaration = this.metadata;
                    // With no '$' split, the metadata itself serves as outer, but only when it is
                    // ordered before NodeOrder.FILE_LEVEL.
                    if (declaration != null && declaration.order().compareTo(NodeOrder.FILE_LEVEL) < 0) {
                        outerType = this.metadata;
                    } else {
                        outerType = null;
                    }
                } else {
                    outerType = resolve(name.substring(0, split).replace('/', '.'));
                }
            }
            if (outerType != null) {
                return new NamedClassType(outerType, slash >= 0 ? entryName.substring(slash + 1) : entryName,
                        displayName);
            }
        }
        // Fallback: "java.util.List" becomes package "java.util" with name "List", and "List"
        // becomes an empty package with name "List".
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return new NamedClassType("", name, null);
        }
        return new NamedClassType(name.substring(0, dot), name.substring(dot + 1), null);
    }

    /**
     * An empty input gives null. One expression gives its type, or null if it is
     * Expressions.EMPTY. [EMPTY, X] gives X's type alone. In any other case the first result is
     * the base and every later one an argument: [A, B, C] gives CompoundType(A, [B, C]). The base
     * is null when the first is EMPTY.
     */
    public TypeNode buildType(TypeExpression... expressions) {

        if (ArrayUtils.isEmpty(expressions)) {
            return null;
        }

        final TypeCollector collector;
        final TypeNode node;

        final TypeExpression first = expressions[0];

        if (first == Expressions.EMPTY) {
            node = null;
            collector = null;
        } else {
            collector = new TypeCollector(this);
            first.apply(collector);
            node = collector.result;
        }

        if (expressions.length == 1) {
            return node;
        }

        final TypeCollector effectiveCollector;

        if (collector == null) {
            effectiveCollector = new TypeCollector(this);
        } else {
            effectiveCollector = collector;
        }

        final TypeNode[] argumentTypes;

        if (expressions.length == 2 && node == null) {
            expressions[1].apply(effectiveCollector);
            return effectiveCollector.result;
        }

        // One collector is reused, so each result is read right after its own apply, before the
        // next overwrites it.
        int count = expressions.length;
        count -= 1;
        argumentTypes = new TypeNode[count];
        for (int i = 0; i < count; i++) {
            expressions[i + 1].apply(effectiveCollector);
            argumentTypes[i] = effectiveCollector.result;
        }
        final java.util.List<TypeNode> arguments = ArrayUtils.asList(argumentTypes);
        return new CompoundType(node, arguments);
    }

    /** A type variable in scope: those being declared first, innermost last declared, then the factory's. */
    @Override
    public TypeVariable lookupVariable(String name) {
        for (int i = this.stack.size() - 1; i >= 0; i--) {
            TypeVariable variable = this.stack.get(i);
            if (Strings.equals(variable.getName(), name)) {
                return variable;
            }
        }
        return this.matcher != null ? this.matcher.createVariable(name) : null;
    }

    /**
     * With no expressions the variable has no bound and is never pushed. Otherwise it stays on the
     * stack while its bound is built, so a lookup of its own name inside the bound, as in T
     * extends Comparable<T>, can find it. The finally block pops it even when buildType throws,
     * keeping the stack balanced.
     */
    public TypeVariable buildClass(String name, TypeExpression[] expressions) {
        TypeVariable typeVariable = new TypeVariable(name);
        typeVariable.resolver = this.context;
        if (ArrayUtils.isEmpty(expressions)) {
            return typeVariable;
        }
        this.stack.push(typeVariable);
        try {
            typeVariable.bound = buildType(expressions);
            return typeVariable;
        } finally {
            this.stack.pop();
        }
    }

    public TypeResolver(Annotation structureAnnotation, TypeVisitor visitor, TypeVariableFactory variableFactory) {
        this.metadata = structureAnnotation;
        this.context = visitor;
        this.matcher = variableFactory;
        this.stack = new Stack<>();
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[i + start] ^ key);
        }
        return new String(chars);
    }

    /**
     * With no arguments the type comes back unchanged; otherwise the type's own applyArgs builds
     * the result.
     */
    @Override
    public TypeNode applyArgs(TypeNode type, TypeNode owner, TypeNode... typeArguments) {
        if (typeArguments.length == 0) {
            return type;
        }
        return type.applyArgs(typeArguments);
    }

    /**
     * A class reference made of a full (package or outer) name and a simple name. Its
     * type-variable list is a NodeList frozen right after construction. Declaration lookups go
     * straight to the resolver's context, and derived strings are cached after the first call.
     */
    public final class NamedClassType extends TypeNode {
        private static short[] encodedStrings = {4267, 4260, 4264, 4256, 7644, 7629, 7631, 7623, 7629, 7627, 7625,
                7650, 7629, 7617, 7625, 6502, 6505, 6501, 6509, 7664, 7677, 7668, 7649, 7621, 7670, 7651, 7665, 7657,
                7649, 7658, 7664, 7671};
        public final String fullName;
        public final NodeList classInfo;
        public final String packageName;
        public String cachedDescriptor;
        public String cachedRawName;
        public String cachedInternalName;
        public final String simpleName;
        public String cachedSignature;

        /**
         * Used for nested types: the full name is copied from the outer type. The third argument,
         * when non-null, overrides the simple name as the display name.
         */
        public NamedClassType(TypeNode outer, String name, String packageName) {
            CoreUtils.checkNotNull(name, decodeString(0, 4, 4293));
            this.simpleName = name;
            this.packageName = packageName;
            this.outer = outer;
            this.fullName = outer.getFullName();
            this.classInfo = new NodeList(this);
            this.classInfo.setFrozen(true);
        }

        @Override
        public Edge findClassType(AbstractClassType classType) {
            return TypeResolver.this.context.asFieldReference(classType);
        }

        @Override
        public MethodSignature findMethod(MethodType methodType) {
            return TypeResolver.this.context.asTypeSymbol(methodType);
        }

        /**
         * This is where a base node's climb through findAnnotationFor on its outer chain gets a
         * real answer from the context.
         */
        @Override
        public Annotation resolveAnnotation() {
            return TypeResolver.this.context.asClassType(this);
        }

        @Override
        public Annotation findAnnotationFor(TypeNode type) {
            return TypeResolver.this.context.asClassType(type);
        }

        /**
         * Used for top-level types: there is no outer node, and the display name is the simple
         * name.
         */
        public NamedClassType(String classDescriptor, String simpleName, String desc) {
            CoreUtils.checkNotNull(classDescriptor, decodeString(4, 15, 7596));
            this.fullName = classDescriptor;
            CoreUtils.checkNotNull(simpleName, decodeString(15, 19, 6408));
            this.simpleName = simpleName;
            this.packageName = null;
            this.classInfo = new NodeList(this);
            this.classInfo.setFrozen(true);
        }

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[i + start] ^ key);
            }
            return new String(chars);
        }

        /**
         * Computed once from the name parts; later changes to outer or name would not be
         * reflected.
         */
        @Override
        public String getDescriptor() {
            if (this.cachedDescriptor == null) {
                this.cachedDescriptor = super.getDescriptor();
            }
            return this.cachedDescriptor;
        }

        @Override
        public String getFullName() {
            return this.fullName;
        }

        /**
         * A non-null packageName, which is the third constructor argument, is shown in place of
         * the simple name.
         */
        @Override
        public String getDisplayName() {
            String info = this.packageName;
            return info == null ? this.simpleName : info;
        }

        @Override
        public List<TypeVariable> getAnnotations() {
            return (List<TypeVariable>) (List) this.classInfo;
        }

        /**
         * Any type variable makes this a declared generic, without the isDeclared test the base
         * applies.
         */
        @Override
        public boolean isParameterized() {
            return hasAnnotations();
        }

        /**
         * Unlike the base, this always wraps itself in a ParameterizedType, after the same erasure
         * of arguments when this type recurs deeply among them.
         */
        @Override
        public TypeNode applyArgs(TypeNode... typeArguments) {
            CoreUtils.checkNonEmptyElementsNotNull(typeArguments, decodeString(19, 32, 7556));
            TypeNode[] newStyleArguments = Arrays.copyOf(typeArguments, typeArguments.length);
            if (TypeNode.isRawMatch(this, ArrayUtils.asList(newStyleArguments))) {
                for (int i = 0; i < newStyleArguments.length; i++) {
                    TypeNode argType = newStyleArguments[i];
                    if (argType.hasArguments()) {
                        argType = argType.getErasure();
                    }
                    newStyleArguments[i] = argType;
                }
            }
            return new ParameterizedType(this, ArrayUtils.asList(newStyleArguments));
        }

        /**
         * Gives the same text as getDescriptor, held in its own cache field.
         */
        public String getInternalName() {
            if (this.cachedInternalName == null) {
                this.cachedInternalName = super.getDescriptor();
            }
            return this.cachedInternalName;
        }

        @Override
        public String getRawName() {
            if (this.cachedRawName == null) {
                this.cachedRawName = super.getRawName();
            }
            return this.cachedRawName;
        }

        @Override
        public String getName() {
            return this.simpleName;
        }

        @Override
        public String getSignature() {
            if (this.cachedSignature == null) {
                this.cachedSignature = super.getSignature();
            }
            return this.cachedSignature;
        }

        @Override
        public <R, P> R accept(d_2 visitor, P p) {
            return (R) visitor.V(this, p);
        }
    }

    /**
     * A generic type applied to arguments. Names, descriptor and outer are taken from the wrapped
     * type. hasArguments is always true and isParameterized always false, so appendSignature,
     * getErasure and applyArgs in the base all turn to the wrapped type.
     */
    public final class ParameterizedType extends TypeNode implements Parameterized {
        public final List<TypeNode> arguments;
        public final TypeNode type;
        public String cachedSignature;

        @Override
        public List<TypeVariable> getAnnotations() {
            // When the wrapped type is not a declared generic, its type variables are taken from
            // its resolved declaration if there is one; otherwise the wrapped type's own list is
            // returned.
            if (!this.type.isParameterized()) {
                Annotation annotation = this.type.resolveAnnotation();
                if (annotation != null) {
                    return annotation.typeVariables;
                }
            }
            return this.type.getAnnotations();
        }

        @Override
        public Edge findClassType(final AbstractClassType classType) {
            return TypeResolver.this.context.asFieldReference(classType);
        }

        @Override
        public MethodSignature findMethod(final MethodType methodType) {
            return TypeResolver.this.context.asTypeSymbol(methodType);
        }

        @Override
        public Annotation resolveAnnotation() {
            return TypeResolver.this.context.asClassType(this);
        }

        @Override
        public Annotation findAnnotationFor(TypeNode type) {
            return TypeResolver.this.context.asClassType(type);
        }

        /**
         * The argument list is stored as passed, with no null checks.
         */
        public ParameterizedType(TypeNode outer, List<TypeNode> arguments) {
            this.type = outer;
            this.arguments = arguments;
        }

        @Override
        public TypeNode getEnclosing() {
            return null;
        }

        @Override
        public String getDescriptor() {
            return this.type.getDescriptor();
        }

        @Override
        public String getFullName() {
            return this.type.getFullName();
        }

        @Override
        public String getDisplayName() {
            return this.type.getDisplayName();
        }

        /**
         * TypeNode.applyArgs uses this to apply new arguments to the generic type rather than to
         * this applied form.
         */
        @Override
        public Annotatable getOuterType() {
            return this.type;
        }

        @Override
        public TypeNode unwrap() {
            return this.type;
        }

        @Override
        public boolean hasArguments() {
            return true;
        }

        @Override
        public boolean isParameterized() {
            return false;
        }

        @Override
        public TypeNode getOuter() {
            return this.type.getOuter();
        }

        public String getInternalName() {
            return this.type.getDescriptor();
        }

        @Override
        public String getRawName() {
            return this.type.getRawName();
        }

        @Override
        public String getName() {
            return this.type.getName();
        }

        @Override
        public String getSignature() {
            if (this.cachedSignature == null) {
                this.cachedSignature = super.getSignature();
            }
            return this.cachedSignature;
        }

        @Override
        public List<TypeNode> getArguments() {
            return this.arguments;
        }

        @Override
        public <R, P> R accept(d_2 visitor, P p) {
            return (R) visitor.Z(this, p);
        }
    }

    /**
     * A Group describing a scope: local types laid out in slots, an outer type, its own type
     * variables and argument types. The constructor rejects any null list or a null outer, then
     * gives each local type its slot offset.
     */
    public static final class ClassInfo implements Group {
        public final List<TypeNode> argumentList;
        public final List<ContainerNode> typeList;
        public final List<TypeVariable> memberList;
        public final TypeNode outerType;

        private static short[] encodedStrings = {138, 155, 136, 155, 151, 159, 142, 159, 136, 174, 131, 138, 159,
                137, 3533, 3546, 3531, 3530, 3533, 3537, 3563, 3526, 3535, 3546, 7893, 7895, 7900, 7895, 7872, 7899,
                7889, 7906, 7891, 7872, 7891, 7903, 7895, 7878, 7895, 7872, 7873, 8536, 8516, 8542, 8515, 8539, 8514,
                8568, 8533, 8540, 8521, 8543};

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[i + start] ^ key);
            }
            return new String(chars);
        }

        public ClassInfo(List<TypeNode> localTypes, TypeNode outer, List<TypeVariable> definedTypes,
                List<TypeNode> argumentTypes) {
            CoreUtils.checkNotNull(localTypes, decodeString(0, 14, 250));
            CoreUtils.checkNotNull(outer, decodeString(14, 24, 3519));
            CoreUtils.checkNotNull(definedTypes, decodeString(24, 41, 7858));
            CoreUtils.checkNotNull(argumentTypes, decodeString(41, 52, 8492));
            int size = localTypes.size();
            ContainerNode[] containerNodes = new ContainerNode[size];
            // If only the second of three locals is wide, their offsets are 0, 1 and 3.
            int offset = 0;
            for (int i = 0; i < size; i++) {
                TypeNode localType = localTypes.get(i);
                containerNodes[i] = new ContainerNode(offset, localType);
                // wide values take two slots
                if (localType.getKind().isWide()) {
                    offset++;
                }
                offset++;
            }
            this.typeList = ArrayUtils.asList(containerNodes);
            this.outerType = outer;
            this.memberList = definedTypes;
            this.argumentList = argumentTypes;
        }

        @Override
        public List<TypeVariable> getAnnotations() {
            return this.memberList;
        }

        @Override
        public TypeNode getType() {
            return this.outerType;
        }

        @Override
        public List<ContainerNode> getChildren() {
            return this.typeList;
        }

        /**
         * This method should return a type variable with the same label.
         *
         * @param s the label of required variable
         * @return a variable, that has the same label, or null.
         */
        @Override
        public TypeVariable createVariable(String s) {
            for (final TypeVariable pTV : this.memberList) {
                if (Strings.equals(pTV.getName(), s)) {
                    return pTV;
                }
            }
            return null;
        }

        @Override
        public boolean hasAnnotations() {
            return !this.memberList.isEmpty();
        }

        /**
         * Gives the same answer as hasAnnotations: any defined type variable makes it count.
         */
        @Override
        public boolean isParameterized() {
            return !this.memberList.isEmpty();
        }

        @Override
        public void invalidate() {
        }
    }
}
