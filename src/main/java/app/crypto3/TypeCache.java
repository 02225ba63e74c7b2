/*
 * Keeps pattern matchers for type and expression nodes in one map per kind, keyed by caller-chosen
 * strings; each factory method returns the stored matcher for a known key and builds and stores a
 * new one otherwise. A matcher does its work inside equals: it checks the candidate's class and
 * the constraints it was built with, records the candidate, and from then on answers by comparing
 * that record with the next candidate. Constraints are often other matchers from this cache, so a
 * single equals call can set several records in nested matchers. resetAll walks every map and runs
 * each entry's execute, which clears what the matchers recorded but keeps the entries themselves.
 */
package app.crypto3;

import androidx.appcompat.widget.y_2;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.Filter;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.access.TypeKey;
import app.ast2.SequenceNode2;
import app.config.Collation;
import app.config.LoadException;
import app.config.Maybe;
import app.coverage.Coverage;
import app.expr.Annotation;
import app.expr.ArgListExpr;
import app.expr.BinaryOp;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.ExternalType;
import app.expr.IndexedNode;
import app.expr.KeyedExpr;
import app.expr.NewObjectNode;
import app.expr.ResultNode;
import app.expr.ValueExpr;
import app.functional.Predicate2;
import app.binding.Key;
import app.binding.StaticFieldRef;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.output.Transform;
import app.transport.HandleProvider;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/*
 *  Matchers cached by key. Most of them bind to the first matching
 *  object they are compared with and afterwards only equal that
 *  object; resetAll() clears those bindings.
 */
public class TypeCache
{
    /**
     * One map per matcher kind; the maps are independent, so the key "x" in objectTypes and the
     * key "x" in moduleTypes name two unrelated matchers.
     */
    public Map<String, TypeDescriptor> objectTypes = new HashMap<>();

    public Map<String, ModuleType> moduleTypes = new HashMap<>();

    public Map<String, TypeCache.TypeReference> typeReferences = new HashMap<>();

    public Map<String, IntConstant> intConstants = new HashMap<>();

    public Map<String, FunctionType> methodTypes = new HashMap<>();

    public Map<String, TupleType> tupleTypes = new HashMap<>();

    public Map<String, MethodRef> methodRefs = new HashMap<>();

    public Map<String, LazyRef> lazyRefs = new HashMap<>();

    public Map<String, TypeCache.ListWrapper> listWrappers = new HashMap<>();

    public Map<String, PropertyRef> propertyRefs = new HashMap<>();

    public Map<String, CompositeRef> compositeRefs = new HashMap<>();

    public Map<String, ConstructorRef> constructorRefs = new HashMap<>();

    public Map<String, ListRef> listRefs = new HashMap<>();

    public Map<String, ValueRef> valueRefs = new HashMap<>();

    public Map<String, Placeholder> placeholders = new HashMap<>();

    public Map<String, TypeCache.SetRef> setRefs = new HashMap<>();

    /**
     * Get-or-create by key: a hit returns the stored descriptor, a miss stores a new unbound one;
     * being an inner class instance, it keeps a reference to this cache.
     */
    public TypeDescriptor objectType(String key)
    {
        TypeDescriptor existing = objectTypes.get(key);
        if (existing != null)
            return existing;

        TypeDescriptor ref = new TypeDescriptor(null);
        objectTypes.put(key, ref);

        return ref;
    }

    public ModuleType moduleType(String key)
    {
        ModuleType existing = moduleTypes.get(key);
        if (existing != null)
            return existing;

        ModuleType ref = new ModuleType();
        moduleTypes.put(key, ref);

        return ref;
    }

    public TypeCache.TypeReference typeReference(String key)
    {
        TypeCache.TypeReference existing = typeReferences.get(key);
        if (existing != null)
            return existing;

        TypeCache.TypeReference ref = new TypeCache.TypeReference();

        typeReferences.put(key, ref);

        return ref;
    }

