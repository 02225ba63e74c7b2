/*
 * Hoists one list item out of a block into a declared variable, returning whether it did so. The
 * block must have exactly one link, of SEQUENTIAL kind, and a first node holding a FlagStep whose
 * value is an ArgListExpr with hasNoArgs set or an ExternalType. The first item not in the block's
 * exclusions becomes a DeclNode that replaces the first link's node, a new DIRECT link to a
 * ProgressLogger position is put in front, and the item's list slot becomes a RefNode to the
 * variable.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.ast2.FlagStep;
import app.nodes.ProgressLogger;
import app.coverage.Coverage;
import app.expr.ArgListExpr;
import app.expr.ExternalType;
import app.expr.RefNode;
import app.functional.Function2;
import app.graph3.Node;
import app.model.ClassType;
import app.tree7.FlowNode;
import app.typeref.TypeRef;
import app.event.Event;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ListItemRewriter implements Function2 {
    private static short[] encodedChars = new short[] {3087, 3082, 3102, 3123, 3103, 3099, 3077, 3096, 3087, 3076,
        3123, 3076, 3085, 3087, 3079, 3166
     };

    /**
     * Graph that creates the new link and performs the node replacement.
     */
    public final Graph graph;

    @Override
    public Object apply(Object input) {
        Graph.Block block = (Graph.Block) input;
        Graph owner = this.graph;
        Objects.requireNonNull(owner);
        int size = block.links.size();
        boolean rewritten = false;
        // Any other number of links leaves the block unchanged and returns false.
        if (size == 1) {
            Graph.Link firstLink = block.links.get(0);
            if (firstLink.kind == Graph.LinkKind.SEQUENTIAL && !block.nodes.isEmpty()) {
                Node payload = block.nodes.get(0).payload;
                if (payload instanceof FlagStep) {
                    ClassType type = ((FlagStep) payload).value;
                    List<ClassType> data = null;
                    ArgListExpr container;
                    if (type instanceof ArgListExpr && (container = (ArgListExpr) type).hasNoArgs) {
                        data = container.items;
                    } else if (type instanceof ExternalType) {
                        data = ((ExternalType) type).items;
                    }
                    if (data != null) {
                        int idx;
                        // Skip the arguments that are already excluded.
                        for (idx = 0; idx < data.size() && block.exclusions.contains(data.get(idx)); idx++) {}
                        // When every item is excluded nothing is rewritten.
                        if (idx < data.size()) {
                            ClassType item = data.get(idx);
                            TypeRef declType = item.getDeclaredKind();
                            String variableKey = decodeString(0, 16, 3180);
                            // The event pairs a fixed decoded key with the item's declared type
                            // and serves as the variable's name in the logger, the declaration and
                            // the reference.
                            Event variableName = new Event(variableKey, declType);
                            LinkedList<Graph.Link> links = block.links;
                            Graph.LinkKind direct = Graph.LinkKind.DIRECT;
                            Object log = FlowNode.log;
                            ProgressLogger variableNode = new ProgressLogger(variableName);
                            FlowNode variablePos = new FlowNode(variableNode);
                            // Inserted at index zero, so the new link comes before the original
                            // sequential link.
                            links.add(0, owner.new Link(direct, variablePos));
                            FlowNode firstNode = firstLink.node;
                            Coverage coverage = Coverage.ABSENT;
                            DeclNode declNode = new DeclNode(coverage, variableName, item);
                            owner.replaceNode(firstNode, new FlowNode(declNode));
                            // Example: with data [a, b] and a excluded, b moves into the
                            // declaration and data becomes [a, reference to the variable].
                            data.set(idx, new RefNode(variableName));
                            rewritten = true;
                        }
                    }
                }
            }
        }
        return rewritten;
    }

    public ListItemRewriter(Graph graph) {
        this.graph = graph;
    }

    // Decodes an XOR-masked slice of the table.
    private static String decodeString(int start, int end, int key) {
        final char[] out = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int n = encodedChars[start + i];
            out[i] = (char)(n ^ key);
        }
        return new String(out);
    }
}
