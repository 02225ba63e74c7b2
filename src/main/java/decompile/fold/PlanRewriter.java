/*
 * Rewrites a tree of Node objects and the Edge objects between them: it moves edges to new owners,
 * clears the active flag of redundant edges, and folds several edges with one target into a single
 * new edge. optimize drives one pass. In that pass, gatherEntries walks the tree and hands each
 * subtree's pending edges to mergeBucket, grouped in a map keyed by target node, together with the
 * node that control reaches next. pruneTrailing and collectSets then act on the flags that this
 * walk leaves behind. The remaining static walks each recurse over children and share only the
 * edge graph and its flags.
 */
package decompile.fold;

import analysis.Checks;
import app.codegen.ChoiceNode;
import app.codegen.LoopBlock2;
import app.codegen.Node;
import app.codegen.OptionalNode;
import app.codegen.ReferenceNode;
import app.codegen.StructuredBlock;
import app.expr2.BaseNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlanRewriter {

    // ── optimize ── 剥离尾部空壳 + 标记非活跃出边
    // ── prune trailing shell & disable inactive out-edges ──
    
    public static void pruneTrailing(Node node) {
        if (node.kind == 6) {
            StructuredBlock block = (StructuredBlock) node;
            int i = block.children2.size() - 1;
            // Only the last entry of children2 is examined, and only when it has no inputs (an
            // empty, non-null list). get(0) assumes such a child has at least one out-edge; with
            // none it throws IndexOutOfBoundsException.
            if (i >= 0 && block.children2.get(i).inputs != null && block.children2.get(i).inputs.isEmpty() && !block.children2.get(i).getOutEdges().get(0).active) {
                // childEdges is indexed in parallel with children2, so the child and its edge list
                // are dropped together once the list is empty; removing one without the other
                // would misalign every later index.
                block.childEdges.get(i).remove(block.entry);
                if (block.childEdges.get(i).isEmpty()) {
                    block.children2.remove(i);
                    block.childEdges.remove(i);
                }
            }
        }
        for (Node c : node.children)
            pruneTrailing(c);
    }
    
    public static void optimize(ReferenceNode node) {
        // The order matters: pruneTrailing reads the inactive first out-edges that mergeBucket
        // (called from gatherEntries) produces, and collectSets clears further flags after both.
        gatherEntries(node);
        pruneTrailing(node);
        collectSets(node);
        // In-edges of the reference's target lose their flag if they are kind 32, or if the
        // source's last input has nodeType 4; sources with null or empty inputs are only judged by
        // kind.
        for (Edge e : node.target.getInEdges()) {
            List<BaseNode> ins = e.source.inputs;
            if (e.kind == 32
                    || (ins != null && !ins.isEmpty() && ins.get(ins.size() - 1).nodeType == 4))
                e.active = false;
        }
    }
    
    // ── 边重定位 ──
    // ── relocate edges ──
    
    public static void relocateEntries(Node node) {
        for (Edge e : node.getOutEdges()) {
            Node target = null;
            // A kind-8 edge is adopted by its own target, unless that target already owns it.
            if (e.kind == 8) {
                target = e.target;
                if (target == e.owner)
                    continue;
            } else if (e.kind == 4) {
                // For a kind-4 edge, the new owner is the sibling before the target inside a
                // kind-15 or kind-6 parent. For example, with siblings [a, b, c], an edge into c
                // moves to b, while an edge into a, an edge whose parent has another kind, or one
                // whose target is kind 14 stays put.
                Node stmt = e.target;
                if (stmt.kind == 14) {
                    continue;
                }
                Node parent = stmt.owner;
                List<Node> siblings = new ArrayList<>();
                if (parent.kind == 15) {
                    siblings.addAll(parent.children);
                } else if (parent.kind == 6) {
                    siblings.addAll(((StructuredBlock) parent).children2);
                }
                // the edge moves to the sibling just before its target
                for (int i = 0; i < siblings.size(); i++) {
                    if (siblings.get(i) == stmt) {
                        target = i > 0 ? siblings.get(i - 1) : null;
                        break;
                    }
                }
            } else {
                continue;
            }
            if (target != null) {
                target.adoptEdge(e);
            }
        }
        for (Node c : node.children)
            relocateEntries(c);
    }
    
    // ── 边下推 ── 沿出边方向将入边归并子分支
    // ── push edges ── consolidate into sub-branches
    
    public static void pushDown(Node node) {
        // Iterating a copy keeps this loop independent of any change that adoptEdge makes to
        // ownedEdges.
        List<Edge> incoming = new ArrayList<>(node.ownedEdges);
        for (Edge t : incoming) {
            if (t.kind == 4) {
                for (Node v : node.children) {
                    // Only kind-4 edges move down, and only into a child that both contains the
                    // source and passes Checks.canEnclose for the target; every qualifying child
                    // calls adoptEdge in turn.
                    if (!v.containsDescendant(t.source) || !Checks.canEnclose(v, t.target))
                        continue;
                    v.adoptEdge(t);
                }
            }
        }
        for (Node c : node.children)
            pushDown(c);
    }
    
    // ── 边传播 ── 跨选择节点传播，重父化
    // ── propagate edges ── across choice nodes, re-parent
    
    public static void propagate(Node node, HashSet<Edge> set) {
        // Non-choice nodes always pass edges along; a choice node does so only in mode 0 or 2, or
        // in mode 3 when it has no third branch, so mode 1 always blocks.
        boolean propagate = node.kind != 5;
        if (!propagate) {
            ChoiceNode choice = (ChoiceNode) node;
            if (choice.mode == 0 || choice.mode == 2
                    || (choice.mode == 3 && choice.getThird() == null)) {
                propagate = true;
            }
        }
        if (propagate) {
            // Kind-8 in-edges of this node join the set before the loop below, so a choice node
            // can re-parent its own incoming edges as well as those collected higher up.
            set.addAll(node.getInEdgesByKind(8));
        }
        if (propagate && node.kind == 5) {
            for (Edge edge : set) {
                // Each collected edge whose source lies inside this choice node is detached from
                // its old target, retargeted to this node and adopted by it.
                if (node.containsDescendant(edge.source)) {
                    edge.target.removeInEdge(edge);
                    Node node2 = node;
                    edge.source.retarget(1, edge, node2);
                    node.indexEdgeKeys(0, edge);
                    node.adoptEdge(edge);
                }
            }
        }
        for (Node child : node.children) {
            // The accumulated set flows only down the root child; every other child starts with an
            // empty set, so edges never cross into sibling branches.
            if (child == node.root) {
                propagate(child, set);
            } else {
                propagate(child, new HashSet<>());
            }
        }
    }
    
    // ── 桶合并 ── 完成入边汇合
    // ── bucket merge ── join pending in-edges
    
    public static void mergeBucket(Node node, HashMap<Node, List<Edge>> input, Node node2) {
        // input maps a target node to pending edges headed there; every put in this class keys by
        // the edge's target. node2 is where control goes after node, or null.
        Edge retained = null;
        Node exitTarget = node2;
        List<Edge> outgoing = node.getOutEdges();
        
        if (!outgoing.isEmpty()) {
            Edge first = outgoing.get(0);
            // A first out-edge that jumps somewhere other than node2 becomes the real exit and is
            // kept; one that merely points at node2 is redundant and is deactivated.
            if (first.target != node2) {
                exitTarget = first.target;
                retained = first;
            } else {
                first.active = false;
            }
        }
        
        // A mode-0 choice node is treated as having no single exit, which sends it to the
        // single-bucket branch below.
        if (node.kind == 5 && ((ChoiceNode) node).mode == 0) {
            exitTarget = null;
        }
        
        if (exitTarget != null) {
            boolean matched = false;
            // Pending edges already bound for the exit target are redundant and are deactivated.
            for (Map.Entry<Node, List<Edge>> entry : input.entrySet()) {
                if (entry.getKey() == exitTarget) {
                    for (Edge e : entry.getValue()) {
                        e.active = false;
                    }
                    matched = true;
                    break;
                }
            }
            // With no out-edge and no matching bucket, the largest bucket not keyed by a kind-14
            // node is folded. Ties keep whichever bucket HashMap iteration meets first, because
            // the comparison is a strict >. For example, with {X:[e1,e2]}, node2 = Y and no
            // out-edges, a new edge from node to X replaces e1 and e2, and then the map is
            // cleared.
            if (node.getOutEdges().isEmpty() && !matched) {
                List<Edge> bestBucket = null;
                for (Map.Entry<Node, List<Edge>> entry : input.entrySet()) {
                    if (entry.getKey().kind != 14 && (bestBucket == null || entry.getValue().size() > bestBucket.size())) {
                        bestBucket = entry.getValue();
                    }
                }
                if (bestBucket != null && bestBucket.size() > 1) {
                    Edge sample = bestBucket.get(0);
                    // The merged edge is owned by the sample edge's owner when it lies outside
                    // node.owner, and otherwise by node.owner.
                    Node anchor = !node.owner.containsDescendant(sample.owner) ? sample.owner : node.owner;
                    Edge merged = new Edge(sample.kind, node, sample.target);
                    merged.owner = anchor;
                    node.linkEdge(merged);
                    for (Edge e : bestBucket) {
                        e.active = false;
                    }
                }
            }
            input.clear();
        } else if (input.size() == 1) {
            List<Edge> group = input.values().iterator().next();
            Node keyNode = input.keySet().iterator().next();
            if (group.size() > 1 && keyNode.kind != 14) {
                Edge sample = group.get(0);
                Node anchor = !node.owner.containsDescendant(sample.owner) ? sample.owner : node.owner;
                Edge merged = new Edge(sample.kind, node, sample.target);
                merged.owner = anchor;
                node.linkEdge(merged);
                for (Edge e : group) {
                    e.active = false;
                }
                input.put(merged.target, new ArrayList<>(Collections.singletonList(merged)));
            }
        }
        
        // A kept out-edge becomes its own bucket and overwrites any list already stored under that
        // target.
        if (retained != null) {
            input.put(retained.target, new ArrayList<>(Collections.singletonList(retained)));
        }
    }
    
    // ── 集合收集 ── 子节点端点汇聚到父节点
    // ── collect sets ── union endpoints upward
    
    public static NodeSets collectSets(Node node) {
        NodeSets sets = new NodeSets();
        // Nodes with non-null inputs are leaves and return sets holding just themselves. For
        // example, a kind-6 block with leaf children a and b first sees nodes = roots = {a, b},
        // deactivates its owned kind-4 edges from a or b, then keeps roots and resets nodes to
        // itself.
        if (node.inputs == null) {
            for (Node c : node.children) {
                NodeSets cs = collectSets(c);
                sets.nodes.addAll(cs.nodes);
                sets.roots.addAll(cs.roots);
            }
            boolean isGuarded = node.kind == 5 || node.kind == 6;
            if (isGuarded) {
                for (Edge t : node.ownedEdges) {
                    if (t.active && ((t.kind == 4 && sets.nodes.contains(t.source)) ||
                            (t.kind == 8 && sets.roots.contains(t.source)))) {
                        t.active = false;
                    }
                }
            }
                // Kind 5 hides its whole subtree from ancestors; kind 6 hides only nodes, so
                // kind-8 edges higher up can still match its roots.
                if (node.kind == 5) {
                    sets.roots.clear();
                    sets.nodes.clear();
                } else if (node.kind == 6) {
                    sets.nodes.clear();
                }
            }
                sets.nodes.add(node);
                sets.roots.add(node);
                return sets;
    }
    
    // ── 拆除非终结节点的 12 类出边 ──
    // ── detach kind-12 out-edges of non-terminal nodes ──
    
    public static void removeDead(Node node) {
        // Post-order: children drop their kind-12 out-edges before the parent does, and terminal
        // kinds keep theirs.
        for (Node c : node.children)
            removeDead(c);
        if (!node.isTerminalKind()) {
            for (Edge e : node.getOutEdgesByKind(12)) {
                node.disconnect(e);
            }
        }
    }
    
    public static void sinkGuards(Node node) {
        if (node.kind == 5) {
            // Only active kind-8 edges entering a choice node are considered.
            for (Edge t : node.getInEdgesByKind(8)) {
                if (!t.active) {
                    continue;
                }
                // descend from the anchor as deep as a child still holds the source
                Node u = t.owner;
                boolean descended;
                // At each level the first child, in children order, that holds the source and
                // passes canEnclose wins, and descent stops once no child qualifies.
                do {
                    descended = false;
                    for (Node child : u.children) {
                        if (child.containsDescendant(t.source) && Checks.canEnclose(child, t.target)) {
                            u = child;
                            descended = true;
                            break;
                        }
                    }
                } while (descended);
                
                if (u != t.owner) {
                    // The edge moves only if it actually descended and its source does not reach
                    // the new owner; it then turns from kind 8 to kind 4 and is deactivated before
                    // the deeper node adopts it.
                    if (!Checks.reaches(t.source, u)) {
                        t.source.setEdgeKind(1, t, 4);
                        t.active = false;
                        u.adoptEdge(t);
                    }
                }
            }
        }
        for (Node c : node.children)
            sinkGuards(c);
    }
    
    public static void resetFlags(Node node) {
        for (Node c : node.children)
            resetFlags(c);
        // Post-order pass that marks every out-edge active again, undoing every flag earlier
        // passes cleared.
        for (Edge e : node.getOutEdges()) {
            e.active = true;
            e.active = true;
        }
    }
    
    /**
     * Returns the edges still pending when control leaves this subtree, keyed by target. Each
     * child's map is first reduced by mergeBucket against the node that follows that child.
     */
    public static HashMap<Node, List<Edge>> gatherEntries(Node node) {
        HashMap<Node, List<Edge>> best = new HashMap<>();
        if (node.inputs != null) {
            return best;
        }
        switch (node.kind) {
            case 10: {
                LoopBlock2 loop = (LoopBlock2) node;
                // The loop root's pending edges are settled against the body as its successor,
                // then discarded; only the body's edges leave the loop.
                HashMap<Node, List<Edge>> preds = gatherEntries(loop.root);
                mergeBucket(loop.root, preds, loop.body);
                best = gatherEntries(loop.body);
                mergeBucket(loop.body, best, null);
                return best;
            }
            case 2: {
                OptionalNode opt = (OptionalNode) node;
                if (opt.body != null) {
                    best = gatherEntries(opt.body);
                    mergeBucket(opt.body, best, null);
                    // Body and alternative are each settled on their own, then their buckets are
                    // unioned, with the alternative's lists appended to or stored into the body's
                    // map.
                    HashMap<Node, List<Edge>> altBest = null;
                    if (opt.alternative != null) {
                        altBest = gatherEntries(opt.alternative);
                        mergeBucket(opt.alternative, altBest, null);
                    }
                    if (altBest != null) {
                        for (Map.Entry<Node, List<Edge>> entry : altBest.entrySet()) {
                            if (best.containsKey(entry.getKey())) {
                                best.get(entry.getKey()).addAll(entry.getValue());
                            } else {
                                best.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    return best;
                }
                // With no body, the root is settled against an empty map, so only an exit edge it
                // keeps can come back.
                mergeBucket(node.root, best, null);
                return best;
            }
            case 5: {
                best = gatherEntries(node.root);
                mergeBucket(node.root, best, node);
                return best;
            }
            case 13: {
                best = gatherEntries(node.root);
                mergeBucket(node.root, best, ((ReferenceNode) node).target);
                return best;
            }
            case 7:
            case 12: {
                for (Node c : node.children) {
                    HashMap<Node, List<Edge>> childBest = gatherEntries(c);
                    mergeBucket(c, childBest, null);
                    
                    // Kind 7 passes up every child's buckets; kind 12 passes up only those of its
                    // root child.
                    boolean mergeAll = (node.kind == 7) || (c == node.root);
                    if (mergeAll) {
                        for (Map.Entry<Node, List<Edge>> e : childBest.entrySet()) {
                            if (best.containsKey(e.getKey())) {
                                best.get(e.getKey()).addAll(e.getValue());
                            } else {
                                best.put(e.getKey(), e.getValue());
                            }
                        }
                    }
                }
                return best;
            }
            case 15: {
                int i = 0;
                // Each child is settled against the next one. For example, with [a, b, c], a is
                // settled against b and b against c, while c, settled against null, gives the
                // result. An empty children list throws at the get after the loop.
                while (i < node.children.size() - 1) {
                    Node child = node.children.get(i);
                    HashMap<Node, List<Edge>> childBest = gatherEntries(child);
                    i++;
                    mergeBucket(child, childBest, node.children.get(i));
                }
                Node lastChild = node.children.get(i);
                best = gatherEntries(lastChild);
                mergeBucket(lastChild, best, null);
                return best;
            }
            case 6: {
                StructuredBlock block = (StructuredBlock) node;
                for (int i = 0; i < block.children2.size() - 1; ++i) {
                    Node child = block.children2.get(i);
                    Node next = block.children2.get(i + 1);
                    // An empty child stands in for its first out-edge's target, so the previous
                    // child is settled against where that edge leads.
                    if (next.inputs != null && next.inputs.isEmpty()) {
                        next = next.getOutEdges().get(0).target; // an empty child stands for its first out-edge's target
                    }
                    mergeBucket(child, gatherEntries(child), next);
                }
                int last = block.children2.size() - 1;
                if (last < 0) {
                    return best;
                }
                Node lastChild = block.children2.get(last);
                // A trailing empty child is not walked; its first out-edge alone becomes the
                // pending bucket.
                if (lastChild.inputs != null && lastChild.inputs.isEmpty()) {
                    Edge out = lastChild.getOutEdges().get(0);
                    best.put(out.target, new ArrayList<>(Collections.singletonList(out)));
                    return best;
                }
                best = gatherEntries(lastChild);
                mergeBucket(lastChild, best, null);
                return best;
            }
            default:
                return best;
        }
    }
    
    /**
     * nodes and roots are endpoint sets that collectSets gathers upward; kind-6 and kind-5 nodes
     * clear them differently.
     */
    public static class NodeSets {
        public final Set<Node> nodes = new HashSet<>();
        public final Set<Node> roots = new HashSet<>();
    }
}
