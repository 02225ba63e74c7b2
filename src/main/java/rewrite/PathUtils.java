/*
 * Static helpers over a graph of GraphNodes linked by predecessor and successor lists. They cover
 * expression-reachability tests inside a class node, splitting compound nodes into chains,
 * stepping back over single-predecessor pass-through nodes, finding a boundary index in a node
 * list, and marking nodes with a label. IndexCollector and ReachabilityCollector drive Worklist
 * traversals that expand only predecessors, so those walks run backwards. Nodes are changed in
 * place, and splitCompound appends the nodes it creates to the list it is given.
 */
package rewrite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import analysis.PrioritizedItem;
import analysis.Pair;
import app.expr.PairNode;
import app.expr.RefNode;
import app.expr3.ColumnNode;
import app.expr3.ListTerm;
import app.expr3.RootNode;
import app.expr3.ValueNode2;
import app.expr3.WrapperTerm;
import app.functional.BiConsumer;
import app.functional.Predicate2;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.rewrite4.SubstitutionPass;
import app.tree7.GraphNode;
import app.tree7.Link;
import app.worklist.Sink;
import app.worklist.Worklist;
import util.collect.CollectionUtils;

public class PathUtils {
    /**
     * True only when the pair of member and expr is found and no excluded expression is visited
     * anywhere during the traversal, whether before or after the match.
     */
    public static boolean isReachable(ClassNode node, MemberType member, ClassType expr, Set<ClassType> exclusions) {
        PairNode newExpr = new PairNode(node.getOwnCoverage(), member, expr);
        TargetFinder finder = new TargetFinder(newExpr, exclusions);
        node.setLocation(finder, node.getMembers().getParams());
        return finder.found && !finder.hitExcluded;
    }

    public static GraphNode findUniqueChild(GraphNode parent) {
        // Keeps the successors whose link comes after the parent's link. The child is returned
        // only when exactly one qualifies; zero or several give null.
        ArrayList<GraphNode> matches = (ArrayList<GraphNode>) CollectionUtils.filter(parent.successors, new SubtreeFilter(parent.info));
        return matches.size() != 1 ? null : matches.get(0);
    }


    // Replaces each static-type node by a chain of nodes, one per type parameter.
    public static void splitCompound(List<GraphNode> list) {
        ArrayList<GraphNode> temp = new ArrayList<>();

        for (GraphNode node : list) {
            // Nodes that are not static types are left unchanged.
            if (node.content.isStaticType()) {
                ArrayList<GraphNode> childList = new ArrayList<>();
                List<ClassNode> children = node.content.getTypeParameters();
                // Each child gets a new link inserted after the previous one, so the children
                // follow the original node's link in type-parameter order.
                Link prev = node.info.insertAfter();

                for (ClassNode child : children) {
                    GraphNode newChild = new GraphNode(node.labels, child, prev);
                    childList.add(newChild);
                    prev = prev.insertAfter();
                }

                // Requires at least one type parameter; with none, get(0) throws
                // IndexOutOfBoundsException. The pivot moves to the first child.
                childList.get(0).pivot = node.pivot;


                // Each later child gets the earlier one as predecessor. Flow therefore runs
                // predecessors, then first child, up to last child, then successors.
                GraphNode childPtr = null;
                for (GraphNode childN : childList) {
                    if (childPtr != null) {
                        childN.addPredecessor(childPtr);
                        childPtr.successors.add(childN);
                    }
                    childPtr = childN;
                }

                GraphNode firstChild = childList.get(0);

                // When the chaining loop ends, childPtr is the last child. Predecessors are
                // rewired to the first child and successors to the last child.
                for (GraphNode predecessor : node.predecessors) {
                    predecessor.swapSuccessor(node, firstChild);
                    firstChild.addPredecessor(predecessor);
                }

                for (GraphNode successor : node.successors) {
                    successor.swapPredecessor(node, childPtr);
                    childPtr.successors.add(successor);
                }

                // The original node stays in the list as an unlinked RootNode marked finished,
                // which findBoundary treats as covered.
                node.content = new RootNode();
                node.successors.clear();
                node.predecessors.clear();
                node.finished = true;

                temp.addAll(childList);
            }
        }

        // New nodes are appended only after the loop, because adding them during the for-each
        // would break its iteration.
        list.addAll(temp);
    }


    /**
     * A RootNode or ColumnNode with exactly one predecessor steps back to that predecessor.
     * ListTerm and ValueNode2 do so only when allowWrapperTypes is set, and checkSingleSuccessor
     * also requires exactly one successor. Otherwise the node itself comes back, and null gives
     * null.
     */
    public static GraphNode skipWrapper(GraphNode node, boolean checkSingleSuccessor,
                                        boolean allowWrapperTypes) {
        if (node == null) {
            return null;
        }

        if (!checkSingleSuccessor || node.successors.size() == 1) {

            if (node.predecessors.size() == 1) {
                ClassNode content = node.content;
                if (content instanceof RootNode
                        || content instanceof ColumnNode
                        || allowWrapperTypes && content instanceof ListTerm
                        || allowWrapperTypes && content instanceof ValueNode2) {
                    return node.predecessors.get(0);
                }
            }
        }

        return node;
    }


    /**
     * Repeats skipWrapper until it stops moving. The visited set stops cycles, and excludeNode is
     * preloaded into it as a stop point. Example: for the chain A, B, C from C with excludeNode B,
     * C steps to B; adding B fails, so B is returned.
     */
    public static GraphNode resolveChain(GraphNode node,
                                         GraphNode excludeNode,
                                         boolean checkSingleSuccessor,
                                         boolean allowWrapperTypes) {
        if (node == null) {
            return null;
        }

        Set<GraphNode> visited = new HashSet<>();
        if (excludeNode != null) {
            visited.add(excludeNode);
        }

        GraphNode current = node;
        while (visited.add(current)) {
            GraphNode resolved = PathUtils.skipWrapper(current, checkSingleSuccessor, allowWrapperTypes);
            if (resolved == current) {
                return current;
            }
            current = resolved;
        }

        return current;
    }