    /**
     * Arguments only take effect on a miss: intConstant("n", 3, null) followed by intConstant("n",
     * 5, 7) returns the first matcher, which still requires an end of 3 and checks no start.
     */
    public IntConstant intConstant(String key, int value, Integer boxedValue)
    {
        IntConstant existing = intConstants.get(key);
        if (existing != null)
            return existing;

        IntConstant ref = new IntConstant(value, boxedValue);
        intConstants.put(key, ref);

        return ref;
    }

    /**
     * Passes an empty list rather than null, so the result only matches an ArgListExpr whose items
     * list is empty; FunctionType skips the items check only for a null list.
     */
    public FunctionType methodType(String key, String name, ClassType argType)
    {
        return methodTypeFull(key, name, false, argType, new ArrayList<>());
    }

    /**
     * Arrays.asList keeps the varargs order, so the extra types must match the candidate's items
     * position by position; the flag passed on is false.
     */
    public FunctionType methodTypeWith(String key, String name, ClassType argType, ClassType... argTypes)
    {
        return methodTypeFull(key, name, false, argType, Arrays.asList(argTypes));
    }

    /**
     * The flag must equal the candidate's hasNoArgs; methodType and methodTypeWith pass false, so
     * only this method can ask for true.
     */
    public FunctionType methodTypeFull(String key, String name, boolean flag, ClassType argType, List<ClassType> argTypes)
    {
        FunctionType existing = methodTypes.get(key);
        if (existing != null)
            return existing;

        FunctionType ref = new FunctionType(name, flag, argType, argTypes);
        methodTypes.put(key, ref);

        return ref;
    }

    /**
     * As with methodType, the empty list means a matched call must have no args at all.
     */
    public MethodRef methodRef(String key, Type ownerType, Type returnType, String name)
    {
        return methodRefFull(key, ownerType, returnType, name, new ArrayList<>());
    }

    public MethodRef methodRefWith(String key, Type ownerType, Type returnType, String name, ClassType... argTypes)
    {
        return methodRefFull(key, ownerType, returnType, name, Arrays.asList(argTypes));
    }

    /**
     * ownerType, returnType and name may each be null to skip that check in MethodRef.equals; a
     * null argTypes list skips the argument check.
     */
    public MethodRef methodRefFull(String key, Type ownerType, Type returnType, String name, List<ClassType> argTypes)
    {
        MethodRef existing = methodRefs.get(key);
        if (existing != null)
            return existing;

        MethodRef ref = new MethodRef(name, ownerType, returnType, argTypes);
        methodRefs.put(key, ref);

        return ref;
    }

    /**
     * The PropertyRef constructor takes reference first and type second, the reverse of this
     * method's parameters.
     */
    public PropertyRef propertyRef(String key, Type type, TypeRef reference, boolean checkOwner)
    {
        PropertyRef existing = propertyRefs.get(key);
        if (existing != null)
            return existing;

        PropertyRef ref = new PropertyRef(reference, type, checkOwner);
        propertyRefs.put(key, ref);

        return ref;
    }

    public LazyRef lazyRef(String key)
    {
        LazyRef existing = lazyRefs.get(key);
        if (existing != null)
            return existing;

        LazyRef ref = new LazyRef();
        lazyRefs.put(key, ref);

        return ref;
    }

    /**
     * A null argTypes makes the matcher accept an ExternalType with any items.
     */
    public TupleType tupleType(String key, List<ClassType> argTypes)
    {
        TupleType existing = tupleTypes.get(key);
        if (existing != null) return existing;

        TupleType ref = new TupleType(argTypes);
        tupleTypes.put(key, ref);

        return ref;
    }

    public TypeCache.SetRef setRef(String key)
    {
        TypeCache.SetRef existing = setRefs.get(key);
        if (existing != null)
            return existing;

        TypeCache.SetRef ref = new TypeCache.SetRef();
        setRefs.put(key, ref);

        return ref;
    }

    /**
     * On a miss the three Maybe values are each wrapped by the CompositeRef constructor; on a hit
     * they are not used.
     */
    public final TypeCache.CompositeRef compositeRef(String key, Maybe<MemberType> firstMatcher, Maybe<ClassType> secondMatcher, Maybe<BinaryOp> thirdMatcher)
    {
        TypeCache.CompositeRef existing = compositeRefs.get(key);
        if (existing != null)
            return existing;

        TypeCache.CompositeRef ref = new TypeCache.CompositeRef(firstMatcher, secondMatcher, thirdMatcher);
        compositeRefs.put(key, ref);

        return ref;
    }

