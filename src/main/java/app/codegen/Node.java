/*
 * Models one node in a nested control-flow structure. Each node has ordered children keyed by
 * label, an entry child in root, and directed edges to other nodes. Every edge is recorded under
 * several integer keys in four index maps, so getEdges and getNodes can fetch edges or neighbours
 * by kind and direction. linkEdge, disconnect, retarget and setEdgeKind keep three things in step:
 * the source's out-index, the target's in-index and the owner's ownedEdges set. mergeInto and
 * replaceWith use these methods to swap one child for another or to group several children under
 * one node. The node also answers tree-parser patterns through matches and lookup, and it runs
 * topological, reachability and flag passes over its children.
 */
package app.codegen;

import app.bytecode.InsnList;
import app.expr2.BaseNode;
import app.parser.PatternNode;
import app.parser.TreeParser;
import app.remap.ClassRegistry;
import app.sets.IndexedList;
import app.sets.WrappingTextBuilder;
import decompile.fold.Edge;
import decompile.fold.TopoSorter;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The kind value must match the runtime class, because the casts below treat kind 2 as
 * OptionalNode, 5 as ChoiceNode, 6 as StructuredBlock and 8 as LoopBlock.
 */
public class Node implements PatternNode {
    /**
     * Holds the text for this class's exception messages and for the index pattern used in lookup,
     * stored as shorts. decodeString reads it back by slice and mask.
     */
    private static short[] encodedChars = new short[]{
        1172, 1173, 1166, 1242, 1171, 1175, 1162, 1174, 1183, 1175, 1183, 1172, 1166, 1183,
        1182, 5213, 5199, 5164, 5140, 5211, 331, 364, 372, 355, 366, 363, 358, 290, 359,
        358, 357, 359, 290, 374, 379, 370, 359, 291, 694, 698, 696, 677, 672, 673, 700,
        699, 690, 757, 677, 698, 678, 673, 757, 679, 688, 675, 688, 679, 678, 688, 757,
        677, 698, 678, 673, 757, 698, 679, 689, 688, 679, 757, 691, 692, 700, 697, 688,
        689, 756, 6182, 6183, 6204, 6248, 6177, 6181, 6200, 6180, 6189, 6181, 6189, 6182,
        6204, 6189, 6188
    };
    public int kind;
    public Node owner;
    /**
     * This is the entry child. getEnclosingBlock follows root links until it reaches a kind-8
     * node, so every other node on that chain needs a non-null root.
     */
    public Node root;
    public List<BaseNode> inputs;
    public Node partner;
    public boolean shadowed;
    public boolean flagged;
    /**
     * The four maps work in pairs. For each key, the edge list and the node list have the same
     * length and order: entry i of the in-node list is the source of entry i of the in-edge list,
     * and on the out side it is the target. removeIndexedEdge and retarget rely on this alignment.
     */
    public final Map<Integer, List<Edge>> outEdgesByKey = new HashMap<>();
    public final Map<Integer, List<Edge>> inEdgesByKey = new HashMap<>();
    public final Map<Integer, List<Node>> outTargetsByKey = new HashMap<>();
    public final Map<Integer, List<Node>> inSourcesByKey = new HashMap<>();
    public final IndexedList<Node, Integer> children = new IndexedList<Node, Integer>();
    /**
     * These are the edges this node is responsible for. Each edge's owner field points back here,
     * and adoptEdge moves an edge from one owner's set to another's.
     */
    public final HashSet<Edge> ownedEdges = new HashSet<>();
    public final List<BaseNode> outputs = new ArrayList<>();
    public boolean modified = false;
    public int priority = 2;
    /**
     * Refilled by computeReachable. The same set object is returned to callers, so its contents
     * change on the next call.
     */
    public HashSet<Node> reachable = new HashSet<>();
    /**
     * Serves as the key for children and as the text returned by toString.
     */
    public Integer label = ClassRegistry.context().takeAndIncrement(0);

    public Node getParentOrThrow() {
        throw new RuntimeException(decodeString(79, 94, 6216));
    }

    public void onSetup() {
    }

