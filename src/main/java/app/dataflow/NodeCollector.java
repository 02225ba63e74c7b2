/*
 * Sorts graph vertices into lists held by a shared CollectorContext as they are added, changed or
 * reported as edges. dispatch first files any vertex that has a local value under that value's
 * target in nodesByTarget. It then sends an instruction vertex to copyNodes when its opcode code
 * is 56, or to instrNodes when it passes a width check, and puts an Edge vertex into paramNodes.
 * Every callback forwards to dispatch, so an instruction that is added and then changed is
 * appended again and can appear more than once.
 */
package app.dataflow;

import java.util.ArrayList;
import java.util.Objects;

import app.code.ExtractionTarget;
import app.code.LabelState;
import app.code.LabelStrategy;
import app.code.Node;
import app.code.NodeFlags;
import app.code.ProgressLogger;

import app.graph.Edge;
import app.graph.InstructionNode;
import app.graph.ValueNode;
import app.graph.Vertex;

public class NodeCollector implements Vertex.Listener {
    public final CollectorContext context;

    public NodeCollector(CollectorContext context) {
        this.context = context;
    }

    public final void dispatch(Vertex vertex) {
        ProgressLogger node = vertex.getLocal();
        if (node != null) {
            ExtractionTarget target = node.target;
            ArrayList<ProgressLogger> list = this.context.nodesByTarget.get(target);
            // Lists are created on first use for each target, so nodesByTarget holds only targets
            // with at least one node.
            if (list == null) {
                list = new ArrayList<>();
                this.context.nodesByTarget.put(target, list);
            }
            list.add(node);
        }
        if (vertex instanceof InstructionNode) {
            ArrayList collection;
            if (vertex.getOpcode().code == 56) {
                collection = this.context.copyNodes;
            } else {
                LabelStrategy strategy = ValueNode.strategy;
                LabelState state = vertex.getInsn().state;
                Node sources = vertex.getSources();
                // Throws NullPointerException when ValueNode.strategy is null, and
                // ClassCastException when it is not a NodeFlags.
                Objects.requireNonNull((NodeFlags) strategy);
                // kept only when the state is active and the sources are at least 6 wide in total
                boolean accepted = false;
                // For example, sources with widths 2, 2 and 1 total 5 and are dropped, while
                // widths 2, 2 and 2 total 6 and are kept. An inactive state is dropped without
                // summing, and so is an empty source list.
                if (state.active) {
                    int length = sources.entries.length;
                    int total = 0;
                    for (int i = 0; i < length; i++) {
                        total += sources.get(i).width();
                    }
                    if (total >= 6) {
                        accepted = true;
                    }
                }
                if (!accepted) {
                    return;
                }
                collection = this.context.instrNodes;
            }
            // The cast holds because this branch runs only for InstructionNode vertices.
            collection.add((InstructionNode) vertex);
            return;
        }
        // Instruction vertices return above, so only other vertices reach this test.
        if (vertex instanceof Edge) {
            this.context.paramNodes.add((Edge) vertex);
        }
    }

    @Override
    public void onInstructionAdded(InstructionNode node) {
        dispatch(node);
    }

    @Override
    public void onInstructionChanged(InstructionNode node) {
        dispatch(node);
    }

    @Override
    public void onEdge(Edge edge) {
        dispatch(edge);
    }
}