    /**
     * constructorRef and constructorRefOf share constructorRefs, so after constructorRef("k"), a
     * call to constructorRefOf("k", T) returns the owner-less matcher and T has no effect.
     */
    public ConstructorRef constructorRef(String key)
    {
        ConstructorRef existing = constructorRefs.get(key);
        if (existing != null)
            return existing;

        ConstructorRef ref = new ConstructorRef(null, null);
        constructorRefs.put(key, ref);

        return ref;
    }

    /**
     * On a miss the new matcher requires the candidate's info type to equal type.
     */
    public ConstructorRef constructorRefOf(String key, Type type)
    {
        ConstructorRef existing = constructorRefs.get(key);
        if (existing != null)
            return existing;

        ConstructorRef ref = new ConstructorRef(type, null);
        constructorRefs.put(key, ref);

        return ref;
    }

    /**
     * field becomes the argType that ValueRef.equals compares against the candidate's operand with
     * no null guard, so it must be non-null.
     */
    public ValueRef valueRef(String key, ClassType field)
    {
        ValueRef existing = valueRefs.get(key);

        if (existing != null) return existing;

        ValueRef ref = new ValueRef(null, field);
        valueRefs.put(key, ref);

        return ref;
    }

    /**
     * A Placeholder has no constraints: apart from the identity check, it binds the first
     * Expression it is compared with.
     */
    public Placeholder placeholder(String key)
    {
        Placeholder existing = placeholders.get(key);

        if (existing != null) return existing;

        Placeholder ref = new Placeholder();
        placeholders.put(key, ref);

        return ref;
    }

    /**
     * Generic over the action's type only so that each map's values collection is accepted;
     * execute runs on every element in the collection's iteration order, which HashMap does not
     * fix.
     */
    public final <T> void resetEach(Collection<? extends Action<T>> actions)
    {
        for (Action<T> ref : actions)
            ref.execute();
    }

    /**
     * No map entry is removed, so every key keeps returning the same matcher, now without its
     * recorded candidate; matchers not stored in a map, such as a SetWrapper, are not reached.
     */
    public void resetAll()
    {
        resetEach(objectTypes.values());
        resetEach(moduleTypes.values());
        resetEach(typeReferences.values());
        resetEach(intConstants.values());

        resetEach(methodTypes.values());
        resetEach(lazyRefs.values());
        resetEach(listWrappers.values());
        resetEach(methodRefs.values());
        resetEach(propertyRefs.values());

        resetEach(tupleTypes.values());
        resetEach(constructorRefs.values());
        resetEach(listRefs.values());

        resetEach(valueRefs.values());
        resetEach(placeholders.values());
        resetEach(setRefs.values());

        resetEach(compositeRefs.values());
    }

    /**
     * Member-type matcher that records the first MemberType it is compared with and then delegates
     * to it; its structural operations either throw UnsupportedOperationException or give fixed
     * answers, so it serves for comparison and writing only.
     */
    public class TypeDescriptor extends BaseTypeImpl implements MemberType, Action<MemberType>
    {

        /**
         * Transient, so the recorded candidate is left out of serialized state; execute sets it
         * back to null.
         */
        public transient MemberType cached;

        public final Predicate2<MemberType> filter = null;

        private TypeDescriptor(Predicate2<MemberType> filter)
        {
        }