    public static void visitTopo(Node node, List<? super Node> order, HashSet<? super Node> visited) {
        if (visited.contains(node)) {
            return;
        }
        visited.add(node);
        // Mask 3 is not a single bit, so getEdges merges the in-edges of every Edge.KINDS value
        // that shares a bit with 3.
        List<Edge> noCycleEdges = node.getEdges(3, 0);
        for (Edge edge : noCycleEdges) {
            Node pred = edge.source;
            if (!visited.contains(pred)) {
                visitTopo(pred, order, visited);
            }
        }
        // A node is prepended only after its unvisited predecessors have been placed. So if A is
        // the only predecessor of B, visitTopo(B) produces [B, A].
        order.add(0, node);
    }

    public boolean isTerminalKind() {
        int k = this.kind;
        // The casts are safe only while kinds 2 and 5 always belong to OptionalNode and
        // ChoiceNode.
        return k == 8
            || k == 2 && ((OptionalNode) this).mode == 0
            || k == 5 && ((ChoiceNode) this).mode != 0;
    }

    public void removeEdgesTo(Node target) {
        if (target == null) {
            return;
        }
        // getOutEdges returns a fresh list, so disconnecting edges inside this loop does not
        // disturb the iteration.
        List<Edge> outs = this.getOutEdges();
        for (Edge e : outs) {
            if (e.target == target) {
                this.disconnect(e);
            }
        }
    }

    public void selectRoot() {
        if (!this.children.isEmpty()) {
            this.root = this.children.get(0);
        }
    }

    public WrappingTextBuilder createNodeView(int depth, IndexMap indexMap) {
        throw new RuntimeException(decodeString(0, 15, 1274));
    }

    /** A copy of this node without children or edges; the kinds that can be copied override it. */
    public Node duplicate() {
        throw new RuntimeException(decodeString(0, 15, 1274));
    }

    public final void unindexEdge(int side, Edge edge) {
        // Kind-2 edges are indexed under Integer.MIN_VALUE and 2. Every other edge goes under
        // Integer.MIN_VALUE, 1073741824 and its own kind. Removal must use the same key set that
        // indexEdgeKeys used when adding.
        int[] keys = edge.kind == 2
            ? new int[]{Integer.MIN_VALUE, 2}
            : new int[]{Integer.MIN_VALUE, 1073741824, edge.kind};
        for (int k : keys) {
            this.removeIndexedEdge(side, edge, k);
        }
    }

    public final void removeIndexedEdge(int dir, Edge edge, int key) {
        Map<Integer, List<Edge>> edgeIndex = dir == 0 ? this.inEdgesByKey : this.outEdgesByKey;
        Map<Integer, List<Node>> nodeIndex = dir == 0 ? this.inSourcesByKey : this.outTargetsByKey;
        List<Edge> edges = edgeIndex.get(key);
        if (edges != null) {
            // Removing the same position from both lists keeps the edge list and node list
            // aligned. indexOf finds the first equal entry.
            int idx = edges.indexOf(edge);
            if (idx >= 0) {
                edges.remove(idx);
                nodeIndex.get(key).remove(idx);
            }
        }
    }

    // XOR-decodes the slice [begin, end) of encodedChars with the given mask
    private static String decodeString(int begin, int end, int mask) {
        char[] chars = new char[end - begin];
        for (int idx = 0; idx < end - begin; ++idx) {
            chars[idx] = (char)(encodedChars[begin + idx] ^ mask);
        }
        return new String(chars);
    }

    public void disconnect(Edge edge) {
        if (edge == null) {
            return;
        }
        // Removes the edge from this node's out-index, from its owner's set and from the target's
        // in-index. The edge's own source, target and owner fields are left unchanged.
        this.unindexEdge(1, edge);
        if (edge.owner != null) {
            edge.owner.ownedEdges.remove(edge);
        }
        if (edge.target != null) {
            edge.target.removeInEdge(edge);
        }
    }

