/*
 * Builds, for each node in list order, a bit set holding its own label joined with the sets of its
 * predecessors along edges whose kind matches edgeMask, and hands it to a Callback. A
 * predecessor's set is looked up first in the current pass's map and otherwise in pending, which
 * solve only reads. sets must be assigned before solve runs, since each node's mask comes from it.
 */
package app.graph;

import app.codegen.Node;
import app.sets.IndexedBitSet;
import decompile.fold.Edge;

import java.util.HashMap;
import java.util.List;

public class Solver {
    public Node root;
    public List<Node> nodes;
    public HashMap<Integer, IndexedBitSet.BitMask<Integer>> pending = new HashMap<>();
    public IndexedBitSet<Integer> sets;
    public final HashMap<Integer, IndexedBitSet.BitMask<Integer>> cache = new HashMap<>();

    // Iterates over all nodes until the callback reports no further change
    public final void solve(Callback callback, int edgeMask) {
        boolean modified;
        do {
            HashMap<Integer, IndexedBitSet.BitMask<Integer>> pendingMap = new HashMap<>();
            modified = false;
            // Order matters: a predecessor later in the list is not yet in pendingMap, so its set
            // comes from pending, and if pending lacks it too, that predecessor adds nothing.
            for (Node node : nodes) {
                IndexedBitSet.BitMask<Integer> set = sets.newMask();
                set.add(node.label);
                for (Edge edge : node.getInEdges()) {
                    if ((edge.kind & edgeMask) == 0) continue;
                    Node pred = edge.source;
                    IndexedBitSet.BitMask<Integer> predSet = pendingMap.get(pred.label);
                    if (predSet == null) {
                        predSet = pending.get(pred.label);
                    }
                    if (predSet == null) continue;
                    set.orWith(predSet);
                }
                pendingMap.put(node.label, set);
                modified |= callback.onNode(node, pendingMap);
                for (Edge edge : node.getInEdges()) {
                    if ((edge.kind & edgeMask) == 0) continue;
                    Node pred = edge.source;
                    if (!pendingMap.containsKey(pred.label)) continue;
                    // Once every masked out-edge of pred leads to a node already in pendingMap,
                    // storing null keeps containsKey true, while later get calls fall back to
                    // pending.
                    boolean allVisited = true;
                    for (Edge outEdge : pred.getOutEdges()) {
                        if ((outEdge.kind & edgeMask) == 0 || pendingMap.containsKey(outEdge.target.label)) continue;
                        allVisited = false;
                        break;
                    }
                    if (!allVisited) continue;
                    pendingMap.put(pred.label, null);
                }
            }
        } while (modified);
    }

    public static interface Callback {
        public boolean onNode(Node node, HashMap<Integer, IndexedBitSet.BitMask<Integer>> sets);
    }
}