        @Override
        public MemberType copy(CopyContext copyContext)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object copyAllTo(CopyContext copyContext)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj)
        {
            // The type test comes before the binding check, so a non-MemberType is rejected
            // without consulting the bound value.
            if (!(obj instanceof MemberType))
                return false;

            if (cached != null)
                return cached.equals(obj);

            if ((filter != null) && !filter.test((MemberType) obj))
                return false;

            // Binding happens inside equals, so comparing an unbound descriptor changes what it
            // will accept on the next comparison.
            cached = (MemberType) obj;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

        @Override
        public CodeWriter writeTo(CodeWriter codeWriter, boolean b)
        {
            // Produces the same text as BaseTypeImpl.apply; the boolean argument is not consulted.
            return apply(codeWriter);
        }

        @Override
        public boolean isPrimitive()
        {return false;
        }

        @Override
        public boolean isInterface()
        {return false;
        }

        @Override
        public boolean isFinal()
        {return false;
        }

        @Override
        public boolean isSubtypeOf(MemberType memberType, ClassType classType)
        {return false;
        }

        /**
         * Returns true for every filter, so the descriptor passes any feature test.
         */
        @Override
        public boolean isInstanceOf(FeatureFilter featureFilter)
        {
            return true;
        }

        /**
         * Returns itself, so applying type arguments leaves the matcher and its recorded candidate
         * in place.
         */
        @Override
        public MemberType withTypeArgs(AccessVisitor accessVisitor, ConstraintMap constraintMap, TypeMembers typeMembers, AccessMode accessMode)
        {
            return this;
        }

        @Override
        public Order getStyle()
        {
            // A place is written as a plain name.
            return Order.ATOM;
        }

        @Override
        public CodeWriter wrapWith(CodeWriter codeWriter, Order order, Collation collation)
        {
            // Returns the writer untouched, adding nothing around the descriptor's text.
            return codeWriter;
        }

        @Override
        public void resetState()
        {}

        @Override
        public void clearCache()
        {}

        @Override
        public MemberType substituteWith(Environment2 env2, ConstraintMap constraintMap, TypeMembers typeMembers)
        {
            throw new UnsupportedOperationException();
        }


        @Override
        public void accept(ClassType classType, TypeMembers typeMembers, Collector2 collector)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void collectDependencies(RefCollector refCollector)
        {

        }

        @Override
        public HandleProvider getSourceFile()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public TypeRef getMetadata()
        {
            // Reports TypeRef.ANY whether or not the descriptor is bound.
            return TypeRef.ANY;
        }

        @Override
        public void onResult(androidx.activity.result.d_2 target)
        {}
    }

    /**
     * Key matcher that binds the first Key it is compared with; it has no identity or null
     * shortcut, but null already fails the instanceof test.
     */
    public class ModuleType extends Key implements Action<Key>
    {

        public transient Key cached;

        public ModuleType()
        {
            // The superclass needs a TypeRef; every ModuleType passes one built from
            // ColumnRef.TYPE and 1.
            super(new TypeRef(ColumnRef.TYPE, 1));
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Key))
                return false;

            if (cached != null)
                return cached.equals(obj);

            cached = (Key) obj;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Gives matchers a text form through apply; the constructor is private, so only classes nested
     * in TypeCache can extend it.
     */
    public static class BaseTypeImpl implements Transform
    {
        /**
         * decode turns each entry into a character by XOR with the key it is given.
         */
        private static short[] encoded = {8905, 8915, 8905};

        private BaseTypeImpl()
        {
        }

        // Decodes a slice of the encoded character table
        private static String decode(int start, int end, int key)
        {
            // The result has end - start characters, so decode(0, 3, 8937) yields three.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++)
                chars[index] = (char) (encoded[start + index] ^ key);
            return new String(chars);
        }

        @Override
        public CodeWriter apply(CodeWriter codeWriter)
        {
            // Builds the class, then three characters from the table, then toString(), and writes
            // the result in one call.
            return codeWriter.write(androidx.activity.result.a_2.a("").append(getClass()).append(decode(0, 3, 8937))
                    .append(toString()).toString());
        }
    }

    /**
     * Abstract base for matchers that must pass as a ClassType: each structural query here throws
     * UnsupportedOperationException or LoadException, returns a fixed answer, or does nothing,
     * leaving equals and execute to the subclasses.
     */
    public static abstract class BaseType extends BaseTypeImpl implements ClassType
    {
        /**
         * Holds two messages: entries 0 to 36 are read by getCoverage and entries 37 to 73 by
         * getOwnCoverage, each with a different key.
         */
        private static short[] encoded = {2561, 2618, 2621, 2599, 2622, 2614, 2674, 2620, 2621, 2598, 2674, 2608, 2615, 2674,
                2613, 2615, 2598, 2598, 2619, 2620, 2613, 2674, 2622, 2621, 2609, 2674, 2621, 2612, 2674, 2597, 2619,
                2622, 2614, 2609, 2611, 2592, 2614, 686, 661, 658, 648, 657, 665, 733, 659, 658, 649, 733, 671, 664,
                733, 666, 664, 649, 649, 660, 659, 666, 733, 657, 658, 670, 733, 658, 667, 733, 650, 660, 657, 665, 670,
                668, 655, 665};