    public void mergeInto(Node content, Node srcContainer) {
        // Puts srcContainer in the children slot held by content and moves all of content's edges
        // onto srcContainer. The position is read before the removal so the new child lands at the
        // same index.
        List<Edge> inEdges = content.getInEdges();
        for (Edge edge : inEdges) {
            content.removeInEdge(edge);
            // retarget on the source points the source's out-index entry and edge.target at
            // srcContainer. srcContainer then records the edge as incoming.
            edge.source.retarget(1, edge, srcContainer);
            srcContainer.indexEdgeKeys(0, edge);
        }
        List<Edge> outEdges = content.getOutEdges();
        for (Edge edge : outEdges) {
            // disconnect leaves edge.owner set, so linkEdge adds the edge back to that owner's set
            // after the source changes.
            content.disconnect(edge);
            edge.source = srcContainer;
            srcContainer.linkEdge(edge);
        }
        int position = this.children.indexOfKey(content.label);
        this.children.removeByKey(content.label);
        this.children.insert(position, srcContainer, srcContainer.label);
        srcContainer.owner = this;
        srcContainer.partner = content.partner;
        if (this.root == content) {
            this.root = srcContainer;
        }
        ArrayList<Edge> ownedCopy = new ArrayList<>(content.ownedEdges);
        // Content's owned edges are split up. Edges not leaving srcContainer go to srcContainer.
        // Edges from srcContainer to a node outside this subtree go to this node. Edges from
        // srcContainer to a node inside this subtree lose their owner.
        for (int idx = ownedCopy.size() - 1; idx >= 0; --idx) {
            Edge edge = ownedCopy.get(idx);
            if (edge.source != srcContainer) {
                srcContainer.adoptEdge(edge);
                continue;
            }
            Node target = edge.target;
            if (this != target && !this.containsDescendant(target)) {
                this.adoptEdge(edge);
                continue;
            }
            edge.owner = null;
        }
        content.ownedEdges.clear();
    }

    public void adoptChildren() {
        for (Node child : this.children) {
            child.owner = this;
        }
    }

    @Override /* PatternNode */
    public boolean matches(app.parser.Node pattern, TreeParser parser) {
        // Only pattern nodes of kind 0 can match. Each attribute must hold, attribute kinds not
        // listed are ignored, and an empty attribute map matches any node.
        if (pattern.kind != 0) {
            return false;
        }
        for (Map.Entry<PatternNode.Kind, app.parser.Node.Attribute<Object>> attr : pattern.attributes.entrySet()) {
            switch (attr.getKey()) {
                case MATCH_KIND: {
                    if (this.kind == (Integer) attr.getValue().value) continue;
                    return false;
                }
                case BIND_NAME: {
                    if (parser.bindVariable((String)attr.getValue().value, this)) continue;
                    return false;
                }
                case CHILD_COUNT: {
                    if (this.children.size() == (Integer)attr.getValue().value) continue;
                    return false;
                }
                case INPUT_COUNT: {
                    int expected = (Integer)attr.getValue().value;
                    // An expected count of -1 requires inputs to be null rather than empty.
                    if (expected == -1) {
                        if (this.inputs == null) continue;
                        return false;
                    }
                    if (this.inputs != null && this.inputs.size() == expected) continue;
                    return false;
                }
            }
        }
        return true;
    }

    @Override /* PatternNode */
    public PatternNode lookup(app.parser.Node context, int position) {
        String idxVal;
        Object node;
        int k = context.kind;
        String digitPattern = decodeString(15, 20, 5232);
        // Context kind 0 indexes children and context kind 1 indexes inputs. Any other kind, or an
        // empty target list, returns null.
        if (k == 0 && !this.children.isEmpty()) {
            idxVal = (String)context.getAttribute(PatternNode.Kind.CHILD_INDEX);
            if (idxVal != null) {
                if (!idxVal.matches(digitPattern)) {
                    return null;
                }
                // The index wraps modulo the list size. For example, with 3 children an index of
                // "4" gives (4 + 3) % 3 = 1.
                node = this.children.get((Integer.parseInt(idxVal) + this.children.size()) % this.children.size());
            } else {
                if (position >= this.children.size()) {
                    return null;
                }
                // Without an explicit index, the caller's position is used directly and must be
                // below the size.
                node = this.children.get(position);
            }
        } else if (k == 1 && this.inputs != null && !this.inputs.isEmpty()) {
            idxVal = (String)context.getAttribute(PatternNode.Kind.LIST_INDEX);
            if (idxVal != null) {
                if (!idxVal.matches(digitPattern)) {
                    return null;
                }
                node = this.inputs.get((Integer.parseInt(idxVal) + this.inputs.size()) % this.inputs.size());
            } else {
                if (position >= this.inputs.size()) {
                    return null;
                }
                node = this.inputs.get(position);
            }
        } else {
            return null;
        }
        // Inputs are cast here as well, so every BaseNode reached through lookup must also be a
        // PatternNode.
        return (PatternNode)node;
    }

