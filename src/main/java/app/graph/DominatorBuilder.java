/*
 * Builds, for a graph held as integer adjacency maps, per-node maps from a node id to another node
 * id. The caller must fill successors and predecessors first, because the constructor leaves them
 * empty. The successor graph must be acyclic, because both walks recurse with no visited set.
 * collectDominators returns a fresh map from each call, while computeDominators stores each node's
 * map in dominatorCache and reads a successor's entry right after recursing into it.
 */
package app.graph;

import androidx.appcompat.widget.y_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.codegen.Node;

public class DominatorBuilder {
    public y_2 listener;
    public final Map<Integer, Set<Integer>> successors;
    public final Map<Integer, Set<Integer>> predecessors;
    public Map<Integer, Integer> idoms;
    public final Map<Integer, Map<Integer, Integer>> dominatorCache;
    public final Node graph;

    /**
     * Merges the maps of all successors, then lets direct successors override. Example: 1 has
     * successors 2 and 3, which both lead to 4. collect(2) gives {4:2} and collect(3) gives {4:3},
     * so merging sets 4 to 1, and the result is {2:1, 3:1, 4:1}. Shared subgraphs are walked again
     * on every path.
     */
    public final Map<Integer, Integer> collectDominators(Integer node) {
        HashMap<Integer, Integer> dominators = new HashMap<>();
        Set<Integer> succs = successors.get(node);
        if (succs != null) {
            Iterator succIter = succs.iterator();
            while (succIter.hasNext()) {
                Integer succ = (Integer)succIter.next();
                Map<Integer, Integer> subDoms = collectDominators(succ);
                Iterator domIter = subDoms.keySet().iterator();
                while (domIter.hasNext()) {
                    Integer key = (Integer)domIter.next();
                    if (!dominators.containsKey(key)) {
                        dominators.put(key, subDoms.get(key));
                        continue;
                    }
                    // A key already merged from an earlier successor is reachable through several
                    // branches, so node replaces its value.
                    dominators.put(key, node);
                }
            }
        }
        for (Map.Entry<Integer, Set<Integer>> entry : predecessors.entrySet()) {
            if (entry.getValue().contains(node)) {
                dominators.put(entry.getKey(), node);
            }
        }
        return dominators;
    }

    public DominatorBuilder(Node graph) {
        this.successors = new HashMap<>();
        this.predecessors = new HashMap<>();
        this.idoms = new HashMap<>();
        this.dominatorCache = new HashMap<>();
        this.graph = graph;
    }

    /**
     * Leaves a cache entry for every node reached. For each successor, only keys whose predecessor
     * set contains node are updated, and a later successor overwrites an earlier one's value, so
     * the result follows HashSet iteration order. A null from subDom.get leaves the key as it was.
     */
    public final void computeDominators(Integer node) {
        HashMap<Integer, Integer> dom = new HashMap<>();
        Set<Integer> succs = successors.get(node);
        if (succs != null) {
            for (Integer succ : succs) {
                computeDominators(succ);
                Map<Integer, Integer> subDom = dominatorCache.get(succ);
                for (Map.Entry<Integer, Set<Integer>> entry : predecessors.entrySet()) {
                    Integer key = entry.getKey();
                    Set<Integer> predSet = entry.getValue();
                    if (!predSet.contains(node)) {
                        continue;
                    }
                    Integer value = null;
                    if (!predSet.contains(succ)) {
                        value = succ;
                    } else if (!dom.containsKey(key)) {
                        value = subDom.get(key);
                    } else {
                        // -1 marks a key reached through more than one successor
                        value = new Integer(-1);
                    }
                    if (value == null) {
                        continue;
                    }
                    dom.put(key, value);
                }
            }
        }
        dominatorCache.put(node, dom);
    }
}
