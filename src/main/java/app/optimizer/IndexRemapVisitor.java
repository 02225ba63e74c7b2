package app.optimizer;

import app.expr2.BaseNode;
import app.expr2.Literal;

import flowgraph.FlowGraph;

import graph.IntPair;

import java.util.List;
import java.util.Map;


/**
 * Visitor that finds literal nodes with array index values and remaps them.
 */
public final class IndexRemapVisitor implements FlowGraph.EdgeFilter
{
    // Constructor.
    public IndexRemapVisitor(Map indexMap, int flags)
    {
        this.indexMap = indexMap;
    }

    // Replaces the values of literals found in the index map.
    @Override
    public int filter(BaseNode node)
    {
        Map map = indexMap;
        // The node itself is appended so a literal at the root is remapped too.
        List<BaseNode> nodes = node.collectDescendants(true);
        nodes.add(node);

        for (BaseNode child : nodes) {
            // Level 12 identifies literal nodes.
            if (child.nodeType == 12) {
                // Check the literal index values.
                Literal lit = (Literal)child;
                // The cast assumes level 12 is used only by Literal nodes; literals whose IntPair
                // key is absent keep their value.
                Integer index = (Integer)map.get(new IntPair(lit));

                if (index != null) {
                    // Update it.
                    lit.index = index.intValue();
                }
            }
        }

        // The result is always 0.
        return 0;
    }

    /**
     * The index mapping of arrays.
     */
    public final Map indexMap;
}
