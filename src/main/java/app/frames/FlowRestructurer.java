/*
 * Restructures a node graph by finding regions headed by a dominating node and collapsing each
 * region into one new node. restructure first computes dominator sets iteratively, treating each
 * node's dependents as its predecessors. For every edge that leads to a dominating node, it then
 * collects the nodes that reach the edge's source backwards. buildRegion turns each collected set
 * into a Region: it trims the body by depth and domination and picks an exit with
 * pickBestSuccessor and collectDeps. Regions are then processed from the smallest body up; each
 * one gets a unified node that takes over the header's outside predecessors and leads to the exit,
 * and later regions are rewritten to refer to it.
 */
package app.frames;

import app.model3.Node;
import app.model3.Node.Link;
import app.model3.Node.Reference;
import app.model3.NodeList;
import app.model3.Region;
import app.util7.ItemList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods and one shared comparator; restructure changes the given graph's nodes
 * in place.
 */
public class FlowRestructurer {
    /**
     * Precondition: node ids equal their positions in graph.nodes (0 to count-1), because ids
     * index the arrays and bit sets directly, and the node at index 0 is the entry.
     */
    public static void restructure(final NodeList graph) {
        final List<Node> nodes = graph.nodes;
        final int count = nodes.size();
        // 1. Calculate dominator sets
        final BitSet[] dominators = new BitSet[count];
        final BitSet temp = new BitSet(count);
        temp.set(0);
        dominators[0] = temp;
        // Every node starts with the full set {0..count-1}, so the intersections below can only
        // shrink it.
        for (int i = 0; i < count; i++) {
            final BitSet bitset = new BitSet(count);
            bitset.flip(0, count);
            dominators[i] = bitset;
        }
        // The entry node at index 0 is dominated only by itself, and this replaces the full set
        // the loop just gave it.
        final BitSet firstSet = dominators[0];
        firstSet.clear();
        firstSet.set(0);

        boolean flag;
        // Passes repeat until no set changes: each node's set becomes the intersection of its
        // dependents' sets plus its own id. Sets only shrink, so the loop ends. Example: node 3
        // with dependents whose sets are {0,1} and {0,2} becomes {0,3}.
        do {
            flag = false;
            for (final Node node : nodes) {
                final int id = node.id;
                final BitSet bitset = dominators[id];
                // The copy lets the pass detect whether this node's set changed.
                final BitSet backup = (BitSet) bitset.clone();

                for (final Node dep : node.dependents)
                    bitset.and(dominators[dep.id]);

                bitset.set(id);
                flag |= !backup.equals(bitset);
            }
        }
        while (flag);
        // 2. Calculate reachability sets (intersected with dominator sets)
        final int reachabilityLength = nodes.size();
        final BitSet[] reachabilitySets = new BitSet[reachabilityLength];

        // dominators[i] holds the nodes that dominate node i, so a successor whose bit is set
        // there is an edge back to a dominator. For each such edge, the nodes that reach node i
        // backwards through dependents, up to and including that dominator, are added to the
        // dominator's set.
        for (int i = 0; i < reachabilityLength; i++) {
            final Node node = nodes.get(i);
            final BitSet dominatorSet = dominators[i];

            // Starts 4 and 67108864 test only the owner, 32768 tests the child and then the owner,
            // and 64 tests each link target. Any other start adds nothing.
            switch (node.start) {
                case 4:
                case 67108864:
                    break;

                case 32768: {
                    final int destSetIndex = node.child.id;
                    if (destSetIndex >= 0 && dominatorSet.get(destSetIndex))
                        reachabilitySets[destSetIndex] = unionReach(reachabilityLength, reachabilitySets[destSetIndex], node, node.child);
                    break;
                }

                case 64: {
                    for (final Node.Link branch : node.links) {
                        final int index = branch.node.id;
                        if (index >= 0 && dominatorSet.get(index))
                            reachabilitySets[index] = unionReach(reachabilityLength, reachabilitySets[index], node, branch.node);
                    }
                    // continue skips the owner test below, which only the break cases reach.
                    continue;
                }

                default:
                    continue;
            }
            final int index = node.owner.id;
            if (index >= 0 && dominatorSet.get(index))
                reachabilitySets[index] = unionReach(reachabilityLength, reachabilitySets[index], node, node.owner);
        }

        // maxlen is the largest length among a set's members, or -1 if no bit is set.
        for (int i = 0; i < reachabilityLength; i++) {
            if (reachabilitySets[i] == null)
                continue;

            final BitSet reachabilitySet = reachabilitySets[i];

            int maxlen = -1;
            for (int l = 0; l < reachabilityLength; l++) {
                if (reachabilitySet.get(l)) {
                    final int effective = nodes.get(l).length;
                    if (maxlen < effective)
                        maxlen = effective;
                }
            }

            final Node node = nodes.get(i);
            final BitSet dominatorSet = dominators[i];
            // A set headed by a 512 node moves to the node's owner when the members' largest
            // length differs from the head's and is below the length of the first reference's
            // target. Dependents of the head that do not dominate it are rewired to the owner, the
            // head's bit is cleared, and any set already stored at the owner's index is replaced.
            if (node.start == 512 && maxlen != node.length && maxlen < node.refs.getFirst().target.length) {
                final Node neu = node.owner;
                final java.util.Set<Node> nd = neu.dependents;
                for (final Iterator<Node> iterator = node.dependents.iterator(); iterator.hasNext(); ) {
                    final Node dep = iterator.next();
                    if (!dominatorSet.get(dep.id)) {
                        iterator.remove();
                        dep.replaceNode(node, neu);
                        nd.add(dep);
                    }
                }
                reachabilitySet.clear(node.id);
                // If the owner's index is greater than i, this loop meets the moved set again at
                // that index.
                reachabilitySets[neu.id] = reachabilitySet;
                reachabilitySets[i] = null;
            }
        }
        final List<Region> regions = new ItemList<>();
        // Builds one Region per remaining set. negativeDominatorSet holds every node that does not
        // dominate v, plus v itself, and bounds what markDominated may collect into the body.
        for (int i = 0; i < reachabilityLength; i++) {
            if (reachabilitySets[i] == null) continue;
            final Node v = nodes.get(i);
            final BitSet reachabilitySet = reachabilitySets[i];
            final BitSet dominatorSet = dominators[i];
            final BitSet negativeDominatorSet = new BitSet(reachabilityLength);
            negativeDominatorSet.or(dominatorSet);
            negativeDominatorSet.flip(0, reachabilityLength);
            negativeDominatorSet.set(v.id);

            final Region r;
            // For a 32768 head whose owner and child are both in its set, markUntil marks what
            // each side reaches up to v. If the two sides share only v, two regions are made: one
            // over the whole set, and one limited to the owner side with the child side's nodes
            // removed.
            if (v.start == 32768) {
                final Node owner = v.owner;
                if (owner != v && v.child != v && reachabilitySet.get(owner.id) && reachabilitySet.get(v.child.id)) {
                    final BitSet reachOwner = new BitSet(reachabilityLength);
                    final BitSet reachChild = new BitSet(reachabilityLength);

                    markUntil(reachOwner, reachabilitySet, v.owner, v);
                    markUntil(reachChild, reachabilitySet, v.child, v);
                    // Example: an owner side of {v,4,5} and a child side of {v,6} intersect in
                    // {v}, which equals decme, so the split applies.
                    final BitSet collision = (BitSet) reachOwner.clone();
                    collision.and(reachChild);

                    final BitSet decme = new BitSet(reachabilityLength);
                    decme.set(i);
                    if (collision.equals(decme)) {
                        // buildRegion clears and rebuilds reachabilitySet, and collectDeps may
                        // clear bits of negativeDominatorSet, so the narrowing below works on the
                        // set as this call left it.
                        regions.add(buildRegion(nodes, v, negativeDominatorSet, reachabilitySet));
                        reachChild.flip(0, reachabilityLength);
                        negativeDominatorSet.and(reachChild);
                        negativeDominatorSet.set(v.id);
                        r = buildRegion(nodes, v, negativeDominatorSet, reachOwner);
                    } else {
                        r = buildRegion(nodes, v, negativeDominatorSet, reachabilitySet);
                    }
                } else {
                    r = buildRegion(nodes, v, negativeDominatorSet, reachabilitySet);
                }
            } else {
                r = buildRegion(nodes, v, negativeDominatorSet, reachabilitySet);
            }
            regions.add(r);
        }
        // Sorts by ascending body size, so a small region is collapsed before the larger ones
        // whose bodies may contain its nodes.
        regions.sort(ORDER);
        final int regionCount = regions.size();

        for (int i = 0; i < regionCount; i++) {
            final Region region = regions.get(i);
            final Node header = region.header;
            final Set<Node> body = region.body;
            Node exit = region.exit;

            // newend starts at the header's end and grows to the largest end of any body node.
            int newend = header.end;
            boolean isNotSingleExit = false;
            // The exit counts as single only when each of its dependents lies in the body.
            for (final Node v : exit.dependents) {
                if (!body.contains(v)) {
                    isNotSingleExit = true;
                    break;
                }
            }
            // unify single-exits
            if (!isNotSingleExit) {
                // singlex is the first outside successor found among body nodes, in the body's
                // iteration order. For a node with flag 876822149 it is the owner; for a 32768
                // node it is the owner and then the child. The exit and body nodes are skipped,
                // and other unflagged nodes are ignored.
                Node singlex = null;
                for (final Iterator<Node> iterator = body.iterator(); iterator.hasNext(); ) {
                    final Node v = iterator.next();
                    if (!v.hasFlag(876822149)) {
                        if (v.start != 32768)
                            continue;

                        final Node z = v.owner;
                        if (z != exit && !body.contains(z)) {
                            singlex = z;
                            break;
                        }
                        final Node c = v.child;
                        if (c != exit && !body.contains(c)) {
                            singlex = c;
                            break;
                        }
                    } else {
                        final Node z = v.owner;
                        if (z == exit || body.contains(z))
                            continue;
                        singlex = z;
                        break;
                    }
                }
                // The exit is absorbed into the body and singlex becomes the exit only when the
                // exit is shorter than singlex and either has flag 56 or has flag 876822149 and an
                // owner equal to singlex.
                if (singlex != null && exit.length < singlex.length &&
                    (exit.hasFlag(56)
                     || (exit.hasFlag(876822149) && exit.owner == singlex))) {
                    body.add(exit);
                    exit = singlex;
                }
            }

            // The unified node copies the header's length and end, and it replaces the header for
            // every predecessor outside the body.
            final Node unified = header.group.createNode(4194304, header.length, header.end);

            // Outside dependents move from the header to unified, and removing them through the
            // iterator keeps the header's set consistent while it is walked.
            for (final Iterator<Node> iterator = header.dependents.iterator(); iterator.hasNext(); ) {
                final Node dependent = iterator.next();
                if (!body.contains(dependent)) {
                    dependent.replaceNode(header, unified);
                    unified.dependents.add(dependent);
                    iterator.remove();
                }
            }
            unified.prev = header;

            // Rewrites the successors of each body node. Edges to the header become
            // Node.FLAG_CONST and edges to the exit become Node.FLAG_INLINE. An edge to an outside
            // node with more than one dependent goes to a new node from splitNode instead; outside
            // targets with a single dependent are left unchanged.
            for (final Node x : body) {
                if (x.hasFlag(876822149)) {
                    final Node owner = x.owner;
                    if (owner == header)
                        x.owner = Node.FLAG_CONST;
                    else if (owner == exit)
                        x.owner = Node.FLAG_INLINE;
                    else if (!body.contains(owner) && owner.dependents.size() > 1)
                        x.owner = splitNode(x, owner);
                } else if (x.start == 32768) {
                    final Node child = x.child;
                    final Node owner = x.owner;

                    if (owner == header)
                        x.owner = Node.FLAG_CONST;
                    else if (owner == exit)
                        x.owner = Node.FLAG_INLINE;
                    else if (!body.contains(owner) && owner.dependents.size() > 1)
                        x.owner = splitNode(x, owner);

                    if (child == header)
                        x.child = Node.FLAG_CONST;
                    else if (child == exit)
                        x.child = Node.FLAG_INLINE;
                    else if (!body.contains(child) && child.dependents.size() > 1) x.child = splitNode(x, child);
                } else if (x.start == 64) {
                    for (final Node.Link branch : x.links) {
                        final Node dest = branch.node;

                        if (dest == header)
                            branch.node = Node.FLAG_CONST;
                        else if (dest == exit)
                            branch.node = Node.FLAG_INLINE;
                        else if (!body.contains(dest) && dest.dependents.size() > 1) branch.node = splitNode(x, dest);
                    }
                }

                if (newend < x.end)
                    newend = x.end;
            }

            // unified leads to the exit, and each field of the exit that pointed into the body is
            // redirected to unified.
            unified.owner = exit;

            if (body.contains(exit.owner))
                exit.owner = unified;
            if (body.contains(exit.child))
                exit.child = unified;
            for (final Reference ref : exit.refs)
                if (body.contains(ref.target))
                    ref.target = unified;
            for (final Link branch : exit.links)
                if (body.contains(branch.node))
                    branch.node = unified;
            if (body.contains(exit.prev))
                exit.prev = unified;
            if (body.contains(exit.next))
                exit.next = unified;
            // The exit's dependents from the body are replaced by unified alone.
            exit.dependents.removeAll(body);
            exit.dependents.add(unified);
            header.dependents.clear(); // body is reachable only by unified node now

            unified.end = newend;

            // redirect the remaining regions to the unified node
            for (int s = regionCount - 1; s > i; --s) {
                final Region region2 = regions.get(s);
                if (region2.header == header)
                    region2.header = unified;
                if (region2.body.contains(header)) {
                    region2.body.removeAll(region.body);
                    region2.body.add(unified);
                }
                if (region2.exit == header)
                    region2.exit = unified;
            }
        }
    }

