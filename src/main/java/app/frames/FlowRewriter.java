/*
 * Rewrites a graph of Node objects in place, merging nested branches, multi-way references and
 * loops into combined nodes whose kind is the numeric start value. analyzeNode drives the pass: it
 * recurses along the edges each kind uses, guarded by a BitSet of visited ids and the 1266696506
 * mask, calls tryRewrite on branch kinds until nothing changes, and uses the helpers to find
 * joins, cut chains and rebuild nodes. Nodes refer to one another through owner, child, prev,
 * next, parent, links and refs, and each keeps a dependents set of its users, so rewrites pair an
 * edge change with replaceNode or a dependents update. Sentinels on Node such as NO_NODE,
 * FLAG_INLINE, FLAG_CONST, FLAG_SHADOW and FLAG_EXPORT mark edges that later steps replace or
 * test. Several chain walks throw a RuntimeException when they meet the same edge twice instead of
 * looping.
 */
package app.frames;

import app.model3.Node;
import app.model3.NodeList;
import app.model9.Response;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FlowRewriter {
    /**
     * Character codes that decodeString XORs with a per-call key; each caller reads a fixed slice,
     * e.g. decodeString(0, 4, 5664) turns the first four entries into a four-character string.
     */
    private static short[] encodedStrings = {
        5731, 5711, 5700, 5701, 70, 74, 9, 2, 3, 6, 14, 87, 5775, 5770, 5771,
        5868, 5819, 5805, 5816, 5807, 5796, 5800, 5795, 5803, 5878, 5868, 5820, 5805, 5822, 5801, 5794, 5816, 5873,
        1827, 1807, 1796, 1797, 9296, 9301, 9300, 9267, 9316, 9330, 9319, 9328,
        9339, 9335, 9340, 9332, 9257, 9267, 9315, 9330, 9313, 9334, 9341, 9319, 9262,
        9732, 9736, 9803, 9792, 9793, 9796, 9804, 9749,
        9282, 9287, 9286, 9249, 9334, 9312, 9333, 9314,
        9321, 9317, 9326, 9318, 9275, 9249, 9329, 9312, 9331, 9316, 9327, 9333, 9276,
        831, 819, 880, 891, 890, 895, 887, 814
    };

    /**
     * Tries one local merge around a node that has two successors, owner and child, and returns
     * true when the graph changed; callers loop on it until it returns false. Nested single-user
     * 268435456 owners are merged first, then successors matching the NODEBITS mask are simplified
     * recursively and folded in as branches or a diamond. A 32768 node that matches nothing is
     * still normalized to 262144, which counts as a change.
     */
    public static
    boolean tryRewrite(Node node) {
        Node owner = node.owner;
        Node child = node.child;

        boolean result = false;
        // Only an owner that is a 268435456 node with node as its one user enters the nested
        // rewrites, so changing it touches no other user.
        if (owner.start == 268435456 && owner.dependents.size() == 1) {
            Node inner = owner.owner;
            if (inner.hasFlag(294912)) {
                if (child.hasFlag(268435460) && inner == child.owner &&
                    child.dependents.size() == 1 && inner.dependents.size() == 2) {
                    // StackAnalyzer.computeMinStack picks the variant: -1 on inner gives the
                    // one-level merge here, while the else branch needs -2 on a deeper node of the
                    // same shape.
                    if (StackAnalyzer.computeMinStack(inner) == -1) {
                        // merge the nested condition into this node
                        int length = inner.length;
                        // inner's range and successors are saved before inner is overwritten with
                        // node's fields below; node takes these saved values once it becomes the
                        // combined node.
                        int end = inner.end;
                        Node innerOwner = inner.owner;
                        Node innerChild = inner.child;

                        // A 32768 node is normalized to 262144 before inner copies node.start, so
                        // inner inherits the normalized kind.
                        if (node.start == 32768) {
                            node.start = 262144;
                        }

                        // Only an unflagged 262144 inner causes node to be toggled; a flagged
                        // inner or any other kind leaves node as it is.
                        if (inner.start == 262144 && !inner.flagged) {
                            node.toggle();
                        }

                        // inner is turned into the plain body placed in node's former position,
                        // with node's kind, range, parent, prev and next, no successors and no
                        // users; node reaches it through parent.
                        inner.start = node.start;
                        inner.length = node.length;
                        inner.end = node.end;
                        inner.owner = Node.NO_NODE;
                        inner.child = Node.NO_NODE;
                        inner.parent = node.parent;
                        inner.prev = node.prev;
                        inner.next = node.next;
                        inner.dependents.clear();

                        // node becomes the 2097152 combined node over inner's old range, holding
                        // its two former successors as prev and next and inheriting inner's owner
                        // and child.
                        node.start = 2097152;
                        node.length = length;
                        node.end = end;
                        node.parent = inner;
                        node.prev = node.owner;
                        node.next = node.child;
                        node.owner = innerOwner;
                        node.child = innerChild;

                        // The former successors keep only the prev/next link from node, so their
                        // owner edges are cleared here and their user sets emptied below.
                        node.prev.owner = Node.NO_NODE;
                        node.next.owner = Node.NO_NODE;

                        // Done after node.owner and node.child are set, so inner's former
                        // successors and node agree on the new edges.
                        innerOwner.replaceNode(inner, node);
                        innerChild.replaceNode(inner, node);

                        node.prev.dependents.clear();
                        node.next.dependents.clear();

                        return true;
                    } else {
                        // Two-level case: inner's owner is again a single-user 268435456 node
                        // whose owner deep repeats the same shape with a minimum stack of -2, and
                        // both levels are collapsed in one step.
                        Node innerOwner = inner.owner;
                        Node innerChild = inner.child;

                        if (innerOwner.start == 268435456 && innerOwner.dependents.size() == 1) {
                            Node deep = innerOwner.owner;
                            if (deep.hasFlag(294912) && innerChild.hasFlag(268435460) &&
                                deep == innerChild.owner && innerChild.dependents.size() == 1 && deep.dependents.size() == 2 &&
                                StackAnalyzer.computeMinStack(deep) == -2) {
                                int length = deep.length;
                                int end = deep.end;
                                Node deepOwner = deep.owner;
                                Node deepChild = deep.child;

                                // copy1 is a 262144 copy of node that becomes the body of deep;
                                // deep turns into a 2097152 node over node's former successors,
                                // spanning copy1.end.
                                Node copy1 = node.group.copyNode(node);
                                copy1.start = 262144;

                                node.owner.owner = Node.NO_NODE;
                                node.owner.dependents.clear();
                                node.child.owner = Node.NO_NODE;
                                node.child.dependents.clear();

                                deep.start = 2097152;
                                deep.length = copy1.end;
                                deep.end = copy1.end;
                                deep.parent = copy1;
                                deep.prev = node.owner;
                                deep.next = node.child;
                                deep.owner = Node.NO_NODE;
                                deep.child = Node.NO_NODE;
                                copy1.owner = Node.NO_NODE;
                                copy1.child = Node.NO_NODE;

                                // The same conversion for inner: copy2 becomes its body and inner
                                // becomes a 2097152 node over its own former successors.
                                Node copy2 = inner.group.copyNode(inner);
                                copy2.start = 262144;

                                inner.owner.owner = Node.NO_NODE;
                                inner.owner.dependents.clear();
                                inner.child.owner = Node.NO_NODE;
                                inner.child.dependents.clear();

                                inner.start = 2097152;
                                inner.length = copy2.end;
                                inner.end = copy2.end;
                                inner.parent = copy2;
                                inner.prev = inner.owner;
                                inner.next = inner.child;
                                inner.owner = Node.NO_NODE;
                                inner.child = Node.NO_NODE;
                                copy2.owner = Node.NO_NODE;
                                copy2.child = Node.NO_NODE;

                                // node is reused as the outer 262144 node over deep's saved range,
                                // with deep and inner as its prev and next parts and deep's
                                // successors as its own.
                                node.start = 262144;
                                node.length = length;
                                node.end = end;
                                node.prev = deep;
                                node.next = inner;
                                node.owner = deepOwner;
                                node.child = deepChild;

                                deepOwner.replaceNode(deep, node);
                                deepChild.replaceNode(deep, node);

                                return true;
                            }
                        }
                    }
                }

                // When inner's owner or child leads back to child and the bytes match
                // tryRewriteCheck, node is replaced by a 268435456 node pointing at inner; the
                // opcode argument is 153 on the owner side and 154 on the child side.
                if (inner.owner == child && tryRewriteCheck(owner, inner, 153)) {
                    replaceWithCopy(node, owner, inner);
                    return true;
                } else if (inner.child == child && tryRewriteCheck(owner, inner, 154)) {
                    replaceWithCopy(node, owner, inner);
                    return true;
                }

                // Fallback when inner has node's owner as its only user: owner becomes a 262144
                // node with inner's successors and inner is set to start 0.
                if (inner.dependents.size() == 1) {
                    owner.start = 262144;
                    owner.owner = inner.owner;
                    owner.child = inner.child;

                    inner.owner.replaceNode(inner, owner);
                    inner.child.replaceNode(inner, owner);

                    inner.start = 0;

                    return true;
                }
            }
        }

        // Both the owner path and the child path below test this mask, so a successor that fails
        // it is not merged as a branch here.
        final int NODEBITS = 3964928;

        if (owner.hasFlag(NODEBITS)) {
            final int output = node.getEnd();
            // Only a successor that starts at most one position after node's end is merged; for
            // node ending at 40, an owner starting at 40 or 41 qualifies and one at 42 does not.
            if (owner.getStart() - output <= 1) {
                // The successor is simplified first, recursively, so the pattern checks below see
                // its rewritten shape; its result is kept as this call's result if no later case
                // returns.
                result = tryRewrite(owner);

                if (owner.hasFlag(NODEBITS) && owner.dependents.size() == 1) {
                    // owner's own owner is node's child, so both paths meet: node becomes a 524288
                    // branch whose prev is the toggled copy from duplicateNode and whose next is
                    // owner.
                    if (owner.owner == child) {
                        replaceWithBranch(node, duplicateNode(node), 524288, owner);
                        return true;
                    } else if (owner.child == child) {
                        // The meeting point sits on owner's child side instead, so kind 1048576
                        // and the untoggled copy from makeVariant are used.
                        replaceWithBranch(node, makeVariant(node), 1048576, owner);
                        return true;
                    }

                    // child is simplified the same way before testing whether both successors
                    // branch to the same pair of nodes.
                    if (child.hasFlag(NODEBITS)) {
                        result = tryRewrite(child);
                        if (child.hasFlag(NODEBITS)) {
                            // Same pair in the same order is a plain diamond; in crossed order
                            // child is toggled after rewriteDiamond.
                            if (owner.owner == child.owner && owner.child == child.child) {
                                rewriteDiamond(node);
                                return true;
                            } else if (owner.child == child.owner && owner.owner == child.child) {
                                rewriteDiamond(node);
                                child.toggle();
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Mirror of the owner path for child; the kinds 1048576 and 524288 swap relative to the
        // owner case because the shared successor sits on the other side.
        if (child.hasFlag(NODEBITS)) {
            int output = node.getEnd();
            if (child.getStart() - output <= 1) {
                result = tryRewrite(child);

                if (child.hasFlag(NODEBITS) && child.dependents.size() == 1) {
                    if (child.child == owner) {
                        replaceWithBranch(node, duplicateNode(node), 1048576, child);
                        return true;
                    } else if (child.owner == owner) {
                        replaceWithBranch(node, makeVariant(node), 524288, child);
                        return true;
                    }
                }
            }
        }

        // A 32768 node that matched nothing is normalized and reports a change; the caller's next
        // call then finds 262144 and does not take this branch again.
        if (node.start == 32768) {
            node.start = 262144;
            return true;
        }

        return result;
    }

    // replaces every loop-end (FLAG_INLINE) link reachable from node with a jump to target
    public static
    void resolvePlaceholders(BitSet visited, Node target, Node node) {
        // Depth-first walk over the edges selected by node.start; visited ids and the 1266696506
        // mask stop revisits and sentinels, so each node is processed at most once. Each edge
        // holding FLAG_INLINE gets a new node from createSharedCopy, other edges are walked
        // further.
        if (node.hasFlag(1266696506) || visited.get(node.id))
            return;
        visited.set(node.id);

        // Kinds listed together share one set of edges; fall-through cases handle one extra edge
        // (owner, prev or next) before the shared links, refs or prev step.
        switch (node.start) {
            case 1:
            case 4:
            case 4194304:
            case 67108864:
            case 268435456:
                break;

            case 128: {
                Node current = node.owner;
                if (current == Node.FLAG_INLINE) {
                    // createSharedCopy swaps the placeholder for a fresh node that records node as
                    // its only user.
                    node.owner = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, current);
                }
            }
            // fall through
            case 64:
                for (Node.Link link : node.links) {
                    Node linked = link.node;
                    if (linked == Node.FLAG_INLINE) {
                        link.node = createSharedCopy(node, target);
                        continue;
                    }
                    resolvePlaceholders(visited, target, linked);
                }
                // 64 and 128 nodes return here, so the owner step after the switch does not run
                // for them; a 128 node already handled owner above.
                return;

            case 1024:
            case 2048:
            case 4096: {
                Node prev = node.prev;
                if (prev == Node.FLAG_INLINE) {
                    node.prev = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, prev);
                }
            }
            // fall through
            case 512:
                // Each reference target is treated like a single edge: a placeholder is replaced,
                // anything else is walked.
                for (Node.Reference ref : node.refs) {
                    Node refTarget = ref.target;
                    if (refTarget == Node.FLAG_INLINE) {
                        ref.target = createSharedCopy(node, target);
                        continue;
                    }
                    resolvePlaceholders(visited, target, refTarget);
                }
                return;

            case 8192:
            case 32768:
            case 262144: {
                Node child = node.child;
                if (child == Node.FLAG_INLINE) {
                    node.child = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, child);
                }
                break;
            }

            case 131072:
            case 536870912: {
                Node next = node.next;
                if (next == Node.FLAG_INLINE) {
                    node.next = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, next);
                }
            }
            // fall through
            case 65536: {
                Node prev = node.prev;
                if (prev == Node.FLAG_INLINE) {
                    node.prev = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, prev);
                }
                break;
            }

            // These two kinds walk prev and next and return without the trailing owner step.
            case 524288:
            case 1048576: {
                Node prev = node.prev;
                if (prev == Node.FLAG_INLINE) {
                    node.prev = createSharedCopy(node, target);
                } else {
                    resolvePlaceholders(visited, target, prev);
                }
                Node next = node.next;
                if (next == Node.FLAG_INLINE) {
                    node.next = createSharedCopy(node, target);
                    return;
                }
                resolvePlaceholders(visited, target, next);
                return;
            }

            default:
                return;
        }

        // Kinds that break out of the switch continue along owner last; a placeholder there is
        // replaced and ends the walk.
        Node owner = node.owner;
        if (owner == Node.FLAG_INLINE) {
            node.owner = createSharedCopy(node, target);
            return;
        }
        resolvePlaceholders(visited, target, owner);
    }

    /**
     * Tests a byte pattern in the code bytes of a Response attribute looked up on node's group's
     * group: other must span exactly three bytes, the byte at node.length must be 3 followed by
     * 167 or 200, and the byte at other.length must equal opcode. E.g. other with length 10 and
     * end 13 passes both span checks, and then only the three byte tests decide.
     */
    public static
    boolean tryRewriteCheck(Node node, Node other, int opcode) {
        if (other.end - other.length == 3) {
            byte[] code = ((Response)node.group.group.getAttribute(decodeString(0, 4, 5664))).body;

            int start = node.length;
            int otherStart = other.length;

            if ((code[start] == 3) &&
                (((code[start + 1] & 0xff) == 167) ||
                 ((code[start + 1] & 0xff) == 200)) &&
                ((code[otherStart] & 0xff) == opcode) &&
                (otherStart + 3 == other.end))
                return true;
        }

        return false;
    }

    /**
     * Turns node into a 268435456 node whose owner is target, drops node from its child's users
     * and clears child, then lets target replace owner with node and sets owner to start 0. Start
     * 0 falls into the default case of every switch-based walk in this class, so later walks stop
     * at owner.
     */
    public static
    void replaceWithCopy(Node node, Node owner, Node target) {
        node.start = 268435456;
        node.owner = target;
        node.child.dependents.remove(node);
        node.child = Node.NO_NODE;
        node.flagged = false;
        target.replaceNode(owner, node);
        owner.start = 0;
    }

    /**
     * Rewrites node into a 65536 node: a successor-free copy of node becomes its parent, prev is
     * the given prev, next is null and owner is target. other is unhooked from target by clearing
     * its owner and removing it from target's users. end is other's end, or node's end when
     * other.end is 0; e.g. other.end 0 with node.end 57 keeps 57.
     */
    public static
    void absorbInto(Node node, Node prev, Node other, Node target) {
        Node copy = node.group.copyNode(node);

        copy.owner = Node.NO_NODE;
        copy.child = Node.NO_NODE;

        int end = other.end;
        if (end == 0) {
            end = node.end;
        }

        other.owner = Node.NO_NODE;
        target.dependents.remove(other);

        node.start = 65536;
        node.end = end;
        node.parent = copy;
        node.prev = prev;
        node.next = null;
        node.owner = target;
    }

    /**
     * Like absorbInto but keeps a next part: node becomes kind code with prev and next, both other
     * and third are unhooked from owner, and owner gains node as a user. end takes the first
     * nonzero of third.end, other.end and node.end; e.g. 0, 0 and 80 give 80.
     */
    public static
    void rebuildSequence(int code, Node node, Node prev, Node other,
        Node next, Node third, Node owner) {
        Node copy = node.group.copyNode(node);

        copy.owner = Node.NO_NODE;
        copy.child = Node.NO_NODE;

        int end = third.end;
        if (end == 0) {
            end = other.end;
            if (end == 0) {
                end = node.end;
            }
        }

        other.owner = Node.NO_NODE;
        owner.dependents.remove(other);

        third.owner = Node.NO_NODE;
        owner.dependents.remove(third);

        owner.dependents.add(node);

        node.start = code;
        node.end = end;
        node.parent = copy;
        node.prev = prev;
        node.next = next;
        node.owner = owner;
    }

    /**
     * For a 32768 node returns a fresh 262144 node with the same range, numbered by group.nodes'
     * size before it is appended; for any other kind returns a copy from copyNode that is then
     * toggled.
     */
    public static
    Node duplicateNode(Node node) {
        if (node.start == 32768) {
            NodeList group = node.group;
            int length = node.length;
            int end = node.end;

            Node copy = new Node(group, group.nodes.size(), 262144, length, end, false);
            group.nodes.add(copy);

            return copy;
        }

        Node copy = node.group.copyNode(node);
        copy.toggle();

        return copy;
    }

    /**
     * Same as duplicateNode but without the toggle: 32768 maps to a new 262144 node from
     * createNode, other kinds to a plain copy.
     */
    public static
    Node makeVariant(Node node) {
        if (node.start == 32768) {
            return node.group.createNode(262144, node.length, node.end);
        }

        return node.group.copyNode(node);
    }

    /**
     * Searches for a node of kind 32768, 65536, 262144, 524288 or 1048576 with no such node beyond
     * it: child is searched first, then owner, and the node itself is returned only when both give
     * null. Single-edge kinds forward along owner; sentinels, visited nodes and other kinds give
     * null.
     */
    public static
    Node findLeafNode(BitSet visited, Node node) {
        if (node.hasFlag(1266696506)) {
            return null;
        }

        if (visited.get(node.id)) {
            return null;
        }
        visited.set(node.id);

        switch (node.start) {
            default:
                break;

            case 1:
            case 4:
            case 64:
            case 128:
            case 512:
            case 1024:
            case 2048:
            case 4096:
            case 8192:
            case 131072:
            case 4194304:
                return findLeafNode(visited, node.owner);

            case 32768:
            case 65536:
            case 262144:
            case 524288:
            case 1048576: {
                Node child = findLeafNode(visited, node.child);
                if (child != null) {
                    return child;
                }
                Node owner = findLeafNode(visited, node.owner);
                if (owner != null) {
                    return owner;
                }
                return node;
            }
        }

        return null;
    }

    /**
     * Creates a 1073741824 node spanning node.length to owner.length whose only user is node, and
     * removes node from owner's users; resolvePlaceholders puts the result in the edge that held
     * FLAG_INLINE.
     */
    public static
    Node createSharedCopy(Node node, Node owner) {
        HashSet<Node> dependants = new HashSet<Node>();
        dependants.add(node);

        owner.dependents.remove(node);

        return node.group.createNodeWithDependents(1073741824, node.length, owner.length, dependants);
    }

    /**
     * Rewrites each reached node by kind and reports whether its region was accepted; successor
     * results are combined with a non-short-circuit &, so one false below makes the caller false
     * while all successors are still walked. visited limits each node to one visit, and marked
     * carries ids that a 512 node sets for the 8192 case.
     */
    public static
    boolean analyzeNode(BitSet visited, Node node, BitSet marked) {
        // ownerVisited starts as visited; only the 4194304 case replaces it with a cloned set
        // before the final owner walk.
        BitSet ownerVisited = visited;

        if (node.hasFlag(1266696506))
            return true;

        if (visited.get(node.id))
            return true;
        visited.set(node.id);

        // Decoded pieces of the exception message built when a chain walk below meets the same
        // edge twice.
        String separator = decodeString(4, 12, 106);
        String messagePrefix = decodeString(12, 33, 5836);

        switch (node.start) {
            default:
                return true;

            // Kinds with a single successor continue along owner.
            case 1:
            case 4:
            case 128:
            case 1024:
            case 2048:
            case 4096:
            case 65536:
            case 131072:
            case 268435456:
                return analyzeNode(visited, node.owner, marked);

            case 64: {
                // First pass over links: best is the greatest link depth, plainLink the last
                // non-shadow link and shadowLink the last shadow link; with depths 2, 5 and 3,
                // best is 5.
                int best = -1;
                Node.Link plainLink = null;
                Node.Link shadowLink = null;

                for (Node.Link link : node.links) {
                    int value = link.depth;

                    if (best < value)
                        best = value;

                    if (link.shadow)
                        shadowLink = link;
                    else
                        plainLink = link;
                }

                // With only shadow links, plainLink falls back to the shadow one.
                if (plainLink == null)
                    plainLink = shadowLink;

                BitSet elim = new BitSet();
                HashSet<Node> nodesWithSameDepth = new HashSet<Node>();

                Node commonDepNode = null;

                // A link at best depth supplies commonDepNode, the last such link winning; other
                // links go to collectDeepNodes, which gathers nodes at or beyond best into
                // nodesWithSameDepth and marks the ids it enters in elim.
                for (Node.Link link : node.links) {
                    Node dep = link.node;

                    if (link.depth == best) {
                        commonDepNode = dep;
                    } else {
                        collectDeepNodes(elim, dep, best, nodesWithSameDepth);
                    }
                }

                // deepest is the gathered node with the greatest length; on a tie the first one
                // met in the set's iteration order stays.
                Node deepest = Node.NO_NODE;
                for (Node n2 : nodesWithSameDepth) {
                    if (deepest == Node.NO_NODE || deepest.length < n2.length)
                        deepest = n2;
                }

                if (deepest == Node.NO_NODE) {
                    if (plainLink.node == commonDepNode) {
                        // a chain that reaches FLAG_CONST before the join depth marks the region live
                        boolean isLoop = false;
                        // callstack holds the edges of one link's walk and is cleared per link;
                        // meeting an edge twice throws, since that walk would not end.
                        HashSet<UniqueEdgeSet.Edge> callstack = new HashSet<UniqueEdgeSet.Edge>();

                        mark: for (Node.Link link : node.links) {
                            Node n = link.node;
                            callstack.clear();

                            while (n.length < best) {
                                if (n == Node.FLAG_CONST) {
                                    isLoop = true;
                                    break mark;
                                }

                                // A 1270628666 match ends this link's walk without a verdict and
                                // moves to the next link.
                                if (n.hasFlag(1270628666)) {
                                    continue mark;
                                }

                                Node next;
                                // The next step follows owner for the 876822149 mask, child for
                                // 32768, or for a 64 node the link whose node has the greatest
                                // length above n's own.
                                if (n.hasFlag(876822149)) {
                                    next = n.owner;
                                } else if (n.start == 32768) {
                                    next = n.child;
                                } else if (n.start == 64) {
                                    int d = n.length;
                                    next = null;

                                    for (Node.Link x : n.links) {
                                        Node nl = x.node;

                                        int od = nl.length;
                                        if (d < od) {
                                            d = od;
                                            next = nl;
                                        }
                                    }
                                } else {
                                    next = null;
                                }

                                // A node that leads to itself ends this link's walk.
                                if (n == next)
                                    continue mark;

                                if (!next.hasFlag(1266696506)) {
                                    UniqueEdgeSet.Edge ss = new UniqueEdgeSet.Edge(n, next);

                                    if (callstack.contains(ss))
                                        throw new RuntimeException(messagePrefix + n + separator + next);
                                    callstack.add(ss);
                                }

                                n = next;
                            }
                        }

                        // On a loop the whole region goes through markLive, and FLAG_CONST becomes
                        // the common node that the shadow link points at.
                        if (isLoop) {
                            markLive(new BitSet(), node);
                            commonDepNode = Node.FLAG_CONST;
                            shadowLink.node = commonDepNode;
                        }
                    }
                } else {
                    // A deeper node exists: the common node's region down to deepest is also
                    // collected into elim, and deepest becomes the join.
                    collectDeepNodes(elim, commonDepNode, deepest.length, nodesWithSameDepth);
                    commonDepNode = deepest;
                }

                // Users of the join reached through an eliminated branch (ids in elim) have their
                // edge to it replaced by FLAG_SHADOW and leave its user set.
                Set<Node> deps = commonDepNode.dependents;

                for (Iterator<Node> it = deps.iterator(); it.hasNext();) {
                    Node dep = it.next();
                    if (elim.get(dep.id)) {
                        dep.replaceNode(commonDepNode, Node.FLAG_SHADOW);
                        it.remove();
                    }
                }

                // When the shadow link points at the join, every link to it is removed; otherwise
                // those links are set to FLAG_SHADOW and the links list keeps its length.
                if (shadowLink.node == commonDepNode) {
                    for (Iterator<Node.Link> it = node.links.iterator(); it.hasNext();) {
                        if (it.next().node == commonDepNode) {
                            it.remove();
                        }
                    }
                } else {
                    for (Node.Link link : node.links) {
                        if (link.node == commonDepNode) {
                            link.node = Node.FLAG_SHADOW;
                        }
                    }
                }

                boolean valid = true;

                // Each remaining link's region is analyzed before the join itself, and valid ANDs
                // their results.
                for (Node.Link link : node.links) {
                    valid &= analyzeNode(visited, link.node, marked);
                }

                // A linked node with several users keeps only node as a user: the other users get
                // NO_NODE in its place.
                for (Node.Link link : node.links) {
                    Node linked = link.node;
                    Set<Node> linkedUsers = linked.dependents;

                    if (linkedUsers.size() > 1) {
                        for (Iterator<Node> it = linkedUsers.iterator(); it.hasNext();) {
                            Node n3 = it.next();

                            if (n3 != node) {
                                n3.replaceNode(linked, Node.NO_NODE);
                                it.remove();
                            }
                        }
                    }
                }

                // node becomes a 128 node owned by the join and registers as its user; the walk
                // then continues into the join.
                node.start = 128;
                node.owner = commonDepNode;
                deps.add(node);

                return analyzeNode(visited, node.owner, marked) & valid;
            }

            // Handles a node with named and unnamed references: analyzes them, finds the join
            // where they meet, cuts each reference chain there, and settles the kind (1024, 2048
            // or 4096) and end.
            case 512: {
                List<Node.Reference> refs = node.refs;

                boolean valid = true;
                Node defaultRef = null;

                // The first unnamed reference is analyzed before the owner and kept as defaultRef;
                // valid holds only its result.
                for (Node.Reference ref : refs) {
                    if (ref.name == null) {
                        valid = analyzeNode(visited, ref.target, marked);
                        defaultRef = ref.target;
                        break;
                    }
                }

                Node defaultDispatch = null;

                // An unnamed reference to a 4 node whose owner is an 8192 node over an 8 node
                // gives defaultDispatch, that 8192 node's child, and its id is set in marked for
                // the 8192 case to find.
                for (Node.Reference ref : refs) {
                    if (ref.name != null) {
                        continue;
                    }
                    Node target = ref.target;
                    if (target.start != 4) {
                        continue;
                    }
                    Node targetOwner = target.owner;
                    if (targetOwner.start == 8192 && targetOwner.owner.start == 8) {
                        defaultDispatch = targetOwner.child;
                        marked.set(defaultDispatch.id);
                        break;
                    }
                }

                boolean accepted = valid & analyzeNode(visited, node.owner, marked);
                Node input = node.owner;

                // A 1140900419 match on the input or on any reference target returns false at
                // once.
                if (input.hasFlag(1140900419)) {
                    return false;
                }

                // maxEnd becomes the greatest length among node and its reference targets, e.g.
                // node.length 10 with targets at 14 and 22 gives 22.
                int maxEnd = node.length;

                // allInputs survives only if no target has exactly one user: the first target with
                // another user supplies firstCheckNode, and each later target must also be used by
                // it.
                boolean allInputs = true;
                Node firstCheckNode = null;

                for (Node.Reference ref : refs) {
                    if (ref.name != null) {
                        accepted &= analyzeNode(visited, ref.target, marked);
                    }

                    Node n = ref.target;
                    if (n.hasFlag(1140900419)) {
                        return false;
                    }

                    int ml = n.length;
                    if (maxEnd < ml) {
                        maxEnd = ml;
                    }

                    if (allInputs) {
                        if (n.dependents.size() != 1) {
                            if (firstCheckNode == null) {
                                for (Node v : n.dependents) {
                                    if (v != node) {
                                        firstCheckNode = v;
                                        break;
                                    }
                                }
                                continue;
                            }

                            if (n.dependents.contains(firstCheckNode)) {
                                continue;
                            }
                        }

                        allInputs = false;
                    }
                }

                // When all references share that user, node is dissolved: targets drop node as a
                // user, node's users are wired to the input in both directions, and start 0 takes
                // node out of the walks.
                if (allInputs) {
                    for (Node.Reference ref : refs) {
                        ref.target.dependents.remove(node);
                    }

                    for (Node v : node.dependents) {
                        v.replaceNode(node, input);
                        input.replaceNode(node, v);
                    }

                    node.start = 0;
                } else if (accepted) {
                    // promote climbs from the input to the last chain node below maxEnd; that
                    // node's owner is the first candidate join.
                    Node tail = promote(node.owner, maxEnd);
                    Node targetEnclosingNode;

                    findJoin: {
                        if (!tail.hasFlag(1266696506)) {
                            targetEnclosingNode = tail.owner;
                            // A candidate that reaches maxEnd, or lies outside the 58720530 mask
                            // and ends before node.length, is taken as the join at once.
                            if (targetEnclosingNode.length >= maxEnd ||
                                !targetEnclosingNode.hasFlag(58720530) && targetEnclosingNode.end < node.length) {
                                break findJoin;
                            }
                        } else {
                            targetEnclosingNode = null;
                        }

                        for (Node.Reference ref : refs) {
                            Node refNode = ref.target;
                            int refNodeL = refNode.length;

                            // References shorter than maxEnd are promoted the same way; matching
                            // owners keep the candidate and a mismatch falls through to NO_NODE.
                            if (refNodeL < maxEnd) {
                                Node seq = promote(refNode, maxEnd);
                                if (seq.hasFlag(1266696506)) {
                                    continue;
                                }

                                Node seqPrev = seq.owner;
                                if (seqPrev.length >= maxEnd ||
                                    !seqPrev.hasFlag(58720530) && seqPrev.end < node.length) {
                                    targetEnclosingNode = seqPrev;
                                    break findJoin;
                                }

                                if (targetEnclosingNode == null) {
                                    targetEnclosingNode = seqPrev;
                                    continue;
                                }

                                if (targetEnclosingNode == seqPrev) {
                                    continue;
                                }
                            } else {
                                // A reference already at maxEnd climbs owner while each step is a
                                // single-user 876822149 node whose depth in nodeList is at least
                                // the reference's depth.
                                NodeList nodeList = refNode.group;
                                int targetDepth = nodeList.get(refNodeL);

                                HashSet<UniqueEdgeSet.Edge> callstack = new HashSet<UniqueEdgeSet.Edge>();

                                Node prev = refNode;
                                Node testNode = refNode.owner;
                                while (prev != testNode && prev.hasFlag(876822149) &&
                                       testNode.dependents.size() == 1 && targetDepth <= nodeList.get(testNode.length)) {
                                    Node n = testNode.owner;

                                    if (!n.hasFlag(1266696506)) {
                                        UniqueEdgeSet.Edge ss = new UniqueEdgeSet.Edge(testNode, n);

                                        if (callstack.contains(ss))
                                            throw new RuntimeException(messagePrefix + testNode + separator + n);
                                        callstack.add(ss);
                                    }

                                    prev = testNode;
                                    testNode = testNode.owner;
                                }

                                if (prev.hasFlag(1266696506)) {
                                    continue;
                                }

                                // A climb that stopped at a shared or non-sentinel node makes that
                                // node the join.
                                if (prev != testNode && (testNode.dependents.size() > 1 || !testNode.hasFlag(1266696506))) {
                                    targetEnclosingNode = testNode;
                                    break findJoin;
                                }

                                if (targetEnclosingNode == testNode || ref.name == null) {
                                    continue;
                                }
                            }

                            // A conflicting reference sets NO_NODE, but the loop goes on, so a
                            // later reference can still leave the block with its own join.
                            targetEnclosingNode = Node.NO_NODE;
                        }

                        // A missing join, or one outside the 58720512 mask, is replaced by
                        // NO_NODE.
                        if (targetEnclosingNode == null || !targetEnclosingNode.hasFlag(58720512)) {
                            targetEnclosingNode = Node.NO_NODE;
                        }
                    }

                    // The input chain is cut where it reaches the join or passes maxEnd.
                    truncateChain(input, targetEnclosingNode, maxEnd);

                    // assignDepth is the final kind when there is no defaultDispatch: 1024 unless
                    // the byte scan below selects 4096.
                    int assignDepth = 1024;

                    // An input that is itself an ownerless 1024 node at node's position with no
                    // unnamed reference is folded in: its references go first in refs with node as
                    // their only user, it is set to start 0, and its prev becomes the input.
                    if (defaultRef != null && refs.size() == 1 && input.start == 1024 &&
                        input.owner == Node.NO_NODE && node.length == input.length) {
                        boolean hasDefault = false;
                        for (Node.Reference ref : input.refs) {
                            if (ref.name == null) {
                                hasDefault = true;
                                break;
                            }
                        }

                        if (!hasDefault) {
                            refs.addAll(0, input.refs);
                            for (Node.Reference ref : input.refs) {
                                Set<Node> users = ref.target.dependents;
                                users.clear();
                                users.add(node);
                            }
                            input.start = 0;
                            input = input.prev;
                            Set<Node> users = input.dependents;
                            users.clear();
                            users.add(node);
                        }
                    }

                    // Each reference chain is cut at the join: a target at maxEnd uses the join's
                    // length as the limit, any other uses maxEnd, and 0 means no limit;
                    // accumulatedEndPos keeps the greatest cut end, e.g. cut ends 30 and 44 with
                    // maxEnd 36 give 44.
                    int accumulatedEndPos = maxEnd;

                    for (Node.Reference ref : refs) {
                        Node n = ref.target;

                        // A reference that is the join itself is cleared to NO_NODE.
                        if (n == targetEnclosingNode) {
                            ref.target = Node.NO_NODE;
                            continue;
                        }

                        int max;
                        if (n.length == maxEnd)
                            max = targetEnclosingNode.length;
                        else
                            max = maxEnd;
                        if (max == 0) {
                            max = Integer.MAX_VALUE;
                        }

                        int q = truncateChain(n, targetEnclosingNode, max).end;
                        if (accumulatedEndPos < q)
                            accumulatedEndPos = q;
                    }

                    // node now sits between input (prev) and the join (owner) and registers as the
                    // join's user.
                    node.prev = input;
                    node.owner = targetEnclosingNode;
                    targetEnclosingNode.dependents.add(node);

                    if (defaultDispatch == null) {
                        if (defaultRef != null) {
                            // The scan reads the body bytes of a Response attribute of the group's
                            // group, from node's start up to node.end capped at maxEnd.
                            byte[] code = ((Response)node.group.group.getAttribute(decodeString(33, 37, 1888))).body;
                            int pos = node.length;
                            int scanEnd = node.end;
                            if (scanEnd > maxEnd) {
                                scanEnd = maxEnd;
                            }

                            // step over the instructions of the switch body, following forward jumps
                            for (; pos < scanEnd; pos++) {
                                // pos advances past each instruction's operand bytes; the for
                                // loop's own pos++ then steps to the next instruction.
                                int opcode = code[pos] & 0xff;
                                switch (opcode) {
                                    // Opcodes followed by one operand byte.
                                    case 16: case 18: case 21: case 22: case 23: case 24: case 25:
                                    case 54: case 55: case 56: case 57: case 58:
                                    case 169: case 188:
                                        pos++;
                                        break;

                                    // Opcodes followed by two operand bytes.
                                    case 17: case 19: case 20: case 132: case 168:
                                    case 178: case 179: case 180: case 181: case 182: case 183: case 184:
                                    case 187: case 189: case 192: case 193:
                                        pos += 2;
                                        break;

                                    // Signed 16-bit offset: a positive offset leaves pos one
                                    // before the target, so the loop's pos++ lands on it; at 20
                                    // with offset 9, pos goes 22, then 28, then 29. A zero or
                                    // negative offset only skips the operand.
                                    case 153: case 154: case 155: case 156: case 157: case 158: case 159: case 160:
                                    case 161: case 162: case 163: case 164: case 165: case 166: case 167:
                                    case 198: case 199: {
                                        pos++;
                                        int high = (code[pos] & 0xff) << 8;
                                        pos++;
                                        int offset = (short) (high | code[pos] & 0xff);
                                        if (offset > 0) {
                                            pos += offset - 2 - 1;
                                        }
                                        break;
                                    }

                                    // Padded table: index is the 4-aligned position after the
                                    // opcode plus four, where low sits, with high after it; pos
                                    // ends on the table's last byte. At 10 with low 0 and high 2,
                                    // index is 16 and pos 35, so scanning resumes at 36.
                                    case 170: {
                                        pos += 4;
                                        int index = (pos & 0xfffc) + 4;
                                        int low = (code[index] & 0xff) << 24 | (code[index + 1] & 0xff) << 16
                                                | (code[index + 2] & 0xff) << 8 | code[index + 3] & 0xff;
                                        int high = (code[index + 4] & 0xff) << 24 | (code[index + 5] & 0xff) << 16
                                                | (code[index + 6] & 0xff) << 8 | code[index + 7] & 0xff;
                                        pos = (high - low + 1) * 4 - 1 + (index + 8);
                                        break;
                                    }

                                    // Padded pair list: index holds the pair count and pos ends on
                                    // the last pair's last byte; at 10 with 2 pairs, index is 16
                                    // and pos 35.
                                    case 171: {
                                        pos += 4;
                                        int index = (pos & 0xfffc) + 4;
                                        int pairs = (code[index] & 0xff) << 24 | (code[index + 1] & 0xff) << 16
                                                | (code[index + 2] & 0xff) << 8 | code[index + 3] & 0xff;
                                        pos = pairs * 8 - 1 + (index + 4);
                                        break;
                                    }

                                    // Opcodes followed by four operand bytes.
                                    case 185: case 186: case 201:
                                        pos += 4;
                                        break;

                                    // Prefix opcode: the next opcode decides the length, four more
                                    // bytes after 132 and two after any other.
                                    case 196:
                                        pos++;
                                        if ((code[pos] & 0xff) == 132) {
                                            pos += 4;
                                        } else {
                                            pos += 2;
                                        }
                                        break;

                                    case 197:
                                        pos += 3;
                                        break;

                                    // Signed 32-bit offset, landing the same way as the 16-bit
                                    // case: pos ends at start plus offset minus one before the
                                    // loop's increment.
                                    case 200: {
                                        pos++;
                                        int offset = (code[pos] & 0xff) << 24 | (code[pos + 1] & 0xff) << 16
                                                | (code[pos + 2] & 0xff) << 8 | code[pos + 3] & 0xff;
                                        pos += 3;
                                        if (offset > 0) {
                                            pos += offset - 4 - 1;
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            }

                            int nextOpcode;
                            // The opcode where the scan stopped, or 0 past maxEnd, decides
                            // endsWithJump: 0, 167 or 200 set it directly.
                            if (pos <= maxEnd) {
                                nextOpcode = code[pos] & 0xff;
                            } else {
                                nextOpcode = 0;
                            }

                            boolean endsWithJump;
                            if (nextOpcode != 0 && nextOpcode != 167 && nextOpcode != 200) {
                                Node joinNode = node.owner;
                                // Any other opcode compares depths: with a join beyond defaultRef,
                                // endsWithJump is true when the join's depth is below the depth at
                                // defaultRef's last position.
                                if (!joinNode.hasFlag(1266696506) && defaultRef.length < joinNode.length) {
                                    NodeList nodeList = defaultRef.group;
                                    int defaultDepth = nodeList.get(defaultRef.end - 1);
                                    endsWithJump = nodeList.get(joinNode.length) < defaultDepth;
                                } else {
                                    endsWithJump = false;
                                }
                            } else {
                                endsWithJump = true;
                            }

                            if (endsWithJump) {
                                assignDepth = 4096;
                            }
                        }

                        node.start = assignDepth;
                    } else {
                        // With a defaultDispatch the kind is 2048; a single reference whose prev
                        // matches 7168 and has no unnamed reference hands its handlers to node,
                        // and node takes prev's place after prev.prev.
                        node.start = 2048;

                        if (refs.size() == 1) {
                            Node prev = node.prev;
                            if (prev.hasFlag(7168)) {
                                boolean hasDefault = false;
                                for (Node.Reference ref : prev.refs) {
                                    if (ref.name == null) {
                                        hasDefault = true;
                                        break;
                                    }
                                }

                                if (!hasDefault) {
                                    for (Node.Reference ref : prev.refs) {
                                        Node target = ref.target;
                                        node.addHandler(ref.name, target);
                                        target.replaceNode(prev, node);
                                    }

                                    node.prev = prev.prev;
                                    prev.prev.replaceNode(prev, node);
                                }
                            }
                        }
                    }

                    // The greatest cut end of the reference chains becomes node's end.
                    node.end = accumulatedEndPos;
                }

                return accepted;
            }

            // Analyzes owner and child; if a 512 node marked the child, node is shortened or
            // removed, otherwise other 8192 users of the same child with the same owner are merged
            // into node.
            case 8192: {
                Node next = node.child;

                boolean ownerValid = analyzeNode(visited, node.owner, marked);
                boolean arrbool = analyzeNode(visited, next, marked) & ownerValid;

                int b = next.id;
                if (b >= 0 && marked.get(b)) {
                    // length is node's byte span: above 3 with first opcode 168, node loses 3;
                    // otherwise above 5 it loses 5; either way it becomes kind 4 and leaves next's
                    // users. A span of 8 without 168 ends 5 earlier; a span of 5 without 168 is
                    // removed.
                    int length = node.end - node.length;
                    int trim = 3;
                    if (length > 3) {
                        if (StackAnalyzer.firstOpcode(node) == 168) {
                            node.start = 4;
                            node.end -= trim;
                            next.dependents.remove(node);
                            return true;
                        }
                        trim = 5;
                        if (length > 5) {
                            node.start = 4;
                            node.end -= trim;
                            next.dependents.remove(node);
                            return true;
                        }
                    }

                    // Removal: node is set to start 0, its users point at node's owner instead and
                    // join the owner's user set.
                    node.start = 0;
                    next.dependents.remove(node);

                    Set<Node> owner = node.owner.dependents;
                    owner.remove(node);
                    for (Node v : node.dependents) {
                        v.replaceNode(node, node.owner);
                        owner.add(v);
                    }
                    return true;
                }

                // Another 8192 user of the same child with the same owner is a duplicate: its
                // users move to node, it leaves target's and the child's user sets, and the result
                // becomes true.
                if (node.child.dependents.size() > 1) {
                    Node target = node.owner;

                    for (Iterator<Node> it = node.child.dependents.iterator(); it.hasNext();) {
                        Node v = it.next();

                        if (v != node && v.start == 8192 && v.owner == target) {
                            for (Node x : v.dependents) {
                                x.replaceNode(v, node);
                                node.dependents.add(x);
                            }

                            target.dependents.remove(v);
                            it.remove();

                            arrbool = true;
                        }
                    }
                }

                return arrbool;
            }

            // tryRewrite runs until it reports no change, then both successors are analyzed; a
            // rejection on either side returns false before any rewrite here.
            case 32768:
            case 262144:
            case 524288:
            case 1048576:
            case 2097152: {
                while (tryRewrite(node));

                boolean ownerValid = analyzeNode(visited, node.owner, marked);
                if (!(analyzeNode(visited, node.child, marked) & ownerValid)) {
                    return false;
                }

                // external is the owner side and expand the child side; the code below looks for
                // where the two paths meet and folds node into a 65536 node via absorbInto or a
                // 131072/536870912 node via rebuildSequence.
                Node external = node.owner;
                Node expand = node.child;
                UniqueEdgeSet chain = new UniqueEdgeSet();
                Node backbone;

                // Equal successors need no join search; backbone stays NO_NODE for the absorbInto
                // call at the end.
                if (external == expand) {
                    backbone = Node.NO_NODE;
                } else {
                    // A sentinel owner with at most one user is absorbed directly.
                    if (external.hasFlag(1266696506) && external.dependents.size() <= 1) {
                        absorbInto(node, external, external, expand);
                        return true;
                    }

                    // external heads a single-user chain, followed along owner while each step is
                    // a single-user 876822149 node with depth at least that at node.length and
                    // length below limit; chain records each followed edge.
                    if (external.hasFlag(876822205) && external.dependents.size() == 1) {
                        Node next = external.owner;
                        NodeList nodeList = external.group;
                        int depth = nodeList.get(node.length);
                        int limit = expand.length;
                        // limit is the child's length, or unbounded when that is 0 or external
                        // already starts past it; e.g. expand.length 40 with external.length 50
                        // removes the bound.
                        if (limit == 0 || external.length > limit) {
                            limit = Integer.MAX_VALUE;
                        }

                        Node last = external;
                        while (last != next && next.hasFlag(876822149) && next.dependents.size() == 1 &&
                               nodeList.get(next.length) >= depth && next.length < limit) {
                            chain.addEdge(next, next.owner);
                            last = next;
                            next = next.owner;
                        }

                        // The chain leads straight to the child, so node absorbs it up to its last
                        // node.
                        if (next == expand) {
                            absorbInto(node, external, last, expand);
                            return true;
                        }

                        if (next.hasFlag(1266696506) && next.length < limit) {
                            absorbInto(node, external, next, expand);
                            return true;
                        }

                        // A sentinel child gives a 131072 sequence when the chain stopped at or
                        // past limit or at a shared node; otherwise the chain end is absorbed.
                        if (expand.hasFlag(1266696506)) {
                            if (next.length >= limit || next.dependents.size() != 1) {
                                rebuildSequence(131072, node, external, last, expand, expand, next);
                                return true;
                            }
                            absorbInto(node, external, next, expand);
                            return true;
                        }

                        // Both sides are chains: the child's chain is followed too, and when both
                        // end at the same node the result is a two-part sequence, 536870912 if the
                        // owner chain's last node matches 805306368, otherwise 131072.
                        if (expand.hasFlag(876822149) && expand.dependents.size() == 1) {
                            Node otherNext = expand.owner;
                            chain.pairs.clear();

                            Node otherLast = expand;
                            while (otherLast != otherNext && otherNext.hasFlag(876822149) &&
                                   otherNext.dependents.size() == 1 && nodeList.get(otherNext.length) >= depth) {
                                chain.addEdge(otherNext, otherNext.owner);
                                otherLast = otherNext;
                                otherNext = otherNext.owner;
                            }

                            if (next == otherNext) {
                                int code = last.hasFlag(805306368) ? 536870912 : 131072;
                                rebuildSequence(code, node, external, last, expand, otherLast, next);
                                return true;
                            }

                            // Chains ending apart: an owner chain ending before the child and used
                            // once is absorbed; one ending after it, while the child chain ends at
                            // a sentinel, becomes a 131072 sequence.
                            if (next.length < expand.length && next.dependents.size() == 1) {
                                absorbInto(node, external, next, expand);
                                return true;
                            }

                            if (next.length > expand.length && otherNext.hasFlag(1266696506)) {
                                rebuildSequence(131072, node, external, last, expand, otherNext, next);
                                return true;
                            }
                        }
                    }

                    // Mirror case starting from the child; node is toggled before absorbInto
                    // because expand now takes the prev role and external the owner role.
                    if (expand.hasFlag(876822205) && expand.dependents.size() == 1) {
                        Node next = expand.owner;
                        chain.pairs.clear();

                        Node last = expand;
                        while (last != next && next.hasFlag(876822149) && next.dependents.size() == 1) {
                            chain.addEdge(next, next.owner);
                            last = next;
                            next = next.owner;
                        }

                        if (next == external) {
                            node.toggle();
                            absorbInto(node, expand, last, external);
                            return true;
                        }

                        if (next.hasFlag(1266696506) && next.dependents.size() <= 1) {
                            node.toggle();
                            absorbInto(node, expand, next, external);
                            return true;
                        }
                    }

                    // An owner outside the 56 mask is accepted only when its chain ends at a 56
                    // node; otherwise nothing is rewritten and false is returned.
                    if (!external.hasFlag(56)) {
                        if (external.hasFlag(876822149)) {
                            Node next = external.owner;
                            chain.pairs.clear();

                            Node last = external;
                            while (last != next && next.hasFlag(876822149) && next.dependents.size() == 1) {
                                chain.addEdge(next, next.owner);
                                last = next;
                                next = next.owner;
                            }

                            if (next.hasFlag(56)) {
                                absorbInto(node, external, next, expand);
                                return true;
                            }
                        }
                        return false;
                    }

                    // A 56 owner gets a fresh backbone with its kind and range and no owner, and
                    // node moves its user registration from external to the backbone before
                    // absorbing.
                    backbone = external.group.createNode(external.start, external.length, external.end);
                    backbone.owner = Node.NO_NODE;
                    backbone.dependents.add(node);
                    external.dependents.remove(node);
                    node.owner = backbone;
                }

                absorbInto(node, backbone, backbone, expand);
                return true;
            }

            // Analyzes prev; on rejection it retries from a snapshot of visited, may insert a
            // 65536 join over a shared operand, and may split off a copy of node over a leaf
            // before walking owner.
            case 4194304: {
                // saved is taken before prev's walk so the retry and the later owner walk can
                // start from the state before it.
                BitSet saved = (BitSet)visited.clone();

                boolean arrbool = analyzeNode(visited, node.prev, marked);
                if (!arrbool) {
                    BitSet visitedOwn = new BitSet();
                    // findSharedOperand gets its own set so its walk leaves the analysis sets
                    // untouched.
                    Node sharedNode = findSharedOperand(visitedOwn, node.prev);

                    ownerVisited = (BitSet)saved.clone();
                    arrbool = analyzeNode(ownerVisited, node.prev, marked);

                    if (sharedNode != null) {
                        // Follows owner from prev.prev until a sentinel or a repeated node; a
                        // chain ending at FLAG_EXPORT, the marker unlinkFromUsers leaves, has that
                        // edge cleared to NO_NODE.
                        Node C = node.prev.prev;
                        BitSet chainVisited = new BitSet();
                        Node n;
                        while (true) {
                            n = C.owner;
                            if (n.hasFlag(1266696506) || chainVisited.get(n.id)) {
                                break;
                            }
                            chainVisited.set(n.id);
                            C = n;
                        }

                        if (n == Node.FLAG_EXPORT) {
                            C.owner = Node.NO_NODE;
                        }

                        // join spans prev.length to node.end, runs prev first with sharedNode as
                        // owner, and becomes node's new prev.
                        Node join = node.group.createNode(65536, node.prev.length, node.end);
                        join.parent = Node.NO_NODE;
                        join.prev = node.prev;
                        join.owner = sharedNode;
                        sharedNode.dependents.add(join);

                        node.prev = join;
                    }

                    if (!arrbool) {
                        visitedOwn.clear();
                        Node n = findLeafNode(visitedOwn, node.prev);
                        if (n != null && n.owner == Node.FLAG_CONST) {
                            visitedOwn.clear();
                            // The leaf is pre-marked so resolvePlaceholders does not descend into
                            // it. The call runs before the leaf's users are set to FLAG_INLINE
                            // below, so it turns only the loop's existing exits into jumps; the
                            // new ones end the inner loop deep and lead on to the leaf.
                            visitedOwn.set(n.id);
                            resolvePlaceholders(visitedOwn, node.owner, node.prev);

                            // deep is a copy of node owned by the leaf; the leaf's users now point
                            // at FLAG_INLINE and deep becomes its only user and node's new prev,
                            // analyzed with a fresh visited set.
                            Node deep = node.group.copyNode(node);
                            Set<Node> users = n.dependents;

                            for (Node C : users) {
                                C.replaceNode(n, Node.FLAG_INLINE);
                            }

                            deep.owner = n;
                            users.clear();
                            users.add(deep);

                            node.prev = deep;

                            visitedOwn.clear();
                            arrbool = analyzeNode(visitedOwn, deep, marked);
                        }
                    }
                }

                // The owner walk uses ownerVisited, which after a retry is the snapshot clone
                // rather than visited.
                return analyzeNode(ownerVisited, node.owner, marked) & arrbool;
            }
        }
    }

    /**
     * Each user of node gets FLAG_EXPORT in node's place and the user set is emptied; the 4194304
     * case in analyzeNode later tests for a chain ending at FLAG_EXPORT.
     */
    public static
    void unlinkFromUsers(Node node) {
        Set<Node> dependents = node.dependents;

        for (Node n : dependents) {
            n.replaceNode(node, Node.FLAG_EXPORT);
        }
        dependents.clear();
    }

    /**
     * Walks the same edges as resolvePlaceholders and in each node reached swaps FLAG_CONST for
     * FLAG_SHADOW through replaceNode; visited ids and the sentinel mask bound the walk.
     */
    public static
    void markLive(BitSet visited, Node node) {
        if (node.hasFlag(1266696506))
            return;

        if (visited.get(node.id))
            return;
        visited.set(node.id);

        // The swap runs before the kind switch, so nodes of kinds the walk does not descend
        // through are still updated.
        node.replaceNode(Node.FLAG_CONST, Node.FLAG_SHADOW);

        switch (node.start) {
            default:
                return;

            case 1:
            case 4:
            case 4194304:
            case 67108864:
            case 268435456:
                break;

            case 128:
                markLive(visited, node.owner);
            // fall through
            case 64:
                for (Node.Link link : node.links) {
                    markLive(visited, link.node);
                }
                return;

            case 1024:
            case 2048:
            case 4096:
                markLive(visited, node.prev);
            // fall through
            case 512:
                for (Node.Reference ref : node.refs) {
                    markLive(visited, ref.target);
                }
                return;

            case 8192:
            case 32768:
            case 262144:
                markLive(visited, node.child);
                break;

            case 131072:
            case 536870912:
                markLive(visited, node.next);
            // fall through
            case 65536:
                markLive(visited, node.prev);
                break;

            case 524288:
            case 1048576:
                markLive(visited, node.prev);
                markLive(visited, node.next);
                return;
        }

        markLive(visited, node.owner);
    }

    /**
     * Searches along node's edges for an operand that chooseOperandFrom accepts, trying child,
     * prev, next, links or refs before owner (or next for 524288 and 1048576); the first non-null
     * answer is returned. 64 and 128 nodes return after their links without trying owner.
     */
    public static
    Node findSharedOperand(BitSet visited, Node node) {
        if (node.hasFlag(1266696506))
            return null;

        if (visited.get(node.id))
            return null;
        visited.set(node.id);

        Node received = null;
        Node recursion;

        switch (node.start) {
            case 8192:
            case 32768:
            case 262144:
            case 2097152:
                received = chooseOperandFrom(visited, node, node.child);
            // fall through
            case 1:
            case 4:
            case 4194304:
            case 67108864:
            case 268435456:
                if (received != null) {
                    return received;
                }
                recursion = node.owner;
                break;

            case 128:
                received = chooseOperandFrom(visited, node, node.owner);
            // fall through
            case 64:
                for (Node.Link link : node.links) {
                    if (received == null) {
                        received = chooseOperandFrom(visited, node, link.node);
                    }
                }
                return received;

            case 1024:
            case 2048:
            case 4096:
                received = chooseOperandFrom(visited, node, node.prev);
            // fall through
            case 512:
                for (Node.Reference ref : node.refs) {
                    if (received == null) {
                        received = chooseOperandFrom(visited, node, ref.target);
                    }
                }
                if (received == null) {
                    recursion = node.owner;
                    break;
                }
                return received;

            case 131072:
            case 536870912:
                received = chooseOperandFrom(visited, node, node.next);
            // fall through
            case 65536:
                if (received == null) {
                    received = chooseOperandFrom(visited, node, node.prev);
                }
                if (received == null) {
                    recursion = node.owner;
                    break;
                }
                return received;

            case 524288:
            case 1048576:
                received = chooseOperandFrom(visited, node, node.prev);
                if (received == null) {
                    recursion = node.next;
                    break;
                }
                return received;

            default:
                return received;
        }

        return chooseOperandFrom(visited, node, recursion);
    }

    /**
     * Accepts only a candidate after node (greater length). If node.getStart() is 0 and candidate
     * is a 876822149 node owned by an 8388608 node, it follows single users while the summed
     * stackDepthOf stays nonzero and unlinks the node reached; a candidate at +1 whose one user is
     * at -1 returns that user. If node starts later than candidate, candidate is unlinked and
     * returned; otherwise the search continues from candidate.
     */
    public static
    Node chooseOperandFrom(BitSet visited, Node node, Node candidate) {
        Node result = candidate;
        if (candidate == null) {
            return null;
        }

        if (node.length < candidate.length) {
            if (node.getStart() == 0) {
                if (candidate.hasFlag(876822149) && candidate.owner.start == 8388608) {
                    // follow single users until the stack depth is balanced
                    for (int flags = StackAnalyzer.stackDepthOf(candidate); flags != 0;
                         flags += StackAnalyzer.stackDepthOf(result)) {
                        Set<Node> users = result.dependents;
                        if (users.size() != 1) {
                            break;
                        }
                        result = users.iterator().next();
                    }

                    unlinkFromUsers(result);
                    return result;
                }
            } else if (node.getStart() > candidate.getStart()) {
                unlinkFromUsers(candidate);
                return candidate;
            }
        }

        return findSharedOperand(visited, candidate);
    }

    /**
     * Climbs owner edges from node through 876822149 nodes shorter than minLength and returns the
     * last one climbed, or node itself when its owner fails the test; a repeated edge throws.
     */
    public static
    Node promote(Node node, int minLength) {
        Node promoted = node;
        Node target = node.owner;

        Set<UniqueEdgeSet.Edge> c = new HashSet<UniqueEdgeSet.Edge>();

        while (target.length < minLength && target.hasFlag(876822149)) {
            promoted = target;

            Node owner = target.owner;
            if (!owner.hasFlag(1266696506)) {
                UniqueEdgeSet.Edge ss = new UniqueEdgeSet.Edge(target, owner);

                if (c.contains(ss))
                    throw new RuntimeException(decodeString(37, 58, 9235) + target + decodeString(58, 66, 9768) + owner);
                c.add(ss);
            }

            target = target.owner;
        }

        // A 1024 node without a join (its last reference's chain was left uncut) that reaches past
        // minLength takes the end and owner of that promoted chain. The user registration moves
        // with it. A try with a join keeps it (dx lays a handler after the code that follows).
        if (promoted.end > minLength && promoted.start == 1024 && promoted.owner == Node.NO_NODE) {
            List<Node.Reference> refs = promoted.refs;
            Node seq = promote(refs.get(refs.size() - 1).target, minLength);

            Node owner = seq.owner;
            seq.owner = Node.NO_NODE;
            promoted.end = seq.end;
            promoted.owner = owner;

            owner.dependents.remove(seq);
            owner.dependents.add(promoted);
        }

        return promoted;
    }

    /**
     * Follows owner from node through 876822149 nodes and cuts at the first step that reaches
     * owner or passes length: the edge is removed on both sides and the node before the cut is
     * returned. A walk ending at a node outside the mask returns it uncut. With lengths 10, 14, 30
     * and length 20, the cut falls after 14, which is returned.
     */
    public static
    Node truncateChain(Node node, Node owner, int length) {
        Node ptr = node;

        Set<UniqueEdgeSet.Edge> c = new HashSet<UniqueEdgeSet.Edge>();

        while (ptr.hasFlag(876822149)) {
            Node orig = ptr;

            Node n = ptr.owner;
            if (!n.hasFlag(1266696506)) {
                UniqueEdgeSet.Edge ss = new UniqueEdgeSet.Edge(orig, n);

                if (c.contains(ss))
                    throw new RuntimeException(decodeString(66, 87, 9217) + orig + decodeString(87, 95, 787) + n);
                c.add(ss);
            }

            ptr = ptr.owner;
            if (ptr == owner || ptr.length > length) {
                ptr.dependents.remove(orig);

                ptr = orig;
                orig.owner = Node.NO_NODE;
                break;
            }
        }

        return ptr;
    }

    /**
     * Used when owner and child branch to the same two successors: node becomes a 2097152 node
     * with a fresh successor-free 262144 parent, end set to its start, owner and child as prev and
     * next, and owner's successors as its own. The four successor links move to node and the two
     * inner nodes lose their users.
     */
    public static
    void rewriteDiamond(Node node) {
        Node owner = node.owner;
        Node child = node.child;

        Node copy = node.group.createNode(262144, node.length, node.end);
        copy.child = copy.owner = Node.NO_NODE;

        node.start = 2097152;
        node.end = node.length;
        node.parent = copy;
        node.prev = owner;
        node.next = child;

        node.owner = owner.owner;
        node.child = owner.child;

        owner.owner.replaceNode(owner, node);
        owner.child.replaceNode(owner, node);
        child.owner.replaceNode(child, node);
        child.child.replaceNode(child, node);

        owner.dependents.clear();
        child.dependents.clear();
    }

    /**
     * node takes next's end and successors, keeps prev and next as its two parts with no parent,
     * and next's successors refer to node instead of next.
     */
    public static
    void replaceWithBranch(Node node, Node prev, int code, Node next) {
        node.start = code;
        node.end = next.end;
        node.owner = next.owner;
        node.child = next.child;
        node.parent = Node.NO_NODE;
        node.prev = prev;
        node.next = next;

        next.owner.replaceNode(next, node);
        next.child.replaceNode(next, node);
    }

    /**
     * Gathers into extraNodes the nodes at or beyond depth (by length) reached along the same
     * edges as the other walks, without descending past them; a deep node is added even if
     * visited, while negative ids stop the walk. With depth 30, a node of length 32 is added and
     * its successors are not visited.
     */
    public static
    void collectDeepNodes(BitSet visited, Node node, int depth,
        HashSet<Node> extraNodes) {
        if (node.length >= depth) {
            extraNodes.add(node);
            return;
        } else if (node.id < 0) {
            return;
        }

        if (visited.get(node.id))
            return;
        visited.set(node.id);

        switch (node.start) {
            default:
                return;

            case 1:
            case 4:
            case 4194304:
            case 67108864:
            case 268435456:
                break;

            case 128:
                collectDeepNodes(visited, node.owner, depth, extraNodes);
            // fall through
            case 64:
                for (Node.Link link : node.links) {
                    collectDeepNodes(visited, link.node, depth, extraNodes);
                }
                return;

            case 1024:
            case 2048:
            case 4096:
                collectDeepNodes(visited, node.prev, depth, extraNodes);
            // fall through
            case 512:
                for (Node.Reference ref : node.refs) {
                    collectDeepNodes(visited, ref.target, depth, extraNodes);
                }
                break;

            case 8192:
            case 32768:
            case 262144:
                collectDeepNodes(visited, node.child, depth, extraNodes);
                break;

            case 131072:
            case 536870912:
                collectDeepNodes(visited, node.next, depth, extraNodes);
            // fall through
            case 65536:
                collectDeepNodes(visited, node.prev, depth, extraNodes);
                break;

            case 524288:
            case 1048576:
                collectDeepNodes(visited, node.prev, depth, extraNodes);
                collectDeepNodes(visited, node.next, depth, extraNodes);
                return;
        }

        collectDeepNodes(visited, node.owner, depth, extraNodes);
    }

    /**
     * Builds a string of end - start chars by XOR-ing each encodedStrings entry in the slice with
     * key; e.g. (4, 12, 106) yields eight chars.
     */
    private static
    String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char)(encodedStrings[start + i] ^ key);
        }

        return new String(chars);
    }

}
