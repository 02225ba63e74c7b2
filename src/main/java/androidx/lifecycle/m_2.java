/*
 * Keeps an insertion-ordered map from execution context to sorted value sets, with a() creating
 * each set on demand and b() wrapping the map in a coverage.
 */
package androidx.lifecycle;

import app.coverage.Coverage;
import app.coverage.MapCoverage;
import app.layout.ExecutionContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The project's own map holder that the shrinker merged under this library name. Kind 1 gathers
 * coverage: the values seen per execution context, turned into one coverage by b(). Kind 2 is the
 * traversal's guard map that node observers may fill.
 */
public class m_2 {
    public final int kind;
    /**
     * The map keeps contexts in the order they are first seen; kind does not change how it is
     * filled.
     */
    public final Map<ExecutionContext, Set<Integer>> map = new LinkedHashMap<>();

    public m_2(int kind) {
        this.kind = kind;
    }

    /** The value set of the context, made empty on first use. */
    public Set<Integer> a(ExecutionContext ctx) {
        // Later calls with the same context return the same set, so callers add to it directly;
        // the TreeSet keeps values ascending and holds each value once.
        return map.computeIfAbsent(ctx, k -> new TreeSet<>());
    }

    /** The gathered values as one coverage. */
    public Coverage b() {
        // Each call builds a new MapCoverage over the current map.
        return new MapCoverage(map);
    }
}
