/*
 * Writes output one class at a time: runPipeline keeps the types whose names pass the resolver's
 * filter, optionally sorts them, then links each class and writes it through a writer from the
 * backend. expandChains and findDuplicates work on maps of types grouped by integer key. A
 * threadNo above zero gets a derived backend and a new Config; otherwise the caller's objects are
 * used. Each writer is closed whether its class succeeds or fails.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import renaming.Config;

import app.config.StringFilter;

import app.resolve.Resolver;
import app.resolve.Option;

import app.output.Sink;
import app.output.TextEmitter;
import app.output.CodeWriter;
import app.output.Strategy;
import app.output.Edge;
import app.output.Backend;

import app.typemodel.Scope;
import app.typemodel.ClassType;
import app.typemodel.Type;

import app.rewrite4.Linker;

import app.functional.Triad;
import app.functional.Predicate2;

import app.layout.ClassInfo;

import app.sort.Sorter;

public class TaskScheduler {
    /**
     * Character table read by decodeSlice; runPipeline takes the first 19 entries with one key and
     * the last entry with another.
     */
    private static short[] data = new short[] {
    		6812, 6910, 6902, 6887, 6898, 6814, 6906,
            6909, 6901, 6812, 6853, 6870, 6849, 6848,
            6874, 6876, 6877, 6848, 6812, 164
    };

    /**
     * Skips key 0. For every other group it walks outward from each type through closed scopes and
     * appends each newly found parent once, after the original entries and in discovery order. The
     * walk stops at the first null or non-closed scope.
     */
    public static void expandChains(Map<Integer, List<Type>> classMultiMap) {
        for (Map.Entry<Integer, List<Type>> entry : classMultiMap.entrySet()) {
            if (entry.getKey() == 0)
                continue;
            Set entrySet = new LinkedHashSet<Type>(entry.getValue());
            Set parents = new LinkedHashSet<Type>();
            for (Type item : entry.getValue()) {
                ClassType parent;
                // Walk outwards while the scope is closed
                for (Scope scope = item.getQualifier(); scope != null && scope.isClosed(); scope = parent.qualifier) {
                    parent = scope.getParent();
                    // Collect only entries not seen before
                    if (entrySet.add(parent)) {
                        parents.add(parent);
                    }
                }
            }
            // Added after the loop because changing the list during the for-each above could break
            // its iteration.
            entry.getValue().addAll(parents);
        }
    }

    /**
     * Options are read from config.resolver once up front. A class is written only if its
     * qualified name passes the JAR_FILTER predicate and findClass does not mark it skipped.
     */
    public static void runPipeline(int threadNo, List<Integer> localVarNames, Config config,
                                   Backend backend, Strategy baseWidth, Sink sink, Edge lookup, List<Type> classes) {
        Config confNew = config;
        Backend backendNew = backend;
        Resolver conf = config.resolver;
        boolean conciseFactoryNames = conf.get(Option.LENIENT);
        Predicate2<String> bestPredicate = StringFilter.regexPredicate(conf
                .get(Option.JAR_FILTER), true);
        final boolean noLookupClasses = conf.get(Option.SILENT);
        // Only here is the backend derived under a name built from threadNo and a fresh Config
        // made. localVarNames is reversed in place, so the caller sees the new order.
        if (threadNo > 0) {
            backendNew = backend.derive(decodeSlice(0, 19, 6835) +
                    threadNo + decodeSlice(19, 20, 139), threadNo);
            Collections.reverse(localVarNames);
            confNew = new Config(config, new Triad<String, Config,
                    ClassInfo>() {});
        }

        List<Type> localClasses = new ArrayList<Type>();
        for (Type currentClass : classes) {
            if (bestPredicate.test(currentClass.getQualifiedName())) {
                localClasses.add(currentClass);
            }
        }
        // Sorting runs only when either renaming option is on, and uses this thread's Config.
        if (conf.get(Option.RENAME_DUP_MEMBERS) ||
                conf.get(Option.RENAME_ILLEGAL_IDENTS))
            Sorter.sort(confNew, localClasses);
        for (Type currentClass : localClasses) {
            // A plain TextEmitter is created first so the RuntimeException handler has a writer
            // even if the failure comes before createWriter.
            CodeWriter out = new TextEmitter();
            try {
                try {
                    ClassInfo inClass = confNew.findClass(currentClass);
                    if (inClass.isSkipped()) continue;
                    if (!noLookupClasses) {
                        lookup.logSource(confNew.mapping.resolve(currentClass));
                    }
                    if (conf.get(Option.ANALYSE_INNER_CLASSES)) inClass.prepare(confNew);
                    Linker linker = new Linker(conf, inClass);
                    inClass.link(confNew, linker);
                    Type nameSet = inClass.getType();
                    out = backendNew.createWriter(confNew.mapping.resolve(nameSet), sink, linker.getUsage(), baseWidth);
                    out = confNew.mapping.transform(out);
                    inClass.apply(out);
                    out.writeSeparator();
                    out.writeSeparator();
                    if (conciseFactoryNames) inClass.clearCache();
                } catch (CodeWriter.WriteException e) {
                    throw e;
                } catch (RuntimeException e) {
                    out.write(e.toString()).writeSeparator().writeSeparator().writeSeparator();
                }
            } catch (Throwable t) {
                if (out != null) out.close();
                throw t;
            }
            out.close();
        }
    }

    /**
     * Returns the types that occur more than once across all groups, in the order their repeats
     * are found. A map with zero or one group returns the empty set without scanning.
     */
    public static Set<Type> findDuplicates(Map<Integer, List<Type>> classMap) {
        if (classMap.size() <= 1) return Collections.emptySet();
        Set<Type> duplicates = new LinkedHashSet<Type>();
        Set<Type> seen = new HashSet<Type>();
        for (Collection<Type> classes : classMap.values()) {
            for (Type clazz : classes) {
                if (!seen.add(clazz))
                    duplicates.add(clazz);
            }
        }
        return duplicates;
    }

    /**
     * len is an end index, so decodeSlice(19, 20, k) yields a single char.
     */
    private static String decodeSlice(int off, int len, int key) {
        char[] chars = new char[len - off];
        for (int i = 0; i < len - off; ++i)
            chars[i] = (char) (data[off + i] ^ key);
        return new String(chars);
    }
}