        private BaseType()
        {
            super();
        }

        // Decodes a slice of the encoded character table
        private static String decode(int start, int end, int key)
        {
            // Same routine as BaseTypeImpl.decode, but it reads this class's own table, since each
            // encoded field is private to its class.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++)
                chars[index] = (char) (encoded[start + index] ^ key);
            return new String(chars);
        }

        @Override
        public boolean matches(Object obj, EqualityChecker equalityChecker)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ClassType copy(CopyContext copyContext)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setEnclosing(RefCollector refCollector)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object accept(CopyContext copyContext)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Order getStyle()
        {
            return Order.DEFAULT;
        }

        @Override
        public boolean isAbstract()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map)
        {
            // Returns null for any map, so callers get no instance instead of an exception.
            return null;
        }

        @Override
        public <T> T resolve(TypeKey<T> typeKey)
        {
            // A null key still fails fast with NullPointerException; any other key resolves to
            // null.
            Objects.requireNonNull(typeKey);
            return null;
        }

        @Override
        public boolean isSubclassOf(FeatureFilter filter)
        {
            // Accepts every filter, matching TypeDescriptor.isInstanceOf.
            return true;
        }

        @Override
        public ClassType substitute(Environment2 env2, ConstraintMap constraintMap, TypeMembers typeMembers)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isRaw()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ClassType withArguments(AccessVisitor accessVisitor, ConstraintMap constraintMap, TypeMembers typeMembers, AccessMode accessMode)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public TypeRef getDeclaredKind()
        {
            return TypeRef.ANY;
        }

        @Override
        public ClassType intersect(ClassType classType, ClassType classType1)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onResult(androidx.activity.result.d_2 target)
        {}

        @Override
        public Coverage getCoverage()
        {
            // Coverage is refused with a LoadException rather than UnsupportedOperationException,
            // carrying the 37-character message decoded from the start of the table.
            throw new LoadException(decode(0, 37, 2642));
        }

        @Override
        public boolean isNullable()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void attach(app.coverage.Coverable coverable)
        {
            // Like the other structural operations, a wildcard takes no coverage.
            throw new UnsupportedOperationException();
        }

        @Override
        public Coverage getOwnCoverage()
        {
            // Same refusal as getCoverage, but with the second message, decoded from entries 37 to
            // 73 under another key.
            throw new LoadException(decode(37, 74, 765));
        }

