/*
 * Base of the type model: a node with a name, an optional lexical outer node and a lazily built
 * array form. Every textual form (internal descriptor, signature, erasure, dotted raw name,
 * display text) is built on appendName. appendName either walks outer nodes for a dotted name or
 * writes the full name with '.' turned into '/'. Type arguments come from a Parameterized node's
 * getArguments, or for a declared generic from getAnnotations, which lists its type variables.
 * Member and nested-type lookups go through resolveAnnotation, which asks the outer node for this
 * node's declaration. equals uses TypeUtils.checkSameType while hashCode hashes getDescriptor.
 */
package app.types;

import androidx.activity.result.d_2;
import app.collect.ArrayUtils;
import app.collect.Strings;
import app.util8.CoreUtils;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TypeNode extends Attribute implements Annotatable, TypeVariableFactory {
    private static short[] encodedStrings = {7110, 7114, 10853, 10856, 10849, 10868, 10832, 10851, 10870, 10852,
            10876, 10868, 10879, 10853, 10850, 6170, 6167, 6174, 6155, 6191, 6172, 6153, 6171, 6147, 6155, 6144, 6170,
            6173, 5831, 5866, 5859, 5878, 5825, 5878, 5877, 5878, 5857, 5878, 5885, 5872, 5878, 5811, 5812, 5814, 5856,
            5812, 5811, 5882, 5856, 5811, 5885, 5884, 5863, 5811, 5874, 5811, 5876, 5878, 5885, 5878, 5857, 5882, 5872,
            5811, 5863, 5866, 5859, 5878, 5821, 1876, 1880};
    /**
     * Read by the base getName; subclasses such as NamedClassType return their own simple name
     * instead.
     */
    public String name;
    /**
     * Read by getOuter; when null, resolveAnnotation yields null and createVariable ends its
     * search at this node.
     */
    public TypeNode outer;
    /**
     * Filled once by asArray under double-checked locking so every caller gets the same ArrayType.
     */
    public ArrayType cachedArray;

    public TypeNode getEnclosing() {
        return null;
    }

    /**
     * Only types whose hasBound is true are expected to answer; getBoundOrAny guards its call with
     * hasBound.
     */
    public TypeNode getBound() {
        throw CoreUtils.createUnsupportedOperationException();
    }

    /**
     * Yields the internal name without the 'L' and ';': full name "java.util" and name "List" give
     * "java/util/List". An empty full name gives just the name.
     */
    public String getDescriptor() {
        StringBuilder classType = new StringBuilder();
        appendName(classType, true, false);
        return classType.toString();
    }

    /**
     * An empty full name makes appendName write only the simple name, with no package prefix.
     */
    public String getFullName() {
        return "";
    }

    /**
     * Follows unwrap while it leads to a different node, so a ParameterizedType erases through its
     * wrapped type. A node with arguments that unwraps to itself is wrapped in an ErrorType. A
     * node without arguments throws.
     */
    public TypeNode getErasure() {
        if (hasArguments()) {
            TypeNode unwrapped = unwrap();
            if (unwrapped != this) {
                return unwrapped.getErasure();
            }
            return new ErrorType(this);
        }
        throw CoreUtils.createUnsupportedOperationException();
    }

    public abstract String getDisplayName();

    /**
     * isArray and isTypeVariable are both derived from this kind, so overriding it changes their
     * answers too.
     */
    public NumericKind getKind() {
        return NumericKind.CLASS;
    }

    public TypeNode getUpper() {
        throw CoreUtils.createUnsupportedOperationException();
    }

    /**
     * The base node is its own base; ParameterizedType returns the type it applies arguments to.
     */
    public TypeNode unwrap() {
        return this;
    }

    public boolean isArray() {
        return getKind() == NumericKind.ARRAY;
    }

    public boolean isAnonymous() {
        return false;
    }

    /** Whether this type is a capture standing for another; the model builds no capture types (captureOf rewrites arguments), so none is. */
    public boolean isCaptured() {
        return false;
    }

    /** The type a capture stands for; a type that is no capture stands for itself. */
    public TypeNode getCaptured() {
        return this;
    }

    public boolean isTypeVariable() {
        return getKind() == NumericKind.TYPE_VARIABLE;
    }

    /**
     * In the base, a node has arguments when it declares type variables; ParameterizedType
     * overrides this to always be true.
     */
    public boolean hasArguments() {
        return hasAnnotations();
    }

    public boolean hasOuter() {
        return (getOuter() == null || isTypeVariable()) ? false : true;
    }

    public boolean isNullable() {
        return false;
    }

    public boolean isDenotable() {
        return true;
    }

    public boolean isIntersection() {
        return false;
    }

    public boolean isWildcard() {
        return this instanceof WildcardType;
    }

    @Override
    public List<TypeVariable> getAnnotations() {
        return Collections.emptyList();
    }

    /**
     * Needs both type variables and isDeclared. With the base isDeclared this is false, while
     * NamedClassType overrides it to depend on hasAnnotations alone.
     */
    @Override
    public boolean isParameterized() {
        return hasAnnotations() && isDeclared();
    }

    /**
     * A null list is rejected. The list is copied into an array and passed to applyArgs, so any
     * subclass override of applyArgs also applies here.
     */
    public TypeNode applyArgList(List<? extends TypeNode> typeArguments) {
        CoreUtils.checkNotNull(typeArguments, decodeString(2, 15, 10769));
        return applyArgs(typeArguments.toArray(new TypeNode[typeArguments.size()]));
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof TypeNode) && TypeUtils.checkSameType(this, (TypeNode) obj, true);
    }

    @Override
    public boolean hasAnnotations() {
        return !getAnnotations().isEmpty();
    }

    /**
     * Searches this node's own type variables by name first, then the outer chain. Example: an
     * inner class looking up "T" declared only on its outer class gets the outer's variable; null
     * is returned once no outer node is left.
     */
    @Override
    public TypeVariable createVariable(String s) {
        for (final TypeVariable it : getAnnotations()) {
            if (Strings.equals(it.getName(), s)) {
                return it;
            }
        }
        final TypeNode enclosing = getOuter();
        if (enclosing != null) {
            return enclosing.createVariable(s);
        } else {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Two nodes with the same internal name hash alike, whatever their type arguments.
        return getDescriptor().hashCode();
    }

    /**
     * Appends the JVM generic signature.
     *
     * @param builder where to store data.
     * @return a builder instance.
     */
    @Override
    public StringBuilder appendSignature(StringBuilder builder) {
        // A node with arguments that is not a declared generic, such as a ParameterizedType, lets
        // its unwrapped type write the signature. Every other node writes its plain 'L...;'
        // descriptor.
        if (hasArguments() && !isParameterized()) {
            return unwrap().appendSignature(builder);
        }
        return appendDescriptor(builder);
    }

    /**
     * Parent class in lexical scope.
     *
     * @return parent type or null.
     */
    @Override
    public TypeNode getOuter() {
        return this.outer;
    }

    /**
     * With allowNull false, the display name is written and fullName stays null, so no package
     * prefix appears. With includeOuter set and both a display name and an outer node present, the
     * outer node is rendered first. Example: outer in package "a.b" named "Outer", inner display
     * name "Inner" gives "a.b.Outer.Inner".
     */
    @Override
    public StringBuilder appendName(StringBuilder builder, boolean allowNull, boolean includeOuter) {
        StringBuilder result = builder;
        String fullName;
        String name = getDisplayName();
        TypeNode outer = getOuter();
        // Here the node has no outer part to print, so only the package form decides the prefix.
        if (!includeOuter || name == null || outer == null) {
            if (allowNull) {
                name = getName();
            }
            if (allowNull) {
                fullName = getFullName();
            } else {
                fullName = null;
            }
            if (Strings.isNullOrEmpty(fullName)) {
                builder.append(name);
                return builder;
            } else if (!includeOuter) {
                int size = fullName.length();
                for (int i = 0; i < size; i++) {
                    char ch = fullName.charAt(i);
                    if (ch == '.') {
                        ch = '/';
                    }
                    builder.append(ch);
                }
                builder.append('/');
            } else {
                // Source form: the dotted full name and a '.' precede the name appended at the
                // end.
                builder.append(fullName);
                result.append('.');
            }
        } else {
            result = outer.appendName(builder, allowNull, true);
            result.append('.');
        }
        return result.append(name);
    }

    @Override
    public StringBuilder appendErasure(StringBuilder erasureType) {
        if (isTypeVariable()) {
            erasureType.append('T');
            erasureType.append(getName());
            erasureType.append(';');
            return erasureType;
        }
        return appendClassSignature(erasureType);
    }

    @Override
    public String getRawName() {
        StringBuilder builder = new StringBuilder();
        appendName(builder, true, true);
        return builder.toString();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isSameType(final Attribute attribute) {
        return (attribute instanceof TypeNode) && AbstractScopedResolver.equivalent(this, (TypeNode) attribute);
    }

    /**
     * The arguments are copied, so erasing them below never alters the caller's array. A declared
     * generic is wrapped in a new ParameterizedType. A Parameterized node re-applies the new
     * arguments to the type it wraps. Any other node throws UnsupportedOperationException with a
     * message built from its raw name.
     */
    public TypeNode applyArgs(final TypeNode... typeArguments) {
        CoreUtils.checkNonEmptyElementsNotNull(typeArguments, decodeString(15, 28, 6254));
        TypeNode[] newStyleArguments = Arrays.copyOf(typeArguments, typeArguments.length);
        // When this type recurs deeply inside its own arguments (see containsName), each argument
        // that has arguments is replaced by its erasure.
        if (TypeNode.isRawMatch(this, ArrayUtils.asList(newStyleArguments))) {
            for (int i = 0; i < newStyleArguments.length; i++) {
                TypeNode argType = newStyleArguments[i];
                if (argType.hasArguments()) {
                    argType = argType.getErasure();
                }
                newStyleArguments[i] = argType;
            }
        }
        if (isParameterized()) {
            final List<TypeNode> list = ArrayUtils.asList(newStyleArguments);
            return new ParameterizedType(this, list);
        }
        if (!(this instanceof Parameterized)) {
            final String message = String.format(decodeString(28, 69, 5779), new Object[]{getRawName()});
            throw new java.lang.UnsupportedOperationException(message);
        }
        final TypeNode owner = (TypeNode) ((Parameterized) this).getOuterType();
        final List<TypeNode> list = ArrayUtils.asList(newStyleArguments);
        return new ParameterizedType(owner, list);
    }

    /**
     * This lookup, findMethod and findAnnotationFor all resolve this node's declaration first;
     * without one they return null.
     */
    public Edge findClassType(final AbstractClassType classType) {
        final Annotation declaration = resolveAnnotation();
        if (declaration != null) {
            return AbstractScopedResolver.findMatchingFunction(declaration.members, classType);
        }
        return null;
    }

    public MethodSignature findMethod(final MethodType methodType) {
        final Annotation declaration = resolveAnnotation();
        if (declaration != null) {
            return AbstractScopedResolver.findMatchingMethod(declaration.methods, methodType);
        }
        return null;
    }

    public Annotation findAnnotationFor(final TypeNode nodeType) {
        final Annotation declaration = resolveAnnotation();
        if (declaration != null) {
            return AbstractScopedResolver.findTypeNamed(declaration.nested, nodeType);
        }
        return null;
    }

    /**
     * Asks the outer node for the nested declaration matching this node. In the base, that call
     * climbs outer by outer until some node, such as a NamedClassType, answers from its context. A
     * chain of base nodes ends in null.
     */
    public Annotation resolveAnnotation() {
        final TypeNode enclosing = this.getOuter();
        if (enclosing != null) {
            return enclosing.findAnnotationFor(this);
        }
        return null;
    }

    /**
     * A declared generic counts as unresolved. A Parameterized node counts when any of its
     * arguments does. Any node counts when one of its outer nodes does.
     */
    public boolean hasUnresolvedPart() {
        if (hasArguments()) {
            if (isParameterized()) {
                if (hasAnnotations()) {
                    return true;
                }
            } else if (this instanceof Parameterized) {
                final List<TypeNode> list = ((Parameterized) this).getArguments();
                for (int i = 0, length = list.size(); i < length; i++) {
                    final TypeNode next = list.get(i);
                    if (next.hasUnresolvedPart()) {
                        return true;
                    }
                }
            }
        }
        final TypeNode enclosing = this.getOuter();

        return enclosing != null && enclosing.hasUnresolvedPart();
    }

    /**
     * Double dispatch: each subclass calls its own method on the d_2 visitor, for example V for
     * NamedClassType and Z for ParameterizedType.
     */
    public abstract <R, P> R accept(final d_2 visitor, final P p);

    @Override
    public String toString() {
        return appendSpecial(new StringBuilder()).toString();
    }

    /**
     * Writes the dotted raw name, then the arguments in angle brackets, each rendered the same way
     * recursively and joined by a decoded separator. A declared generic that is not Parameterized
     * lists its own type variables. A node with no arguments gets no brackets at all.
     */
    public StringBuilder appendSpecial(StringBuilder builder) {
        StringBuilder stringBuilder = appendName(builder, true, true);
        List<? extends TypeNode> arguments;
        if (this instanceof Parameterized) {
            arguments = ((Parameterized) this).getArguments();
        } else if (isParameterized()) {
            arguments = getAnnotations();
        } else {
            arguments = Collections.emptyList();
        }
        int size = arguments.size();
        if (size > 0) {
            stringBuilder.append('<');
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    stringBuilder.append(decodeString(69, 71, 1912));
                }
                stringBuilder = arguments.get(i).appendSpecial(stringBuilder);
            }
            stringBuilder.append('>');
        }
        return stringBuilder;
    }

    /**
     * Builds a generic class signature. Example: a Parameterized java.util.List whose argument is
     * a plain java.lang.String NamedClassType gives "Ljava/util/List<Ljava/lang/String;>;". A
     * declared-generic argument is written through appendSignature; every other argument is
     * written through appendErasure.
     */
    public StringBuilder appendClassSignature(StringBuilder erasureType) {
        erasureType.append('L');
        StringBuilder stringBuilder = appendName(erasureType, true, false);
        if (this instanceof Parameterized) {
            List<TypeNode> arguments = ((Parameterized) this).getArguments();
            int size = arguments.size();
            if (size > 0) {
                stringBuilder.append('<');
                for (int i = 0; i < size; i++) {
                    TypeNode actual = arguments.get(i);
                    if (actual.isParameterized()) {
                        stringBuilder = actual.appendSignature(stringBuilder);
                    } else {
                        stringBuilder = actual.appendErasure(stringBuilder);
                    }
                }
                stringBuilder.append('>');
            }
        }
        return stringBuilder.append(';');
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[i + start] ^ key);
        }
        return new String(chars);
    }

    /**
     * Only Parameterized arguments whose descriptor equals name are searched, and only inside
     * those that match. A match returns true only once depth exceeds 3, so from depth 0 the name
     * must recur five levels deep, as in X<X<X<X<X<...>>>>>.
     */
    public static boolean containsName(String name, List<? extends TypeNode> list, int depth) {
        for (final TypeNode argument : list) {
            if (argument instanceof Parameterized && Strings.equals(argument.getDescriptor(), name)) {
                if (depth > 3) {
                    return true;
                } else if (containsName(name, ((Parameterized) argument).getArguments(), depth + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type variables and wildcards never count as a match; any other type is searched from depth 0
     * by its descriptor.
     */
    public static boolean isRawMatch(TypeNode type, List<? extends TypeNode> list) {
        if (type.isTypeVariable() || type instanceof WildcardType) {
            return false;
        }
        return containsName(type.getDescriptor(), list, 0);
    }

    /**
     * This is primitive descriptor, which would be used
     * in contrast to rich canonical class format
     * of generics.
     *
     * @param builder string builder to append to.
     * @return the builder instance.
     */
    public StringBuilder appendDescriptor(StringBuilder builder) {
        builder.append('L');
        return appendName(builder, true, false).append(';');
    }

    public StringBuilder appendRawName(StringBuilder builder) {
        return appendName(builder, true, true);
    }

    /**
     * Uses the display name alone, with no package or outer prefix. Arguments go in angle
     * brackets: a TypeVariable argument is written by its display name, and every other argument
     * is rendered by this method recursively.
     */
    public StringBuilder appendType(StringBuilder builder) {
        StringBuilder result = builder;
        builder.append(getDisplayName());
        if (hasArguments()) {
            List<? extends TypeNode> list;
            if (this instanceof Parameterized) {
                list = ((Parameterized) this).getArguments();
            } else {
                list = getAnnotations();
            }
            int size = list.size();
            if (size > 0) {
                builder.append('<');
                for (int i = 0; i < size; i++) {
                    if (i != 0) {
                        // The separator is decoded from its own slice and key, apart from the one
                        // appendSpecial uses.
                        result.append(decodeString(0, 2, 7146));
                    }
                    TypeNode argument = list.get(i);
                    if (argument instanceof TypeVariable) {
                        result.append(argument.getDisplayName());
                    } else {
                        result = argument.appendType(result);
                    }
                }
                result.append('>');
            }
        }
        return result;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * different ArrayType objects.
     */
    public TypeNode asArray() {
        if (this.cachedArray == null) {
            synchronized (this) {
                if (this.cachedArray == null) {
                    this.cachedArray = new ArrayType(this);
                }
            }
        }
        return this.cachedArray;
    }

    /**
     * True for any type variable. For a wildcard it is true only when its bound is not
     * CONTEXT_TYPE and its upper bound is equivalent to OBJECT_TYPE.
     */
    public boolean needsBoundCheck() {
        return isTypeVariable() || ((this instanceof WildcardType) && !StandardTypes.CONTEXT_TYPE.equals(getBound()) && AbstractScopedResolver.equivalent(StandardTypes.OBJECT_TYPE, getUpper()));
    }

    public boolean isWildcardNotObject() {
        return (this instanceof WildcardType) && !AbstractScopedResolver.equivalent(StandardTypes.OBJECT_TYPE, getUpper());
    }

    public boolean isPrimitive() {
        return getKind().isPrimitive();
    }

    /** A type read from a class file (a declaration), as against a reference to one. */
    public boolean isVoid() {
        return false;
    }

    public boolean isDeclared() {
        return false;
    }

    public boolean isError() {
        return false;
    }

    /**
     * Any node that is not an error type counts as resolved.
     */
    public boolean isResolved() {
        return !isError();
    }

    /** The element type of an array; null for any other type. */
    public TypeNode getComponentType() {
        return null;
    }

    /** The type this one is built on: the generic form of an applied type, else itself. */
    public TypeNode getBaseType() {
        return this;
    }

    public TypeNode getRawType() {
        return this;
    }

    public boolean isStar() {
        return false;
    }

    public boolean isOutVariance() {
        return false;
    }

    public boolean hasBound() {
        return false;
    }

    public boolean isUpperBounded() {
        return false;
    }

    /** The bound, or CONTEXT_TYPE when there is none. */
    public TypeNode getBoundOrAny() {
        return hasBound() ? getBound() : StandardTypes.CONTEXT_TYPE;
    }

    /** A type that prints as its bare name. */
    public boolean isSimple() {
        return !hasArguments();
    }

    /**
     * Resolves this reference to its declaration; a nested type through its outer type, a top-level
     * one through the resolver that made it (a jar's types), else the shared type cache.
     */
    public Annotation getClassData() {
        // A nested type never falls back to the cache, so a nested declaration its outer chain
        // cannot find yields null.
        if (getOuter() != null) {
            return resolveAnnotation();
        }
        Annotation own = resolveAnnotation();
        return own != null ? own : CachedTypeResolver.getInstance().asClassType(this);
    }

    /**
     * Display-name form with arguments, as appendType builds it.
     */
    public String getRenderedText() {
        return appendType(new StringBuilder()).toString();
    }

    /**
     * Produces the same text as toString.
     */
    public String getDescriptorText() {
        return appendSpecial(new StringBuilder()).toString();
    }

    /** The erased form: the raw name without arguments. */
    public StringBuilder appendDisplay(StringBuilder builder) {
        return appendName(builder, true, true);
    }

    public String getSourceName() {
        return getDisplayName();
    }

    public StringBuilder appendSourceName(StringBuilder builder) {
        return builder.append(getSourceName());
    }

    /**
     * In the base this is the full name, which for NamedClassType is the package or outer full
     * name given at construction.
     */
    public String getPackageName() {
        return getFullName();
    }

    public String getQualifiedName() {
        return appendQualifiedName(new StringBuilder()).toString();
    }

    /**
     * Produces the same dotted text as appendRawName and getRawName.
     */
    public StringBuilder appendQualifiedName(StringBuilder builder) {
        return appendName(builder, true, true);
    }
}