    /**
     * True when the node has flag 1249918994 or its id is set in skippedNodes; collectDeps and
     * allPredsIn use it to test whether a node is covered.
     */
    public static boolean isSkipped(final Node node, final BitSet skippedNodes) {
        return node.hasFlag(1249918994) || skippedNodes.get(node.id);
    }

    /**
     * Raw Comparator over Region bodies. Subtracting two non-negative sizes cannot overflow, so
     * the sign of the result is always correct.
     */
    public static class SizeComparator implements Comparator {
        public int compare(final Object o1, final Object o2) {
            final Region r0 = (Region) o1;
            final Region r1 = (Region) o2;
            return r0.body.size() - r1.body.size();
        }
    }

    public static final SizeComparator ORDER = new SizeComparator();

    /**
     * computes the effective length of a node
     * returns the exit depth of the first referenced subroutine if the owner is a subroutine node
     * and the node starts with opcode 194, otherwise the node's length
     *
     * @param v the node
     * @return the effective length
     */
    public static int effectiveDepth(final Node v) {
        if (v.owner.start == 512 && StackAnalyzer.firstOpcode(v) == 194)
            return exitDepth(v.owner.refs.getFirst().target);
        return v.length;
    }

    /**
     * computes and returns the effective maximal depth of a subroutine
     *
     * @param entry the entry node
     * @return the effective depth of the subroutine
     */
    public static int exitDepth(Node entry) {
        // depth keeps the entry's own length, which is returned unless the walk ends on a node
        // with start 8.
        int depth = entry.length;
        final BitSet visited = new BitSet();
        // Follows owner links until it reaches a node with flag 1266696506, and stops on a
        // revisited node, which is then tested instead. Example: entry A (length 2) leading to B
        // and then to C, flagged with start 8 and length 5, returns 5; if C had another start, the
        // result is 2.
        while (!entry.hasFlag(1266696506)) {
            if (visited.get(entry.id))
                break; // stop on cycles
            visited.set(entry.id);
            entry = entry.owner;
        }
        if (entry.start == 8) {
            return entry.length;
        }
        return depth;
    }

