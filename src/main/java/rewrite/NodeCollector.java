/*
 * Worklist callback that expands a graph node into its successors. A successor is queued only when
 * its content's class is exactly RootNode, ListTerm or ColumnNode; subclasses are not followed.
 * ColumnNode successors are also recorded in a pending set shared with the caller.
 */
package rewrite;

import java.util.Set;

import app.expr3.ColumnNode;
import app.expr3.ListTerm;
import app.expr3.RootNode;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;

public class NodeCollector implements BiConsumer {
    /**
     * Set supplied by the caller and filled in place across every accept call.
     */
    public final Set pendingNodes;

    @Override
    public void accept(Object o1, Object o2) {
        GraphNode node = (GraphNode) o1;
        Sink sink = (Sink) o2;

        for (GraphNode succ : node.successors) {
            Class clazz = succ.content.getClass();
            if (clazz == RootNode.class
                    || clazz == ListTerm.class) {
                sink.add(succ);
            } else if (clazz == ColumnNode.class) {
                pendingNodes.add(succ);
                sink.add(succ);
            }
        }
    }

    public NodeCollector(Set set) {
        this.pendingNodes = set;
    }
}