    public boolean hasFlaggedEdge() {
        for (Edge edge : this.ownedEdges) {
            // Returns true on the first owned edge that is both flagged and active.
            if (!edge.flagged || !edge.active) continue;
            return true;
        }
        return false;
    }

    public void removeInEdge(Edge edge) {
        if (edge == null) {
            return;
        }
        // Only this node's in-index is touched; the source's out-index and the owner's set are
        // left as they are.
        this.unindexEdge(0, edge);
    }

    public final void indexEdge(int dir, Edge edge, int key) {
        Map<Integer, List<Edge>> edgeIndex = dir == 0 ? this.inEdgesByKey : this.outEdgesByKey;
        Map<Integer, List<Node>> nodeIndex = dir == 0 ? this.inSourcesByKey : this.outTargetsByKey;
        edgeIndex.computeIfAbsent(key, unused -> new ArrayList<>()).add(edge);
        // Stores the far end of the edge: the source for in-entries and the target for
        // out-entries. This keeps the node list parallel to the edge list.
        nodeIndex.computeIfAbsent(key, unused -> new ArrayList<>()).add(dir == 0 ? edge.source : edge.target);
    }

    /**
     * Rewires one end of an edge without removing it from this node's index. Only the stored
     * neighbour is replaced. The replacement's own index is not updated, so callers must index the
     * edge there themselves, as mergeInto and replaceWith do.
     */
    public void retarget(int dir, Edge edge, Node replacement) {
        Map<Integer, List<Edge>> edgeIndex = dir == 0 ? this.inEdgesByKey : this.outEdgesByKey;
        Map<Integer, List<Node>> nodeIndex = dir == 0 ? this.inSourcesByKey : this.outTargetsByKey;
        int[] keys = edge.kind == 2
            ? new int[]{Integer.MIN_VALUE, 2}
            : new int[]{Integer.MIN_VALUE, 1073741824, edge.kind};
        for (int k : keys) {
            List<Edge> edges = edgeIndex.get(k);
            if (edges == null) continue;
            int idx = edges.indexOf(edge);
            if (idx < 0) continue;
            nodeIndex.get(k).set(idx, replacement);
        }
        if (dir == 0) {
            edge.source = replacement;
        } else {
            edge.target = replacement;
        }
    }

    public void setEdgeKind(int dir, Edge edge, int newKind) {
        int oldKind = edge.kind;
        if (oldKind == newKind) {
            return;
        }
        // Kind 2 uses a different key set with no 1073741824 entry, so an edge cannot move into or
        // out of kind 2 this way.
        if (oldKind == 2 || newKind == 2) {
            throw new RuntimeException(decodeString(20, 38, 258));
        }
        // Only the per-kind key changes. The Integer.MIN_VALUE and 1073741824 entries keep their
        // original positions.
        this.removeIndexedEdge(dir, edge, oldKind);
        this.indexEdge(dir, edge, newKind);
        if (dir == 1) {
            // edge.kind is still the old value during this call, so the target removes the edge
            // under oldKind. That is why the assignment comes last.
            edge.target.setEdgeKind(0, edge, newKind);
        }
        edge.kind = newKind;
    }

