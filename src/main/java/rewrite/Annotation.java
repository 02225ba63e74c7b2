/*
 * Folds a straight-line pair of graph nodes together when the earlier node's key is used exactly
 * once, and only by the next node. mergeChains first runs two collectors over every node:
 * TraceRecorder keeps the members object and class type for each key reported once through
 * collect, and NodeCollector counts references. Keys that are both referenced once and recorded
 * once tie a node to its key. A backward walk then moves the later node's content into the earlier
 * node, gives that content a one-key scope and rewires the successor links.
 */
package rewrite;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.RefKind;
import analysis.Environment2;
import analysis.RefCollector;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.tree7.GraphNode;
import app.event.Event;
import app.binding.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Annotation {

    public static class TraceRecorder implements Collector2<ClassNode> {

        /**
         * Ends with null for any key reported more than once or reported through the member or
         * multi-use overloads; only a single collect(Key) call leaves a non-null entry.
         */
        public Map<Key, TypeMembers<ClassNode>> seenNodes = new HashMap<>();
        public Map<Key, ClassType> edgeInfo = new HashMap<>();

        @Override
        public void handle(Event ev, TypeMembers<ClassNode> functionCall, ClassType classType) {
        }

        @Override
        public void collect(Key key, TypeMembers<ClassNode> typeMembers, ClassType classType) {
            // A second or later report nulls the entry and drops its class type: two calls for key
            // k leave k mapped to null and no edgeInfo entry for k.
            if (seenNodes.containsKey(key)) {
                seenNodes.put(key, null);
                edgeInfo.remove(key);
            } else {
                seenNodes.put(key, typeMembers);
                edgeInfo.put(key, classType);
            }
        }

        @Override
        public void collect(MemberType memberType, TypeMembers<ClassNode> typeMembers, ClassType classType) {
            if (memberType instanceof Key) {
                seenNodes.put((Key) memberType, null);
            }
        }

        @Override
        public void collectMultiUse(Key key, TypeMembers<ClassNode> typeMembers, ClassType classType) {
            seenNodes.put(key, null);
        }
    }

    public static class NodeCollector implements RefCollector {
        public Map<Key, Boolean> flags = new HashMap<>();

        // Keys that were visited exactly once.
        public List<Key> selectedNodes() {
            List<Key> keys = new ArrayList<>();
            for (Map.Entry<Key, Boolean> entry : flags.entrySet()) {
                if (entry.getValue() == Boolean.TRUE) keys.add(entry.getKey());
            }
            return keys;
        }

        @Override
        public void collect(MemberType memberType, RefKind context) {
            if (!(memberType instanceof Key)) return;
            Key key = (Key) memberType;

            // containsKey is true even for a null value, so a third visit still stores null. Only
            // Boolean.TRUE is ever stored, which makes the identity test in selectedNodes enough.
            flags.put(key, flags.containsKey(key) ? null : Boolean.TRUE);
        }
    }

    // Merges adjacent nodes linked one-to-one through a shared key, then reselects the list if any were merged.
    public static List<GraphNode> mergeChains(List<GraphNode> nodes) {
        TraceRecorder collector = new TraceRecorder();
        NodeCollector refs = new NodeCollector();

        for (GraphNode node : nodes) {
            node.content.visitAll(collector);
            node.content.collectInto(refs);
        }

        Map<Key, TypeMembers<ClassNode>> seen = collector.seenNodes;
        List<Key> selected = refs.selectedNodes();

        Map<Key, GraphNode> keysToNodes = new HashMap<>();
        // An identity map, because the same node objects are looked up again below, not equal
        // ones.
        IdentityHashMap<GraphNode, Key> nodesToKeys = new IdentityHashMap<>();

        for (Key key : selected) {
            TypeMembers<ClassNode> sharedNode = seen.get(key);
            if (sharedNode == null) continue;

            // The recorded members object is cast to GraphNode, so a key recorded by any other
            // kind of object would throw ClassCastException.
            GraphNode graphNode = (GraphNode)sharedNode;
            keysToNodes.put(key, graphNode);
            nodesToKeys.put(graphNode, key);
        }

        int mergeCnt = 0;
        // Walks from the end down to index 1, so after nodes i-1 and i merge, the next step can
        // test the merged node i-1 as curr against node i-2.
        for (int i = nodes.size() - 1; i > 0; i--) {
            GraphNode prev = nodes.get(i - 1);
            Key prevKey = nodesToKeys.get(nodes.get(i - 1));
            if (prevKey == null) continue;

            GraphNode curr = nodes.get(i);

            // Requires that prev's only successor is curr and that curr has a single predecessor.
            if (prev.successors.size() != 1 || prev.successors.get(0) != curr) continue;
            if (curr.predecessors.size() != 1) continue;

            NodeCollector currRefs = new NodeCollector();
            curr.content.collectInto(currRefs);

            // Labelled nodes are never merged, and curr must reference prevKey exactly once.
            if (!prev.labels.isEmpty() || !curr.labels.isEmpty() || !currRefs.selectedNodes().contains(prevKey))
                continue;

            ClassType currClass = collector.edgeInfo.get(prevKey);

            // Scope that only knows the merged key.
            Environment2<ClassNode> localScope = new Environment2<ClassNode>() {

                @Override
                public boolean contains(MemberType memberType) {
                    return memberType.equals(prevKey);
                }

                @Override
                public Environment2<ClassNode> exclude(Collection<MemberType> collection) {
                    return this;
                }

                @Override
                public Environment2 restrictTo(Set set) {
                    return this;
                }

                @Override
                public boolean isEmpty() {
                    return false;
                }

                @Override
                public ClassType lookup(MemberType memberType, ConstraintMap<MemberType> constraintMap, TypeMembers<ClassNode> classNodeTypeMembers) {
                    return memberType.equals(prevKey) ? currClass : null;
                }

                @Override
                public void put(MemberType memberType, ClassType classType) {
                }
            };

            // curr's content moves into prev, which stays the linked node; its scope answers only
            // prevKey, with the class type recorded for that key.
            ClassNode mergedContent = curr.content;
            mergedContent.setScope(localScope, null);
            mergedContent.setMembers(prev);
            prev.content = mergedContent;

            // Drops the link to curr, then redirects curr's successors to prev.
            prev.successors.clear();
            curr.predecessors.clear();

            for (GraphNode succ : curr.successors) {
                succ.swapPredecessor(curr, prev);
                prev.successors.add(succ);
            }

            curr.successors.clear();
            // curr stays in the list without links; the list is reselected below only when
            // mergeCnt is positive.
            curr.clear();

            mergeCnt++;
        }

        return mergeCnt > 0 ? NodeListUtils.selectConnected(nodes, false) : nodes;
    }
}
