/*
 * Maps member names of the secondary class type to replacement names for the primary type. Plain
 * names live in entriesByName, while method names live in overrides, keyed first by name and then
 * by raw argument types. resolve tries a suffix rule over the owner's qualifier types, then
 * entriesByName, then the cache of the owner's entity type, recursively. Substitutor indexes these
 * caches by secondary and reads both maps when renaming fields and properties.
 */
package app.loader;

import androidx.appcompat.widget.x_2;

import codec2.ResolverState;
import util.collect.CollectionUtils;
import app.functional.Function2;
import app.layout.ClassInfo;
import app.output.CodeWriter;
import app.typemodel.ClassType;
import app.typemodel.Type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceCache {
    /**
     * decodeChars XORs each entry with a key to give one character.
     */
    private static short[] encodedChars = {161, 251, 231, 230, 252};
    public final Map<String, Map<ParamKey, String>> overrides = new HashMap<String, Map<ParamKey, String>>();
    public final Map<String, CacheEntry > entriesByName = new HashMap<String, CacheEntry>();
    public final ClassType primary;
    public final ClassType secondary;

    public ReferenceCache(ClassType primary, ClassType secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Groups overrides by the rule's primary name. The LinkedHashMap keeps insertion order, which
     * the fallback scan in Substitutor.writeProperty walks. A later rule with the same argument
     * types replaces the earlier one.
     */
    public void addOverride(ResolverState rule) {
        Map<ParamKey, String> map = overrides.get((String) rule.primary);
        if (map == null) {
            map = new LinkedHashMap<ParamKey, String>();
            overrides.put((String) rule.primary, map);
        }

        map.put(new ParamKey((List<Type>) rule.extra), (String) rule.secondary);
    }

    /**
     * Looks up the replacement name of a member of the given owner type.
     *
     * @param s member name
     * @param owner type to search within
     * @param writer writer passed on to lookups in other caches
     * @param substitutor substitutor used to map types and to find the caches of other owners
     * @return the replacement name, or null if none is known
     */
    public final String resolve(String s, Type owner, CodeWriter writer, Substitutor substitutor) {
        String b;
        // The decoded suffix is five characters long, matching the five characters cut off on the
        // next line.
        if (s.endsWith(b = decodeChars(0, 5, 143))) {
            String s1 = s.substring(0, s.length() - 5);
            Set<Type> nodes = new LinkedHashSet<Type>();
            // nodes is passed to the qualifier's addAll and then searched. The LinkedHashSet keeps
            // insertion order and drops duplicates, so the first match in that order wins.
            owner.getQualifier().addAll(nodes);
            for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                // Every collected type is cast to ClassType, so any other kind throws
                // ClassCastException.
                ClassType candidate = (ClassType) it.next();
                if (candidate.simpleName.equals(s1)) {
                    ClassType node = (ClassType) substitutor.resolve(candidate);
                    if (node != null) {
                        return x_2.a(new StringBuilder(), node.simpleName, b);
                    }
                }
            }

        }

        // A direct entry wins over any lookup through the entity type.
        CacheEntry rule = entriesByName.get(s);
        if (rule == null) {
            if ((owner instanceof ClassType)) {
                ClassInfo entity = ((ClassType) owner).resolveEntity();
                if (entity != null) {
                    Type entityType = entity.resolvedType.body.getRawType();
                    // The recursion passes entityType rather than owner, so the chain continues
                    // from the entity. For example, if owner Foo has no entry for bar and its
                    // entity type's cache maps bar to baz, baz is returned.
                    ReferenceCache cache1 = substitutor.cacheByOwner.get(entityType.getRawType());
                    String s3 = null;
                    if (cache1 != null
                            && (s3 = cache1.resolve(s, entityType, writer, substitutor)) != null) {
                        return s3;
                    }
                }
            }
            return null;
        } else {
            return rule.replacement;
        }
    }

    /**
     * Returns encodedChars[i] through encodedChars[j - 1], each XORed with k, so (0, 5, k) gives
     * five characters.
     */
    private static String decodeChars(int i, int j, int k) {
        char chars[] = new char[j - i];
        for (int loop = 0; loop < j - i; loop++) {
            chars[loop] = (char) (encodedChars[i + loop] ^ k);
        }

        return new String(chars);
    }

    /**
     * Lookup key for overrides, built from a list of argument types reduced to raw types.
     */
    public static class ParamKey {
        private static short[] encodedChars = {30554, 30491, 30472, 30493, 30473, 30554, 30528, 30554};
        public List<Type> items;

        public ParamKey(List<Type> list) {
            // A non-empty list is mapped to a new list of raw types; an empty list is kept as
            // given.
            items = !list.isEmpty() ? CollectionUtils.map(list, new Function2<Type, Type>() {
                @Override
                public Type apply(Type type) {
                    return type.getRawType();
                }
            })
                    : list;
        }

        private static String decodeChars(int i, int j, int k) {
            char chars[] = new char[j - i];
            for (int loop = 0; loop < j - i; loop++) {
                chars[loop] = (char) (encodedChars[i + loop] ^ k);
            }

            return new String(chars);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj.getClass() != ParamKey.class) {
                return false;
            }

            ParamKey other = (ParamKey) obj;
            if (other.items.size() != items.size()) {
                return false;
            }

            return items.equals(other.items);
        }

        @Override
        public int hashCode() {
            // Combines item hashes with multiplier 31 from a start of 0, so equal lists hash
            // equally. For example, [A, B] gives 31 * hash(A) + hash(B), and an empty key gives 0.
            int i = 0;
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                Type item = (Type) it.next();
                i = (i * 31) + item.hashCode();
            }

            return i;
        }

        @Override
        public String toString() {
            // The text is the item count, then a decoded eight-character separator, then the
            // items.
            return androidx.activity.result.a_2.a("").append(items.size()).append(decodeChars(0, 8, 30586)).append(items).toString();
        }

    }
}