    public void replaceWith(Node other) {
        // Makes other, whose children are existing children of this node, take their place as a
        // single child. External edges into the group's root are redirected to other.
        Node otherRoot = other.root;
        Node otherPartner = other.partner;
        IndexedList<Node, Integer> otherChildren = other.children;
        if (otherPartner != null) {
            // Looks at the partner's in-edges under the all-but-kind-2 key. Those coming from
            // inside other become kind 4 and are owned by other.
            List<Edge> partnerOuts = otherPartner.getEdges(1073741824, 0);
            for (Edge e : partnerOuts) {
                if (!other.containsDescendant(e.source)) continue;
                e.source.setEdgeKind(1, e, 4);
                other.adoptEdge(e);
            }
        }
        List<Edge> rootIns = otherRoot.getInEdges();
        for (Edge e : rootIns) {
            // Non-kind-2 edges from inside the group to the root become kind 8 and are owned by
            // other. Every root in-edge, internal or not, is then redirected to point at other.
            if (e.kind != 2 && other.containsDescendant(e.source)) {
                e.source.setEdgeKind(1, e, 8);
                other.adoptEdge(e);
            }
            otherRoot.removeInEdge(e);
            e.source.retarget(1, e, other);
            other.indexEdgeKeys(0, e);
        }
        // If this node's entry child moves into the group, other becomes the entry.
        if (otherChildren.containsKey(this.root.label)) {
            this.root = other;
        }
        // Collects the kind-2 targets that the root and every child all share. A shared target
        // outside the group gets one kind-2 edge from other, carrying a copy of the root edge's
        // flags, and the children's own edges to shared targets are removed.
        List<Node> sumSrcs = otherRoot.getNodes(2, 1);
        HashSet<Node> srcs = new HashSet<Node>(sumSrcs);
        for (Node child : otherChildren) {
            List<Node> childSrcs = child.getNodes(2, 1);
            srcs.retainAll(childSrcs);
        }
        if (!srcs.isEmpty()) {
            List<Edge> fents = otherRoot.getEdges(2, 1);
            for (Edge e : fents) {
                Node dst = e.target;
                if (!srcs.contains(dst) || otherChildren.containsKey(dst.label)) continue;
                List<String> flags = e.flags;
                Edge newEdge = new Edge(2, other, dst);
                if (flags != null) {
                    newEdge.flags = new ArrayList<String>(flags);
                }
                other.linkEdge(newEdge);
            }
            for (Node child : otherChildren) {
                List<Edge> childEdges = child.getEdges(2, 1);
                for (Edge e : childEdges) {
                    if (!srcs.contains(e.target)) continue;
                    child.disconnect(e);
                }
            }
        }
        if (otherPartner != null) {
            // A kind-1 edge to the partner is added only when other has no kind-2 edge to it
            // already.
            List<Node> otherPartners = other.getNodes(2, 1);
            if (!otherPartners.contains(otherPartner)) {
                other.linkEdge(new Edge(1, other, otherPartner));
            }
        }
        for (Node child : otherChildren) {
            // The grouped children leave this list and other is appended at the end, not placed at
            // their old positions.
            this.children.removeByKey(child.label);
        }
        this.children.addWithKey(other, other.label);
        other.adoptChildren();
        other.owner = this;
        // Reachability is computed before the flags, and kind 6 then reorders its children.
        other.computeReachable();
        other.updateFlags();
        if (other.kind == 6) {
            ((StructuredBlock)other).reorderChildren();
        }
    }

    public void adoptEdge(Edge edge) {
        if (edge.owner != null) {
            edge.owner.ownedEdges.remove(edge);
        }
        edge.owner = this;
        this.ownedEdges.add(edge);
    }

    public void linkEdge(Edge edge) {
        // This assumes edge.source is this node: the out-index here and the in-index on the target
        // are both filled.
        this.indexEdgeKeys(1, edge);
        if (edge.owner != null) {
            edge.owner.ownedEdges.add(edge);
        }
        edge.target.indexEdgeKeys(0, edge);
    }

    public final void indexEdgeKeys(int dir, Edge edge) {
        int[] keys = edge.kind == 2
            ? new int[]{Integer.MIN_VALUE, 2}
            : new int[]{Integer.MIN_VALUE, 1073741824, edge.kind};
        for (int k : keys) {
            this.indexEdge(dir, edge, k);
        }
    }

