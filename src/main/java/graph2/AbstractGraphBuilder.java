package graph2;

import java.util.ArrayList;
import java.util.List;

import app.model7.MethodDecl;
import s3.Location2;
import s3.Target;
import t3.Cell;
import t3.Request;
import u3.Algorithms;

/**
 * Builds nodes per location by running a flow analysis where each state is an array of nodes
 * indexed by location index.
 */
public abstract class AbstractGraphBuilder<T extends Symbol> implements Algorithms.FlowHandler, Algorithms.LocationHandler {
    /**
     * Encoded string data, read through {@link #decode(int, int, int)}.
     */
    private static short[] encoded = {3195, 3196, 3188, 3185, 3133, 3192, 3173, 3192, 3133, 21015, 21067, 21015};

    /**
     * Nodes indexed by location index.
     */
    public T[] nodes;

    /**
     * Array the current nodes are copied into before a new node is created.
     */
    public T[] newNodes;

    /**
     * List of all nodes in the graph - there can be multiple nodes associated with a given location.
     */
    public List<T> allNodes = new ArrayList<>();

    public MethodDecl graph;

    /**
     * Size of the node arrays.
     */
    public int nodeCount;

    /**
     * Whether the locations are numbered consecutively before the analysis runs.
     */
    public final boolean fixedSize;

    @Override
    public Object transfer(Object state, Cell n) {
        // The incoming state becomes the working array, and visitRequest may switch it to newNodes
        // during the traversal.
        nodes = (T[]) state;
        try {
            Algorithms.traverse(n, this, false);
        } catch (Exception e) {
            throw new RuntimeException(decode(0, 9, 3101) + n, e);
        }

        T[] nds = nodes;
        // Cleared so that no later callback writes into the array that is returned as the state.
        nodes = null;
        return nds;
    }

    @Override
    public Object initialState(Cell n) {
        return createNodes(nodeCount);
    }

    @Override
    public Target visitLocation(Location2 t) {
        initNode(nodes[t.index], t);
        return t;
    }

    @Override
    public Target visitRequest(Location2 t, Request i) {
        // The current slots are copied into newNodes before one slot is replaced, so the incoming
        // state array is never written here.
        System.arraycopy(nodes, 0, newNodes, 0, nodeCount);
        nodes = newNodes;
        T newNode = createNode(t, i.target);

        allNodes.add(newNode);
        nodes[t.index] = newNode;

        return t;
    }

    /**
     * Build the graph by running the analysis over the method, then update the marked flag.
     */
    public void build() {
        // With fixedSize, locations are renumbered 0 to n-1 in annotation order, which matches
        // nodeCount being the annotation count.
        if (fixedSize) {
            int k = 0;
            for (Location2 t : graph.annotations) {
                t.index = k++;
            }
        }

        Algorithms.prepare(graph);
        newNodes = createNodes(nodeCount);
        Algorithms.solve(graph.throwsClause, this);
        // The shared scratch array is held only while the analysis runs.
        newNodes = null;

        markReachable();
    }

    /**
     * Update the reachable set.
     */
    public abstract void markReachable();

    public abstract T createNode(Location2 t, Target target);

    public abstract T[] createNodes(int nodeCount);

    public abstract void initNode(T node, Location2 location);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Cell req = graph.throwsClause.first; req != null; req = req.next) {
            // Cells whose state is null print only the cell itself, with no symbol row.
            Symbol[] symbols = (Symbol[]) req.state;
            if (symbols != null) {
                for (Symbol s : symbols) {
                    sb.append(s == null ? '.' : s.symbol());
                }
                sb.append(decode(9, 12, 21047));
            }
            sb.append(req).append('\n');
        }
        return sb.toString();
    }

    public AbstractGraphBuilder(MethodDecl graph, boolean fixedSize) {
        this.graph = graph;
        if (!fixedSize) {
            // Arrays are sized to the largest existing index plus one, so indices 0, 4 and 2 give
            // nodeCount 5 and no annotations give 0.
            int max = -1;
            for (Location2 t : graph.annotations) {
                if (t.index > max) {
                    max = t.index;
                }
            }
            this.nodeCount = max + 1;
        } else {
            this.nodeCount = graph.annotations.size();
        }
        this.fixedSize = fixedSize;
    }

    /**
     * Decodes the chars [offset, end) of the encoded data, xor-ing each with key.
     */
    private static String decode(int offset, int end, int key) {
        char[] chars = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }
}
