/*
 * Pairs an owning MethodEntry with a ConstraintSolver built for that same owner and the given
 * MethodDescriptor.
 */
package graph;

import descriptor3.MethodDescriptor;
import app.pelvivik.MethodEntry;

import java.util.Collections;
import java.util.Map;

public class ResolverContext {
    public Map<Integer, Integer> cache;
    public final MethodEntry owner;
    public final ConstraintSolver solver;

    public ResolverContext(MethodEntry owner, MethodDescriptor descriptor) {
        // Starts as the shared immutable empty map, so it must be replaced by a mutable map before
        // any put.
        this.cache = Collections.emptyMap();
        this.owner = owner;
        this.solver = new ConstraintSolver(owner, descriptor);
    }
}