    public HashSet<Node> computeReachable() {
        // Works bottom-up. It unions the children's sets, then drops the blocks of non-root
        // children because they are internal. It adds the blocks that kind-8 out-edges lead to,
        // and kind 5 also drops its own root's block.
        this.reachable.clear();
        for (Node child : this.children) {
            this.reachable.addAll(child.computeReachable());
        }
        for (Node child : this.children) {
            if (child == this.root) continue;
            this.reachable.remove(child.getEnclosingBlock());
        }
        List<Edge> exitEdges = this.getEdges(8, 1);
        for (Edge edge : exitEdges) {
            this.reachable.add(edge.target.getEnclosingBlock());
        }
        if (this.kind == 5) {
            this.reachable.remove(this.root.getEnclosingBlock());
        }
        return this.reachable;
    }

    public void onPortsChanged(BaseNode oldPort, BaseNode newPort) {
    }

    public void updateFlags() {
        // Children are updated first so their flags are current before this node combines them.
        for (Node child : this.children) {
            child.updateFlags();
        }
        int k = this.kind;
        switch (k) {
            // Kinds 0, 10 and 13 keep whatever flag values they already have.
            case 0: {
                break;
            }
            case 2: 
            case 15: {
                this.flagged = false;
                for (Node child : this.children) {
                    this.flagged |= child.flagged;
                }
                break;
            }
            case 8: {
                // Kind 8 sets flagged to true when any instruction has opcode 195 and otherwise
                // leaves it as it was. shadowed follows whether the last opcode is 194, and an
                // empty or null list changes neither.
                InsnList insns = ((LoopBlock)this).block.data;
                if (insns != null && insns.size() > 0) {
                    for (int i = 0; i < insns.size(); ++i) {
                        if (insns.get(i).opcode != 195) continue;
                        this.flagged = true;
                        break;
                    }
                    this.shadowed = insns.last().opcode == 194;
                    break;
                }
                break;
            }
            case 10: 
            case 13: {
                break;
            }
            default: {
                // flagged is the OR of the children's flags, so a node with no children ends up
                // false.
                this.flagged = false;
                for (Node child : this.children) {
                    this.flagged |= child.flagged;
                }
            }
        }
    }

    public boolean includes(Node other) {
        return this == other || this.containsDescendant(other);
    }

    public List<Edge> getInEdges() {
        return this.getEdges(Integer.MIN_VALUE, 0);
    }

    public List<Edge> getOutEdges() {
        return this.getEdges(Integer.MIN_VALUE, 1);
    }

    public LoopBlock getEnclosingBlock() {
        // Follows root links down to the first kind-8 node. A node whose chain reaches a null root
        // before that point throws.
        if (this.kind == 8) {
            return (LoopBlock)this;
        }
        return this.root.getEnclosingBlock();
    }

    // A single-bit mask reads one key directly; otherwise every matching kind is merged
    public final List<Edge> getEdges(int mask, int dir) {
        Map<Integer, List<Edge>> index = dir == 0 ? this.inEdgesByKey : this.outEdgesByKey;
        // Integer.MIN_VALUE and 1073741824 are single bits, so the all-edges and all-but-kind-2
        // keys take the direct path; mask 0 does too and reads key 0. Both paths return a new
        // list.
        if ((mask & mask - 1) == 0) {
            List<Edge> direct = index.get(mask);
            if (direct == null) {
                return new ArrayList<Edge>();
            }
            return new ArrayList<Edge>(direct);
        }
        ArrayList<Edge> merged = new ArrayList<Edge>();
        int[] kinds = Edge.KINDS;
        for (int k : kinds) {
            List<Edge> part;
            if ((mask & k) == 0 || (part = index.get(k)) == null) continue;
            merged.addAll(part);
        }
        return merged;
    }