    // builds the region headed by loopHead: collects the dominated body up to the maximal effective depth
    // of the reachable nodes and picks the exit of the region
    public static Region buildRegion(final List<Node> nodes, final Node loopHead,
                              final BitSet dominatorBitSet, final BitSet reachabilitySet) {
        // determine loop depth
        int maxdepth = -1;
        // maxdepth is the largest effective length among reachable nodes. A 64 node also counts
        // the effective depth of its runner-up target. A 512 node counts each reference target,
        // using exitDepth when the reference has no name and effectiveDepth otherwise. Every other
        // start uses the node's own length.
        final int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (reachabilitySet.get(i)) {
                final Node v = nodes.get(i);
                final int len = v.length;
                int effective = len;
                int nxt0;
                Node nxt1;
                switch (v.start) {
                    case 4:
                    case 67108864:
                        break;

                    case 64: {
                        // the target that was the longest before the final longest one is considered
                        Node prevBest = null;
                        // Example: link targets with lengths 3, 5, 4 and 7 leave nxt1 at the 7
                        // target and prevBest at the 5 target. A target no longer than the current
                        // best is skipped because of the >= test.
                        nxt1 = null;
                        for (final Node.Link branch : v.links) {
                            final Node dest = branch.node;
                            if (nxt1 != null && nxt1.length >= dest.length)
                                continue;
                            prevBest = nxt1;
                            nxt1 = dest;
                        }
                        if (prevBest != null) {
                            nxt0 = effectiveDepth(prevBest);
                            if (effective < nxt0)
                                effective = nxt0;
                        }
                        break;
                    }

                    case 512:
                        for (final Node.Reference ref : v.refs) {
                            nxt0 = ref.name == null ? exitDepth(ref.target) : effectiveDepth(ref.target);
                            if (effective < nxt0)
                                effective = nxt0;
                        }
                        break;
                }
                if (maxdepth < effective)
                    maxdepth = effective;
            }
        }
        // restrict the reachability set to the dominated nodes within the maximal depth
        reachabilitySet.clear();
        // markDominated walks successors from loopHead, keeping nodes that are set in
        // dominatorBitSet and no longer than maxdepth. loopHead itself must pass these tests, or
        // the body stays empty.
        markDominated(reachabilitySet, dominatorBitSet, loopHead, maxdepth);
        // build region from reachability sets
        final HashSet<Node> bodyset;
        {
            final int cardinality = reachabilitySet.cardinality();
            bodyset = new HashSet<>(cardinality);
            for (int i = 0; i < size; i++) {
                if (reachabilitySet.get(i))
                    bodyset.add(nodes.get(i));
            }
        }
        // For a 32768 head, the exit is its child if the child is outside the body, otherwise its
        // owner if the owner is outside; failing both, pickBestSuccessor searches the body's
        // successors.
        Node exit = Node.NO_NODE;
        if (loopHead.start == 32768) {
            if (!reachabilitySet.get(loopHead.child.id)) {
                exit = loopHead.child;
            } else if (!reachabilitySet.get(loopHead.owner.id)) {
                exit = loopHead.owner;
            }
        }
        if (exit == Node.NO_NODE) {
            exit = pickBestSuccessor(reachabilitySet, maxdepth, bodyset);

            // An exit without flag 58720274 whose single dependent ends at or just before the
            // exit's start is merged with the path collectDeps gathers from it. The exit is then
            // picked again among the gathered nodes' successors only, and it becomes Node.NO_NODE
            // if nothing was gathered.
            if (!exit.hasFlag(58720274) && exit.dependents.size() == 1) {
                final Node dep = exit.dependents.iterator().next();
                if (dep.getEnd() + 1 >= exit.getStart()) {
                    // the single dependent of the exit directly precedes it: try to merge the exit path into the body
                    final HashSet<Node> addcol = new HashSet<Node>();
                    if (collectDeps(bodyset, dominatorBitSet, addcol, exit, null)) {
                        bodyset.addAll(addcol);
                        for (final Node x : addcol) {
                            final int id = x.id;
                            if (id >= 0)
                                reachabilitySet.set(id);
                        }
                        exit = pickBestSuccessor(reachabilitySet, maxdepth, addcol);
                    }
                }
            }
        }
        if (exit != Node.NO_NODE) {
            // merge the paths of inner branches that lead to the exit into the body
            final HashSet<Node> bodynodes = new HashSet<Node>(bodyset);
            final HashSet<Node> addcol = new HashSet<Node>();
            for (final Node x : bodynodes) {
                if (x.start == 32768 && x != loopHead) {
                    addcol.clear();
                    if (collectDeps(bodyset, dominatorBitSet, addcol, x.owner, exit)) {
                        bodyset.addAll(addcol);
                    }

                    addcol.clear();
                    if (collectDeps(bodyset, dominatorBitSet, addcol, x.child, exit)) {
                        bodyset.addAll(addcol);
                    }
                }
            }
        }


