/*
 * Walks blocks of a Graph for the value index nodeIndex, marking the blocks where that value is
 * live and linking it in a TaggedNode to values defined nearby. run is a loop in which
 * Checks.nextAction maps the current state to a branch, and state 4 stops it. visited stops a
 * block's liveOut from being updated twice, and reached collects the predecessors of blocks whose
 * start was reached. currentEdge is never assigned in this class, so it must be set before run
 * reaches a branch that reads it.
 */
package app.dataflow;

import app.location.TaggedNode;

import app.view.ViewFinder;

import codec2.Checks;

import java.util.BitSet;

import app.code.Node;
import app.code.ProgressLogger;

import app.graph.ConverterContext;
import app.graph.Graph;

public class RegionState {
    public final Graph graph;
    public final int nodeIndex;
    public final BitSet visited;
    public final BitSet reached;
    public final TaggedNode builder;
    public int state;
    public int index;
    public ConverterContext currentEdge;

    public RegionState(Graph graph, int nodeIndex, TaggedNode edges) {
        int vertexCount = graph.blocks.size();
        this.graph = graph;
        this.nodeIndex = nodeIndex;
        this.visited = new BitSet(vertexCount);
        this.reached = new BitSet(vertexCount);
        this.builder = edges;
    }

    public final void run() {
        while (true) {
            // Each branch sets state to 4 first, so any path that does not choose a new state ends
            // the loop on the next pass.
            if (this.state == 4) {
                return;
            }

            switch (Checks.nextAction(this.state)) {
                case 0:
                    this.state = 4;
                    // At index 0 the start of the block has been reached. The value joins liveIn,
                    // the block's predecessor bits are merged into reached, and the loop stops
                    // because state is 4.
                    if (this.index == 0) {
                        ConverterContext edge = this.currentEdge;
                        if (edge.liveIn == null) {
                            edge.liveIn = ViewFinder.newSet(edge.owner.count);
                        }
                        edge.liveIn.add(this.nodeIndex);
                        this.reached.or(this.currentEdge.predecessors);
                        continue;
                    }
                    int i = this.index - 1;
                    this.index = i;
                    this.state = 2;
                    continue;

                case 2:
                    this.state = 4;
                    // Only a block missing from visited gets the value added to its liveOut and
                    // its index moved to its last vertex. For a block already visited, state stays
                    // 4 and run returns.
                    if (!this.visited.get(this.currentEdge.index)) {
                        this.visited.set(this.currentEdge.index);
                        ConverterContext edge = this.currentEdge;
                        if (edge.liveOut == null) {
                            edge.liveOut = ViewFinder.newSet(edge.owner.count);
                        }
                        edge.liveOut.add(this.nodeIndex);
                        this.index = this.currentEdge.vertices.size() - 1;
                        this.state = 2;
                    }
                    continue;

                case 1:
                    this.state = 4;
                    // When the vertex at index defines nodeIndex itself, state stays 4 and the
                    // walk stops. Otherwise any value that vertex defines is connected to
                    // nodeIndex, a vertex with no result adds no link, and state 1 is chosen
                    // again.
                    ProgressLogger target = this.currentEdge.vertices.get(this.index).result;
                    boolean atEnd = target != null && target.slot == this.nodeIndex;
                    if (!atEnd) {
                        if (target != null) {
                            this.builder.connect(this.nodeIndex, target.slot);
                        }
                        this.state = 1;
                        continue;
                    }
                    continue;

                default:
                    continue;
            }
        }
    }

    /**
     * Connects the source slot to each entry slot of target in entry order; an empty target adds
     * nothing.
     */
    public static void linkNode(TaggedNode edges, ProgressLogger source, Node target) {
        int sourcePeer = source.slot;
        int edgeIndex = 0;
        while (edgeIndex < target.entries.length) {
            edges.connect(sourcePeer, target.get(edgeIndex).slot);
            edgeIndex++;
        }
    }
}