    public List<Node> getNodes(int mask, int dir) {
        Map<Integer, List<Node>> index = dir == 0 ? this.inSourcesByKey : this.outTargetsByKey;
        // Mirrors getEdges over the node maps with the same keys and kind order. So entry i of
        // getNodes(m, d) is the far end of entry i of getEdges(m, d).
        if ((mask & mask - 1) == 0) {
            List<Node> direct = index.get(mask);
            if (direct == null) {
                return new ArrayList<Node>();
            }
            return new ArrayList<Node>(direct);
        }
        ArrayList<Node> merged = new ArrayList<Node>();
        int[] kinds = Edge.KINDS;
        for (int k : kinds) {
            List<Node> part;
            if ((mask & k) == 0 || (part = index.get(k)) == null) continue;
            merged.addAll(part);
        }
        return merged;
    }

    public boolean containsDescendant(Node node) {
        // Searches depth-first and is not reflexive, so a node does not contain itself; includes
        // adds that case.
        if (this.children.contains(node)) {
            return true;
        }
        for (Node child : this.children) {
            if (!child.containsDescendant(node)) continue;
            return true;
        }
        return false;
    }

    public static <T> void normalizeKeys(Map<Integer, List<T>> map) {
        // Drops the kind-2 key and makes the all-edges key a copy of the all-but-kind-2 key. Edge
        // and node maps must be normalized together to stay aligned.
        map.remove(2);
        List<T> merged = map.get(1073741824);
        if (merged != null) {
            map.put(Integer.MIN_VALUE, new ArrayList<T>(merged));
        } else {
            map.remove(Integer.MIN_VALUE);
        }
    }

    public Set<Node> getNodeSet(int mask, int dir) {
        return new HashSet<Node>(this.getNodes(mask, dir));
    }

    @Override
    public String toString() {
        return this.label.toString();
    }

    public List<Edge> getInEdgesByKind(int kind) {
        return this.getEdges(kind, 0);
    }

    public List<Object> asList() {
        return new ArrayList<Object>(this.children);
    }

    public List<Node> sortTopologically(List<Node> order) {
        ArrayList<Node> sorted = new ArrayList<Node>();
        List<Node> roots = order;
        if (roots == null) {
            // When no start order is given, the roots come from TopoSorter.
            TopoSorter graph = new TopoSorter(this);
            roots = TopoSorter.sortFrom(graph.roots);
        }
        HashSet<Node> visited = new HashSet<Node>();
        for (Node entry : roots) {
            Node.visitTopo(entry, sorted, visited);
        }
        // Throws unless the traversal placed exactly as many nodes as there are children.
        if (sorted.size() != this.children.size()) {
            throw new RuntimeException(decodeString(38, 79, 725));
        }
        return sorted;
    }

    public List<Edge> getOutEdgesByKind(int kind) {
        return this.getEdges(kind, 1);
    }

    public List<Node> orderFromRoot() {
        // Iterative depth-first search from root. stack holds the path, and cursors holds, for
        // each frame, the out-edge index to resume from.
        Node rootNode = this.root;
        ArrayList<Node> order = new ArrayList<Node>();
        LinkedList<Node> stack = new LinkedList<Node>();
        LinkedList<Integer> cursors = new LinkedList<Integer>();
        HashSet<Node> visited = new HashSet<Node>();
        stack.add(rootNode);
        cursors.add(0);
        while (!stack.isEmpty()) {
            Node current = stack.getLast();
            int cursor = cursors.removeLast();
            visited.add(current);
            List<Edge> outEdges = current.getOutEdges();
            int i = cursor;
            while (i < outEdges.size()) {
                Edge edge = outEdges.get(i);
                Node target = edge.target;
                // Only unvisited targets of kind-1 or kind-2 edges are entered. The current node's
                // resume point i + 1 is pushed before the child and its start index 0.
                if (!visited.contains(target) && (edge.kind == 1 || edge.kind == 2)) {
                    cursors.add(i + 1);
                    stack.add(target);
                    cursors.add(0);
                    break;
                }
                ++i;
            }
            // A node is prepended once all its edges are exhausted, which gives reverse postorder.
            // With R→A, A→B and R→B, the result is [R, A, B].
            if (i != outEdges.size()) continue;
            order.add(0, current);
            stack.removeLast();
        }
        return order;
    }
}