    /**
     * Marks the indices in [start, end) reachable backwards from list[start] through mapped
     * predecessors. It then returns the index just before the first run of indices that are
     * neither reached nor finished, or end - 1 when there is no such run. Example: with start 0,
     * end 5 and reached {0, 1}, index 2 begins the run, so the result is 1.
     */
    public static int findBoundary(List<GraphNode> list, int start, int end) {
        HashMap<GraphNode, Integer> indexMap = new HashMap<>();
        for (int i = start; i < end; i++) {
            indexMap.put(list.get(i), i);
        }

        TreeSet<Integer> indexSet = new TreeSet<>();
        IndexCollector collector = new IndexCollector(indexSet, indexMap);
        new Worklist(list.get(start), collector).traverse();
        boolean insideSegment = false;
        int result = -1;
        for (int i = start; i < end; i++) {
            if (!indexSet.contains(i) && !list.get(i).finished) {
                if (!insideSegment) {
                    result = i - 1;
                }
                insideSegment = true;
                continue;
            }
            if (!insideSegment) continue;
            return result;
        }

        return result != -1 ? result : end - 1;
    }

    /**
     * The list must be non-empty. The first node takes the marker as pivot, and every node gets it
     * as a label.
     */
    public static void applyMarker(List<GraphNode> list, PrioritizedItem marker) {
        GraphNode first = list.get(0);
        first.setPivot(marker);

        for (GraphNode item : list) {
            item.labels.add(marker);
        }
    }

    /**
     * Walks back through WrapperTerm nodes while each has exactly one predecessor. It stops at the
     * first node that is not a wrapper, or at a wrapper with zero or several predecessors.
     */
    public static GraphNode unwrapHolders(GraphNode node) {
        while (node.content instanceof WrapperTerm) {
            List<GraphNode> preds = node.predecessors;
            if (preds.size() == 1) {
                node = preds.get(0);
                continue;
            }
            return node;
        }
        return node;
    }


    public static GraphNode resolveFromStart(GraphNode node, boolean checkSingle, boolean allowWrappers) {
        return resolveChain(node, null, checkSingle, allowWrappers);
    }

    /**
     * Runs a SubstitutionPass, built from the member-expression pair and a RefNode to the member,
     * over the class node and its parameters, in the same way isReachable runs TargetFinder.
     */
    public static void injectTransform(ClassNode node, MemberType member, ClassType expr) {
        PairNode pair = new PairNode(node.getOwnCoverage(), member, expr);
        SubstitutionPass pass = new SubstitutionPass(pair, new RefNode(member));
        node.setLocation(pass, node.getMembers().getParams());
    }

    public static class SubtreeFilter implements Predicate2 {
        public final Link context;

        @Override
        public boolean test(Object o) {
            GraphNode node2 = (GraphNode) o;
            // Accepts a node when the stored link is before the node's own link.
            return this.context.isBefore(node2.info);
        }

        public SubtreeFilter(Link link) {
            this.context = link;
        }
    }

    // Splits the nodes reached from the start into those carrying the marker and those that do not.
    public static class ReachabilityCollector implements BiConsumer {
        public final Set<GraphNode> inside;
        public final Set<GraphNode> outside;
        public final GraphNode start;
        public final PrioritizedItem marker;

        public static Set<GraphNode> collectInside(GraphNode start, PrioritizedItem marker) {
            ReachabilityCollector collector = new ReachabilityCollector(start, marker);
            new Worklist(collector.start, collector).traverse();
            return collector.inside;
        }

        /**
         * Runs the same traversal as collectInside but returns both sets.
         */
        public static Pair<Set<GraphNode>, Set<GraphNode>> partition(GraphNode start, PrioritizedItem marker) {
            ReachabilityCollector collector = new ReachabilityCollector(start, marker);
            new Worklist(collector.start, collector).traverse();
            return new Pair<>(collector.inside, collector.outside);
        }

        @Override
        public void accept(Object o1, Object o2) {
            GraphNode node = (GraphNode) o1;
            Sink sink = (Sink) o2;
            if (node == this.start || node.labels.contains(this.marker)) {
                this.inside.add(node);
                for (GraphNode pred : node.predecessors) {
                    sink.add(pred);
                }
            } else {
                this.outside.add(node);
            }
        }


        public ReachabilityCollector(GraphNode start, PrioritizedItem marker) {
            this.inside = new HashSet<>();
            this.outside = new HashSet<>();
            this.start = start;
            this.marker = marker;
        }
    }

    /**
     * Nodes missing from the index map are neither recorded nor expanded, so the walk stays within
     * the mapped range.
     */
    public static class IndexCollector implements BiConsumer {
        public final Set<Integer> indices;
        public final Map<GraphNode, Integer> indexMap;

        @Override
        public void accept(Object o1, Object o2) {
            GraphNode node = (GraphNode) o1;
            Sink sink = (Sink) o2;
            Integer idx = this.indexMap.get(node);
            if (idx != null) {
                this.indices.add(idx);
                for (GraphNode pred : node.predecessors) {
                    sink.add(pred);
                }
            }
        }

        public IndexCollector(Set<Integer> indices, Map<GraphNode, Integer> map) {
            this.indices = indices;
            this.indexMap = map;
        }
    }
}
