/*
 * Rewrites types and member names from secondary class types to their primary counterparts while
 * code is written out. The constructor indexes each ReferenceCache by its secondary type, and
 * resolve, map and filter use that index to swap a type, a slash-separated class path or a list of
 * types. transform wraps a CodeWriter in a SubstitutingVisitor, which substitutes types before
 * writing and renames fields and methods through the caches. When no name is found, it binds a
 * warning text. Its scope is a CombinedNamespace that mixes a NameAssigner over substituted types
 * with the delegate's own scope.
 */
package app.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.binding2.Binding;
import app.functional.Function2;
import app.output.CodeWriter;
import app.output.DelegatingWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import renaming.Context2;
import renaming.NameAssigner;
import analysis.Pair;
import app.resolve.OptionSet;
import app.typemodel.ClassType;
import app.typemodel.Constraint;
import app.typemodel.Expression;
import app.typemodel.Repetition;
import app.typemodel.Type;

public class Substitutor implements Resolver {
    /**
     * Keyed by each cache's secondary type; if two caches share a secondary, the one later in the
     * constructor's list wins.
     */
    public final Map<Type, ReferenceCache> cacheByOwner;
    /**
     * Exposes resolve as a Function2.
     */
    public final Function2<Type, Type> lookup;
    public OptionSet context;
    /**
     * Bindings per type, returned as they are by getChildren.
     */
    public Map<Type, List<Binding>> annotations;


    public Substitutor(OptionSet theResolver, List<ReferenceCache> resolvers,
                       Map<Type, List<Binding>> annotations) {
        cacheByOwner = new HashMap<Type, ReferenceCache>();
        lookup = new Function2<Type, Type>() {
            @Override
            public Type apply(Type t) {
                return Substitutor.this.resolve(t);
            }
        };
        context = theResolver;
        this.annotations = annotations;
        for (ReferenceCache cache : resolvers) {
            cacheByOwner.put(cache.secondary, cache);
        }
    }

    @Override
    public Type resolve(Type type) {
        if (type == null) {
            return null;
        }
        else {
            int j = type.getDimensions();
            // The lookup uses the unannotated form of the type; a type with no cache comes back as
            // the same object.
            ReferenceCache cache = cacheByOwner.get(type.getUnannotated());
            if (cache == null) {
                return type;
            } else {
                Type target = cache.primary;
                // A positive dimension count wraps the primary again, so a type reporting 2
                // dimensions becomes Repetition(2, primary); zero gives the primary itself.
                return ((j <= 0) ? target : new Repetition(j, target));
            }
        }
    }

    @Override
    public String map(String path) {
        // A class path is mapped like its type: a cache whose secondary has this name gives the
        // primary's name.
        String dotted = path.replace('/', '.');
        // Scans every cache in turn. For example, "a/b/Foo" is compared as "a.b.Foo", and a match
        // on a secondary returns the primary's name with dots turned back into slashes. Unmatched
        // paths come back unchanged.
        for (ReferenceCache cache : cacheByOwner.values()) {
            if (cache.secondary.getQualifiedName().equals(dotted)) {
                return cache.primary.getQualifiedName().replace('.', '/');
            }
        }
        return path;
    }

    @Override
    public List<Type> filter(List<Type> types) {
        // Builds a new list in the same order; null elements stay null and the input list is left
        // as it was.
        List<Type> filtered = new ArrayList<Type>();
        for(Iterator<Type> it = types.iterator(); it.hasNext(); ) {
            Type t = it.next();
            filtered.add(resolve(t));
        }

        return filtered;
    }