        return new Region(loopHead, bodyset, exit);
    }

    /**
     * Returns the successor outside reachabilitySet with the greatest length, but only if that
     * length exceeds the starting maxlen; otherwise it returns Node.NO_NODE. maxlen rises with
     * each pick, so later candidates must be strictly longer. Example: with maxlen 4 and two
     * outside successors of length 6, the first one met in the set's iteration order wins.
     */
    public static Node pickBestSuccessor(BitSet reachabilitySet, int maxlen, Set<Node> bodyset) {
        Node exit = Node.NO_NODE;
        cloop:
        for (Node x : bodyset) {
            switch (x.start) {
                // A 32768 node's child is tested first. If the child is picked, the owner is
                // skipped; if not, control falls through to the owner test.
                case 32768: {
                    final Node c = x.child;
                    if (!reachabilitySet.get(c.id)) {
                        final int len = c.length;
                        if (maxlen < len) {
                            maxlen = len;
                            exit = c;
                            continue cloop;
                        }
                    }
                }

                case 4:
                case 67108864: {
                    final Node c = x.owner;
                    if (!reachabilitySet.get(c.id)) {
                        final int len = c.length;
                        if (maxlen < len) {
                            maxlen = len;
                            exit = c;
                        }
                    }
                    break;
                }

                case 512:
                    final Node c = x.owner;
                    if (!reachabilitySet.get(c.id)) {
                        final int len = c.length;
                        if (maxlen < len) {
                            maxlen = len;
                            exit = c;
                        }
                    }

                    for (final Reference ref : x.refs) {
                        final Node cc = ref.target;
                        if (!reachabilitySet.get(cc.id)) {
                            final int len = cc.length;
                            if (maxlen < len) {
                                maxlen = len;
                                exit = cc;
                            }
                        }
                    }
                    break;

                case 64:
                    for (final Node.Link branch : x.links) {
                        final Node dest = branch.node;
                        if (!reachabilitySet.get(dest.id)) {
                            final int len = dest.length;
                            if (maxlen < len) {
                                maxlen = len;
                                exit = dest;
                            }
                        }
                    }
                    break;
            }
        }
        return exit;
    }

    /**
     * node is separated from block,
     * returns node the original node shall use to reference block afterwards
     */
    public static Node splitNode(final Node x, final Node blockSource) {
        // The one-element set becomes the new node's dependents, so x is the only dependent of the
        // copy.
        final HashSet<Node> singleDep = new HashSet<Node>();
        singleDep.add(x);
        // Detaching x lowers blockSource's dependent count, and the caller stores the returned
        // node where blockSource was.
        blockSource.dependents.remove(x);
        final Node copy = x.group.createNodeWithDependents(1 << 30, x.length, blockSource.length, singleDep);
        return copy;
    }

    /**
     * Marks every node that reaches from backwards through dependents, stopping at excluded, and
     * merges the result into reachSet, creating reachSet when it is null. Example: reachSet {2,3}
     * combined with a walk that marks {3,5,7} gives {2,3,5,7}, and the same object that was passed
     * in is returned.
     */
    public static BitSet unionReach(final int length, BitSet reachSet, final Node from, final Node excluded) {
        final BitSet bitset = new BitSet(length);
        markReachable(bitset, from, excluded);
        if (reachSet == null)
            reachSet = bitset;
        else
            reachSet.or(bitset);
        return reachSet;
    }

    // collects the nodes whose predecessors are all covered; rejected nodes are cleared from dominatorBitSet
    public static boolean collectDeps(final HashSet<Node> bodyset, final BitSet dominatorBitSet, final HashSet<Node> addcol, final Node startNode, final Node exit) {
        // Returns false only for a node outside bodyset and addcol that has neither flag 876822149
        // nor start 32768 and also lacks flag 1266696506. Every other outcome returns true, even
        // when stub is rejected. A rejected node has its bit cleared, so later isSkipped and
        // allPredsIn checks no longer treat it as covered.
        Node stub = startNode;
        if (stub == exit)
            return true; // we have finally led to an exit

        if (bodyset.contains(stub) || addcol.contains(stub))
            return true; // already covered

        // A flagged node is taken when its owner is covered and each of its dependents is covered,
        // and the walk then continues through the owner.
        if (stub.hasFlag(876822149)) {
            if (isSkipped(stub.owner, dominatorBitSet) && allPredsIn(stub, dominatorBitSet)) {
                addcol.add(stub);
                return collectDeps(bodyset, dominatorBitSet, addcol, stub.owner, exit);
            }
            dominatorBitSet.clear(stub.id);
            return true;
        }
        // Any other non-32768 node ends the walk. With flag 1266696506 it is added if all its
        // dependents are covered; otherwise its bit is cleared.
        if (stub.start != 32768) {
            if (!stub.hasFlag(1266696506))
                return false;

            if (!allPredsIn(stub, dominatorBitSet)) {
                final int index = stub.id;
                if (index >= 0)
                    dominatorBitSet.clear(index);
                return true;
            }
            addcol.add(stub);
            return true;
        } else {
            if (isSkipped(stub.owner, dominatorBitSet) && isSkipped(stub.child, dominatorBitSet) && allPredsIn(stub, dominatorBitSet)) {
                addcol.add(stub);
                // The non-short-circuit | runs both the owner walk and the child walk even when
                // the first returns true, so both sides are collected.
                return collectDeps(bodyset, dominatorBitSet, addcol, stub.owner, exit) | collectDeps(bodyset, dominatorBitSet, addcol, stub.child, exit);
            }

            dominatorBitSet.clear(stub.id);
            return true;
        }
    }

    /**
     * marks the nodes of the domination set that are reachable from node through its successors
     * and are not longer than maxlen
     */
    public static void markDominated(final BitSet bitSet, final BitSet dominationBitSet, final Node node, final int maxlen) {
        // Stops on flag 58720514, on a node already marked, on a node outside the domination set,
        // and on a node longer than maxlen. Marking before recursing keeps cycles from looping.
        if (node.hasFlag(58720514))
            return;
        final int id = node.id;
        if (bitSet.get(id))
            return;
        if (!dominationBitSet.get(id))
            return;

        if (node.length > maxlen) {
            return;
        }
        bitSet.set(id);

        markDominated(bitSet, dominationBitSet, node.owner, maxlen);
        markDominated(bitSet, dominationBitSet, node.child, maxlen);

        for (final Link branch : node.links)
            markDominated(bitSet, dominationBitSet, branch.node, maxlen);
        for (final Reference ref : node.refs)
            markDominated(bitSet, dominationBitSet, ref.target, maxlen);

        // This owner bit is set even when the owner is outside the domination set or longer than
        // maxlen.
        if (node.start == 1 << 28) {
            // the owner is marked without walking it
            bitSet.set(node.owner.id);
        }
    }

    public static void markReachable(final BitSet bitSet, final Node node, final Node excluded) {
        final int id = node.id;
        // The bit is set before recursing, so each node is visited once even on cycles. excluded
        // is marked, but its own dependents are not walked.
        if (bitSet.get(id)) return;
        bitSet.set(id);
        if (node == excluded) return;

        for (final Node dependent : node.dependents)
            markReachable(bitSet, dependent, excluded);
    }

    /**
     * True when each dependent of v passes isSkipped, and also true when v has no dependents.
     */
    public static boolean allPredsIn(final Node v, final BitSet b) {
        for (final Node pred : v.dependents)
            if (!isSkipped(pred, b))
                return false;
        return true;
    }

    /**
     * Marks in bs the nodes of bitSet reachable from node through its successors, skipping nodes
     * with flag 1266696506. v is marked but not walked past. restructure calls this once from v's
     * owner and once from v's child so the two sides can be compared.
     */
    public static void markUntil(final BitSet bs, final BitSet bitSet, final Node node, final Node v) {
        if (node.hasFlag(1266696506))
            return;
        final int id = node.id;
        if (bs.get(id))
            return;
        if (!bitSet.get(id))
            return;

        bs.set(id);
        if (node == v) {
            return;
        }

        markUntil(bs, bitSet, node.owner, v);
        markUntil(bs, bitSet, node.child, v);

        for (final Link link : node.links)
            markUntil(bs, bitSet, link.node, v);
        for (final Reference ref : node.refs)
            markUntil(bs, bitSet, ref.target, v);

        if (node.start == 1 << 28)
            // the owner is marked without walking it; see markDominated
            bs.set(node.owner.id);
    }
}