        @Override
        public CodeWriter wrapWith(CodeWriter codeWriter, Order order, Collation collation)
        {
            // Unlike TypeDescriptor, which leaves the writer as it is, a BaseType writes its full
            // text whatever order or collation is requested.
            return apply(codeWriter);
        }

    }

    /**
     * Binds the first Expression it is compared with; every Expression-specific operation throws
     * UnsupportedOperationException, so a Placeholder is only for comparison.
     */
    public class Placeholder extends TypeCache.BaseType implements Expression, Action<Expression>
    {

        public Expression cached;

        @Override
        public boolean equals(Object obj)
        {
            // Comparing with itself returns true before the binding step, so a placeholder never
            // records itself.
            if (obj == this)
                return true;
            if (obj == null)
                return false;

            if (!(obj instanceof Expression))
                return false;

            if (cached != null)
                return cached.equals(obj);

            cached = (Expression) obj;
            return true;
        }

        @Override
        public Expression toListWrap()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Expression toCanonical()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void execute()
        {
            cached = null;
        }

        @Override
        public Set<MemberType> getReferencedMembers()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Expression simplify()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Expression normalize()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getWidth(Order qualifier)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Expression withListWrap(boolean b)
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Matches a ValueExpr whose operand equals argType, then records that expression.
     */
    public class ValueRef extends TypeCache.BaseType implements Action<ValueExpr>
    {

        public ClassType argType;

        public final Type owner = null;

        public ValueExpr cached;

        public ValueRef(Type owner, ClassType argType)
        {
            this.argType = argType;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (!(obj instanceof ValueExpr))
                return false;

            if (cached != null)
                return cached.equals(obj);

            ValueExpr expr = (ValueExpr) obj;

            if ((owner != null) && !owner.equals(expr.info.getType()))
                return false;

            // When argType is itself a matcher from this cache, this call can set that matcher's
            // recorded candidate as a side effect.
            if (!argType.equals(expr.operand))
                return false;

            cached = expr;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Matches an Annotation by its type and its children list; a null owner or a null argTypes
     * list skips that part.
     */
    public class ListRef extends TypeCache.BaseType implements Action<Annotation>
    {

        public final Type owner;

        public final List<ClassType> argTypes;

        public Annotation cached;

        public ListRef(Type owner, List<ClassType> argTypes)
        {
            this.owner = owner;
            this.argTypes = argTypes;
        }


        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (!(obj instanceof Annotation))
                return false;

            if (cached != null)
                return cached.equals(obj);

            Annotation convertable = (Annotation) obj;

            if ((owner != null) && !owner.equals(convertable.getType()))
                return false;

            // List.equals calls each element of argTypes against the child at the same position,
            // so matcher elements bind in order and the comparison stops at the first mismatch.
            if ((argTypes != null) && !argTypes.equals(convertable.children))
                return false;

            cached = convertable;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Matches a ResultNode, checking its info type against owner when owner is non-null, then
     * records it.
     */
    public class ConstructorRef extends TypeCache.BaseType implements Action<ResultNode>
    {

        public final Type owner;

        public final List<ClassType> argTypes;

        public ResultNode cached;

        public ConstructorRef(Type owner, List<ClassType> argTypes)
        {
            this.owner = owner;
            this.argTypes = null;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (!(obj instanceof ResultNode))
                return false;

            if (cached != null)
                return cached.equals(obj);

            ResultNode constructor = (ResultNode) obj;
            if ((owner != null) && !owner.equals(constructor.info.getType()))
                return false;

            if ((argTypes != null) && argTypes.equals(constructor.children))
                return false;

            cached = constructor;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Binds the first ClassType it is compared with; after that, equality is the recorded type's
     * equals.
     */
    public class TypeReference extends TypeCache.BaseType implements Action<ClassType>
    {
        public transient ClassType cached;

        public TypeReference()
        {
            super();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ClassType))
                return false;

            // An unbound reference accepts any ClassType, including other matchers here, because
            // BaseType implements ClassType.
            if (cached == null)
            {
                cached = (ClassType) obj;
                return true;
            }

            return cached.equals(obj);
        }

        @Override
        public void execute()
        {
            cached = null;
        }
    }

    public class ListWrapper extends AbstractList implements Action<List>
    {

        public List cached;

        public ListWrapper()
        {

        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            // The binding is checked before the type test, so once bound even a non-List is passed
            // to the bound list's equals.
            if (cached != null)
                return cached.equals(obj);

            if (!(obj instanceof List))
                return false;

            cached = (List) obj;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

        @Override
        public Object get(int index)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * StaticFieldRef matcher that records a field whose typeRef type matches and, with checkOwner,
     * whose type field matches too.
     */
    public class PropertyRef extends StaticFieldRef implements Action<StaticFieldRef>
    {

        public StaticFieldRef cached;

        public PropertyRef(TypeRef reference, Type key, boolean checkOwner)
        {
            // The third superclass argument is null for every PropertyRef.
            super(reference, key, null);

            this.checkOwner = checkOwner;
        }

        /**
         * When false, the candidate's type field is not compared, so only the typeRef types have
         * to agree.
         */
        public final boolean checkOwner;

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (cached != null)
                return cached.equals(obj);

            // As in ListWrapper, a bound matcher skips this type test and lets the recorded field
            // decide.
            if (!(obj instanceof StaticFieldRef))
                return false;

            StaticFieldRef field = (StaticFieldRef) obj;
            // Compares the typeRef types first; the owner comparison below runs only when this one
            // succeeds.
            if (!typeRef.getType().equals(field.typeRef.getType()))
                return false;

            Type key = this.type;
            Type keyResult = field.type;

            if (checkOwner && !key.equals(keyResult))
                return false;

            cached = field;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Matches a KeyedExpr part by part through three wrappers built from the Maybe arguments; it
     * keeps no cached field of its own.
     */
    public class CompositeRef extends TypeCache.BaseType implements Action<KeyedExpr>
    {

        public final y_2 firstMatcher;

        public final y_2 secondMatcher;

        public final y_2 thirdMatcher;

        /**
         * A reset calls m0 on all three wrappers, rather than clearing a single field as the other
         * matchers do.
         */
        @Override
        public void execute()
        {
            firstMatcher.m0();
            secondMatcher.m0();
            thirdMatcher.m0();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (!(obj instanceof KeyedExpr))
                return false;

            KeyedExpr ref = (KeyedExpr) obj;
            // Checks run in the order operand, value, kind, and stop at the first wrapper whose W
            // returns false, so later wrappers are not consulted.
            if (!firstMatcher.W(ref.operand))
                return false;

            if (!secondMatcher.W(ref.value))
                return false;

            if (!thirdMatcher.W(ref.kind))
                return false;


            return true;
        }

        public CompositeRef(Maybe<MemberType> firstMatcher, Maybe<ClassType> secondMatcher, Maybe<BinaryOp> thirdMatcher)
        {
            // Each part gets its own wrapper, built once and held in a final field for the
            // matcher's lifetime.
            this.firstMatcher = new y_2(firstMatcher);
            this.secondMatcher = new y_2(secondMatcher);
            this.thirdMatcher = new y_2(thirdMatcher);
        }

    }

    public class LazyRef extends PrioritizedItem implements Action<PrioritizedItem>
    {
        public LazyRef()
        {
            super(0, null);
        }

        public PrioritizedItem cached;

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (cached != null)
                return cached.equals(obj);

            if (!(obj instanceof PrioritizedItem))
                return false;

            cached = (PrioritizedItem) obj;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }
    }

    public class SetRef extends SequenceNode2 implements Action<SequenceNode2>
    {

        public SequenceNode2 cached;

        public SetRef()
        {
            super(null, false);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;

            if (obj == null)
                return false;

            if (!(obj instanceof SequenceNode2))
                return false;

            // Once bound, it accepts only that very instance: the test is ==, not the bound node's
            // equals.
            if (cached != null)
                return cached == obj;

            cached = (SequenceNode2) obj;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }
    }

    /*
     *  Equals any class type contained in the given set.
     */
    public static class SetWrapper extends TypeCache.BaseType implements Action<ClassType>
    {

        /**
         * Membership is decided by the set's contains, and no candidate is recorded, so results do
         * not depend on earlier comparisons.
         */
        public Set<ClassType> types;

        public SetWrapper(Set<ClassType> args)
        {
            this.types = args;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ClassType))
                return false;

            return types.contains(obj);
        }

        @Override
        public void execute()
        {
            // A SetWrapper is never stored in one of the cache's maps, so resetAll does not call
            // this; it has nothing recorded to clear.
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Matches an IndexedNode by its end against value and, when boxedValue is non-null, by its
     * start against boxedValue.
     */
    public class IntConstant extends TypeCache.BaseType implements Action<IndexedNode>
    {
        public final int value;

        public final Integer boxedValue;

        public IntConstant(int value, Integer boxedValue)
        {
            this.value = value;
            this.boxedValue = boxedValue;
        }

        /**
         * Like the other instance fields, it starts as null, so a new IntConstant is unbound even
         * though the field is declared after the constructor.
         */
        public transient IndexedNode cached;

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof IndexedNode))
                return false;

            if (cached != null)
                return cached.equals(obj);

            IndexedNode constant = (IndexedNode) obj;
            // For example, intConstant("k", 4, null) accepts a node ending at 4 whatever its
            // start, and from then on only nodes equal to that one.
            if (value != constant.getEnd()) return false;

            if ((boxedValue != null) && (boxedValue != constant.getStart()))
                return false;

            cached = constant;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }
    }

    /**
     * Matches an ExternalType whose items line up one to one with argTypes, then records it.
     */
    public class TupleType extends TypeCache.BaseType implements Action<ExternalType>
    {
        public final List<ClassType> argTypes;

        public TupleType(List<ClassType> argTypes)
        {
            this.argTypes = argTypes;
        }

        public transient ExternalType cached;

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ExternalType))
                return false;

            if (cached != null)
                return cached.equals(obj);

            ExternalType function = (ExternalType) obj;

            if (argTypes != null)
            {
                // The sizes are compared first, so a size mismatch binds none of the element
                // matchers; an element mismatch partway through leaves the earlier element
                // matchers bound until resetAll.
                if (function.items.size() != argTypes.size())
                    return false;

                for (int i = 0; i < argTypes.size(); i++)
                {
                    if (!argTypes.get(i).equals(function.items.get(i)))
                        return false;
                }
            }

            cached = function;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }
    }

    /**
     * Matches a NewObjectNode by method name, result type, owner and arguments, skipping each
     * check whose constraint is null.
     */
    public class MethodRef extends TypeCache.BaseType implements Action<NewObjectNode>
    {
        public final String name;

        public final Type ownerType, returnType;

        public final List<ClassType> argTypes;

        public MethodRef(String name, Type ownerType, Type returnType, List<ClassType> argTypes)
        {
            this.name = name;
            this.ownerType = ownerType;
            this.argTypes = argTypes;
            this.returnType = returnType;
        }

        public transient NewObjectNode cached;

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof NewObjectNode))
                return false;

            if (cached != null)
                return cached.equals(obj);

            NewObjectNode call = (NewObjectNode) obj;
            // The order is name, return type, owner, arguments, so a name mismatch rejects the
            // call before any nested matcher in returnType or ownerType is compared.
            if ((name != null) && !name.equals(call.meta.methodName))
                return false;

            if ((returnType != null) && !returnType.equals(call.info.getType()))
                return false;

            if ((ownerType != null) && !ownerType.equals(call.getOwner()))
                return false;

            if (argTypes != null)
            {
                // For example, argTypes [A, B] against a call with three args fails here, before A
                // or B is compared.
                if (argTypes.size() != call.args.size())
                    return false;

                for (int i = 0; i < argTypes.size(); i++)
                {
                    if (!argTypes.get(i).equals(call.args.get(i)))
                        return false;
                }
            }

            cached = call;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

    /**
     * Matches an ArgListExpr by its hasNoArgs flag, method name, head and items, then records it.
     */
    public class FunctionType extends TypeCache.BaseType implements Action<ArgListExpr>
    {
        public final String name;

        public final boolean flag;

        public final ClassType argType;

        public final List<ClassType> argTypes;

        public FunctionType(String name, boolean flag, ClassType argType, List<ClassType> argTypes)
        {
            this.name = name;
            this.flag = flag;
            this.argType = argType;
            this.argTypes = argTypes;
        }

        public transient ArgListExpr cached;

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ArgListExpr))
                return false;

            if (cached != null)
                return cached.equals(obj);

            ArgListExpr function = (ArgListExpr) obj;
            // The flag is compared before anything else, so the booleans must agree even when all
            // types would match.
            if (flag != function.hasNoArgs)
                return false;

            if ((name != null) && !name.equals(function.meta.methodName))
                return false;

            // argType is compared without a null guard, so a FunctionType must be built with a
            // non-null argType.
            if (!argType.equals(function.head))
                return false;

            if (argTypes != null)
            {
                // As in TupleType, the sizes are compared first; the empty list from methodType
                // therefore accepts only an ArgListExpr with no items.
                if (function.items.size() != argTypes.size())
                    return false;

                for (int i = 0; i < argTypes.size(); i++)
                {
                    if (!argTypes.get(i).equals(function.items.get(i)))
                        return false;
                }
            }

            cached = function;
            return true;
        }

        @Override
        public void execute()
        {
            cached = null;
        }

    }

}