    @Override
    public CodeWriter transform(CodeWriter writer) {
        // Each call makes a new visitor whose scope starts unset.
        return new SubstitutingVisitor(writer);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public List<Binding> getChildren(Type type) {
        // A plain map lookup, so a type with no bindings gives null.
        return annotations.get(type);
    }

    /**
     * CodeWriter that forwards to a delegate after substituting types and renaming members. Values
     * and nodes are appended back through this visitor, so nested writes pass through the same
     * substitution.
     */
    public class SubstitutingVisitor extends DelegatingWriter {
        /**
         * Warning text table: entries 0 to 25 and 25 to 26 frame the field warning, and entries 26
         * to 54 give the method warning pieces.
         */
        private static short[] encodedChars = {4285, 4241, 4235, 4242, 4250, 4318, 4240, 4241, 4234, 4318, 4236, 4251, 4237, 4241, 4242, 4232, 4251, 4318, 4248, 4247, 4251, 4242, 4250, 4318, 4313, 9734, 6364, 6384, 6378, 6387, 6395, 6335, 6385, 6384, 6379, 6335, 6381, 6394, 6380, 6384, 6387, 6377, 6394, 6335, 6386, 6394, 6379, 6391, 6384, 6395, 6335, 6328, 4676, 9748};
        /**
         * Built lazily by getScope unless given through withScope; once set, it is reused for
         * every later call.
         */
        public Context2 cachedScope;


        public SubstitutingVisitor(CodeWriter writer) {
            super(writer);
            cachedScope = null;
        }

        public SubstitutingVisitor(CodeWriter writer, Context2 scope) {
            super(writer);
            cachedScope = scope;
        }

        @Override
        public CodeWriter writeValue(Type type, FlowUtil flowUtil) {
            // The type is substituted first and then appended to this visitor, not the delegate,
            // so any fields or types it writes are handled here as well.
            Type substituted = type.transform(Substitutor.this);

            substituted.appendTo(this, getScope(), flowUtil);
            return this;
        }

        @Override
        public Context2 getScope() {
            // The combined scope is built once, on the first call, from the delegate's scope at
            // that moment.
            if (cachedScope == null) {
                Context2 delegateScope = ((CodeWriter) delegate).getScope();

                OptionSet resolver = Substitutor.this.context;
                ClassType root = (ClassType) Substitutor.this.resolve(delegateScope.getRoot());

                Collection<ClassType> nodes = delegateScope.getNodes();
                List<ClassType> substituted = new ArrayList();
                for(Iterator i = nodes.iterator(); i.hasNext(); ) {
                    ClassType classType = (ClassType) i.next();
                    ClassType resolved = (ClassType) Substitutor.this.resolve(classType);
                    substituted.add(resolved);
                }
                // The LinkedHashSet keeps node order and merges secondaries that map to the same
                // primary, so the NameAssigner sees each type once.
                Set<ClassType> classTypeSet = new LinkedHashSet<ClassType>(substituted);
                Set<Pair> pair = new HashSet<Pair>();
                NameAssigner assigner = new NameAssigner(resolver, root, classTypeSet, pair);

                // The NameAssigner answers naming questions and the delegate's scope answers
                // membership, as split in CombinedNamespace.
                cachedScope = Substitutor.this.new CombinedNamespace(assigner, delegateScope);
            }

            return cachedScope;
        }

        @Override
        public CodeWriter writeField(String s, Type javaType, boolean isVariable, boolean useHeapPrefix, boolean isReference) {
            String name = s;
            Type owner = javaType.getRawType();
            ReferenceCache cache = Substitutor.this.cacheByOwner.get(owner);
            // Variables, and owners whose raw type has no cache, go to the delegate untouched.
            if (cache == null || isVariable) {
                ((CodeWriter)delegate).writeField(name, javaType, isVariable, useHeapPrefix, isReference);
            } else {
                CodeWriter writer = (CodeWriter) delegate;
                Substitutor substitutor = Substitutor.this;
                String replacement;
                // The owner's cache is tried first; the inherited caches are consulted only when
                // it finds nothing and useHeapPrefix is set.
                if((replacement = cache.resolve(name, owner, this, substitutor)) != null ||
                        (useHeapPrefix
                        && (replacement = resolveInherited(name, owner)) != null)) {
                    name = replacement;
                } else if (replacement == null) {
                    // With no replacement, a warning naming the field is bound through this
                    // visitor, and the original name is still written below.
                    bindName(null, (new StringBuilder())
                            .append(decodeChars(0, 25, 4350))
                            .append(name)
                            .append(decodeChars(25, 26, 9761))
                            .toString());
                }

                writer.writeField(name, javaType, isVariable, useHeapPrefix, isReference);
            }

            return this;
        }

        // Looks the name up in the caches of the types the owner inherits from.
        private String resolveInherited(String name, Type owner) {
            // Owners that are not class types have no inheritance rules to search.
            if (!(owner instanceof ClassType)) {
                return null;
            }
            Map interfaceMap = owner.getRuleSet().rules;
            for(Iterator<Map.Entry> it = interfaceMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry currentInterface = it.next();
                // Only entries marked INHERITED are followed, one level deep. Parent caches'
                // entriesByName are read directly, without the suffix rule, entity lookup or
                // overrides of ReferenceCache.resolve. When several parents know the name, the
                // first in the rule map's iteration order wins.
                if (currentInterface.getValue() != Constraint.Relation.INHERITED) {
                    continue;
                }
                ClassType classType = (ClassType) currentInterface.getKey();
                Objects.requireNonNull(classType);

                ReferenceCache interfaceCache = Substitutor.this.cacheByOwner.get(classType);
                if (interfaceCache == null) {
                    continue;
                }
                CacheEntry entry = interfaceCache.entriesByName.get(name);
                if (entry != null) {
                    return entry.replacement;
                }
            }

            return null;
        }

        @Override
        public CodeWriter writeNode(Type javaType) {
            // Works like writeValue, but always passes FlowUtil.NORMAL.
            FlowUtil flowUtil = FlowUtil.NORMAL;
            Type substituted = javaType.transform(Substitutor.this);

            substituted.appendTo(this, getScope(), flowUtil);
            return this;
        }

        @Override
        public CodeWriter writeLiteral(ClassType javaType) {
            // A null type throws NullPointerException here; the cache is looked up with the type
            // exactly as passed, without taking its raw form.
            ClassType unannotated = Objects.requireNonNull(javaType);
            ReferenceCache cache = Substitutor.this.cacheByOwner.get(unannotated);
            if (cache == null) {
                ((CodeWriter)delegate).writeLiteral(javaType);
            } else {
                ((CodeWriter)delegate).writeLiteral(cache.primary);
            }

            return this;
        }

        @Override
        public CodeWriter writeProperty(String name, Expression expression, boolean isVariable, boolean skipFallback) {
            String methodName = name;
            Expression decorated = expression;
            // A null expression leaves owner and cache null, so the call is forwarded unchanged.
            Type owner = decorated == null ? null : decorated.getType();
            ReferenceCache cache = owner == null ? null : Substitutor.this.cacheByOwner.get(owner.getRawType());
            if (cache == null || isVariable) {
                ((CodeWriter)delegate).writeProperty(methodName, decorated, isVariable, skipFallback);
            } else {
                CodeWriter writer = (CodeWriter) delegate;
                Collection arguments = decorated.arguments;
                Substitutor substitutor = Substitutor.this;
                CodeWriter warningWriter = (CodeWriter) delegate;
                // Without an override table for this name, the method name is written unchanged
                // and no warning is bound.
                Map<ReferenceCache.ParamKey, String> overrideMap = cache.overrides.get(name);
                if (overrideMap != null) {
                    List<Type> argumentTypes = new ArrayList<Type>();
                    for (Iterator<Type> it = ((Collection<Type>) arguments).iterator(); it.hasNext(); ) {
                        // Argument types are reduced to raw types and then substituted, so
                        // secondary argument types are looked up as their primaries.
                        argumentTypes.add(substitutor.resolve(it.next().getRawType()));
                    }
                    ReferenceCache.ParamKey overrideKey = new ReferenceCache.ParamKey(argumentTypes);
                    String override = overrideMap.get(overrideKey);
                    if (override == null) {
                        // fall back to the single override sharing the argument count
                        for (Iterator<Map.Entry<ReferenceCache.ParamKey, String>> it = overrideMap.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<ReferenceCache.ParamKey, String> entry = it.next();
                            if (entry.getKey().items.size() != overrideKey.items.size()) {
                                continue;
                            }

                            // Example: with overrides (int) to a and (long) to a, a one-argument
                            // call with no exact key gets a. With (int) to a and (String) to b,
                            // the names disagree, override is reset to null and a warning is
                            // bound. With no key of the same count, override also stays null.
                            if (override == null) {
                                override = entry.getValue();
                                continue;
                            }

                            if (override.equals(entry.getValue())) {
                                continue;
                            }
                            override = null;
                            break;
                        }

                        if (override == null) {
                            // This warning goes through the delegate's bindName, whereas
                            // writeField binds its warning through this visitor.
                            warningWriter.bindName(null, androidx.activity.result.a_2.a(decodeChars(26, 52, 6303)).append(cache.primary.qualifiedName).append(decodeChars(52, 53, 4708)).append(name).append(decodeChars(53, 54, 9779)).toString());
                        } else {
                            methodName = override;
                        }

                    } else {
                        methodName = override;
                    }
                }
                writer.writeProperty(methodName, decorated, isVariable, skipFallback);
            }

            return this;
        }

        /**
         * Decodes encodedChars[i] through encodedChars[j - 1], each XORed with k.
         */
        private static String decodeChars(int i, int j, int k) {
            char chars[] = new char[j - i];
            for (int loop = 0; loop < j - i; loop++) {
                chars[loop] = (char) (encodedChars[i + loop] ^ k);
            }

            return new String(chars);
        }

        @Override
        public Resolver getFormat() {
            // Callers that ask this writer for its resolver get the enclosing Substitutor.
            return Substitutor.this;
        }

        @Override
        public CodeWriter withScope(Context2 scope) {
            // The new visitor wraps the same delegate but keeps the given scope, so getScope never
            // rebuilds it.
            return new SubstitutingVisitor((CodeWriter) delegate, scope);
        }
    }

    /**
     * Context2 that splits each question between two scopes. first answers accessibility, names,
     * root, descriptions, labels and exports, while second answers imports, membership, type info
     * and nodes. In getScope, first is the NameAssigner and second is the delegate's scope.
     */
    public class CombinedNamespace implements Context2 {
        public final Context2 first;
        public final Context2 second;

        public CombinedNamespace(Context2 first, Context2 second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean isAccessible(Type javaType, String name, FlowUtil flowUtil) {
            return first.isAccessible(javaType, name, flowUtil);
        }

        @Override
        public Set<Pair> getImports() {
            return second.getImports();
        }

        @Override
        public String getName(ClassType javaType) {
            return first.getName(javaType);
        }

        @Override
        public boolean contains(Type javaType, String name) {
            return second.contains(javaType, name);
        }

        @Override
        public Strategy getTypeInfo() {
            return second.getTypeInfo();
        }

        @Override
        public ClassType getRoot() {
            return first.getRoot();
        }

        @Override
        public Set<ClassType> getNodes() {
            return second.getNodes();
        }

        @Override
        public boolean hasNode(ClassType javaType) {
            return second.hasNode(javaType);
        }

        @Override
        public String describe(Type javaType, FlowUtil flowUtil) {
            // The type is substituted before it is described, so a secondary type is described as
            // its primary.
            return first.describe(Substitutor.this.resolve(javaType), flowUtil);
        }

        @Override
        public String getLabel(ClassType semanticType) {
            // The label is likewise asked for the substituted type, so a secondary is labelled as
            // its primary.
            return first.getLabel((ClassType) Substitutor.this.resolve(semanticType));
        }

        @Override
        public Set<ClassType> getAllNodes() {
            return second.getNodes();
        }

        @Override
        public Set<ClassType> getExports() {
            return first.getExports();
        }

    }
}
