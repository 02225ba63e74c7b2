/*
 * A Solver callback whose mode picks its work: mode 0 narrows the per-member masks in the solver's
 * cache, and any other mode adds the visited node to them. Solver passes the sets built so far in
 * the current pass, with the node's own set already stored under its label. Both branches return
 * false, so on their own they never request another pass.
 */
package app.graph;

import app.codegen.Node;
import app.sets.IndexedBitSet;
import decompile.fold.Edge;

import java.util.ArrayList;
import java.util.HashMap;

public final class MergeStep implements Solver.Callback {
    public final int mode;
    public final Solver builder;

    @Override
    public final boolean onNode(Node node, HashMap hashMap) {
        switch (this.mode) {
            case 0: {
                Solver solver = this.builder;
                Integer n = node.label;
                IndexedBitSet.BitMask nodeSet = (IndexedBitSet.BitMask)hashMap.get(n);
                ArrayList<IndexedBitSet.BitMask> predSets = new ArrayList<>();
                // edge.source is the predecessor. Its set comes from this pass's map, or else from
                // solver.pending. If both lack it, predSet is null and the contains call below
                // throws NullPointerException.
                for (Edge edge : node.getInEdgesByKind(1)) {
                    IndexedBitSet.BitMask predSet = (IndexedBitSet.BitMask)hashMap.get(edge.source.label);
                    if (predSet == null) {
                        predSet = solver.pending.get(edge.source.label);
                    }
                    predSets.add(predSet);
                }
                // For each member m of n's set, the members to keep are n plus the intersection of
                // the predecessor sets holding m, and every other member is removed from cache[m].
                // Example: n=5 with set {1,2,5} and predecessor sets {1,2} and {1}. For m=1, keep
                // {1,5}, so cache[1] loses 2. For m=2, keep {1,2,5}, so nothing is removed. For
                // m=5, no predecessor holds 5, so keep is empty and cache[5] loses 1, 2 and 5.
                IndexedBitSet.IndexedIterator iterator = (IndexedBitSet.IndexedIterator)nodeSet.iterator();
                while (iterator.hasNext()) {
                    Integer member = (Integer)iterator.next();
                    IndexedBitSet.BitMask remaining = nodeSet.copy();
                    IndexedBitSet.BitMask<Integer> common = solver.sets.newMask();
                    boolean seeded = false;
                    // Intersection of the predecessor sets that contain this member
                    for (IndexedBitSet.BitMask predSet : predSets) {
                        if (!predSet.contains(member)) {
                            continue;
                        }
                        if (!seeded) {
                            seeded = true;
                            common.orWith(predSet);
                            continue;
                        }
                        common.andWith(predSet);
                    }
                    if (n.intValue() != member.intValue()) {
                        common.add(n);
                    } else {
                        common.remove2(n);
                    }
                    remaining.andNot(common);
                    // cache must already hold a mask for every member, or get returns null and
                    // andNot throws NullPointerException.
                    solver.cache.get(member).andNot(remaining);
                }
                return false;
            }
            default: {
                // Adds n to the cache mask of every member of n's set, so each member's mask
                // collects the nodes whose sets contained it. These masks must already exist in
                // cache.
                Solver solver = this.builder;
                Integer n = node.label;
                IndexedBitSet.IndexedIterator iterator = (IndexedBitSet.IndexedIterator)((IndexedBitSet.BitMask)hashMap.get(n)).iterator();
                while (iterator.hasNext()) {
                    Integer member = (Integer)iterator.next();
                    solver.cache.get(member).add(n);
                }
                return false;
            }
        }
    }

    public MergeStep(Solver builder, int mode) {
        this.mode = mode;
        this.builder = builder;
    }
}
