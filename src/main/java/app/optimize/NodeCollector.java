/*
 * Consumer applied over a graph's markers or links, with four behaviours chosen by mode and all
 * writing into the same ErrorContext. Mode 0 flags label-kind markers as PENDING and queues them
 * on the graph. Mode 1 feeds each link stored on a LINKED marker into a mode-3 collector. Mode 2
 * hands the marker to Propagator. Mode 3, and any other value, appends a link to the graph's node
 * list and records its position.
 */
package app.optimize;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import app.model6.NodeKind;
import app.router.ErrorContext;
import app.router.Marker;
import app.scope.FilterSet;
import app.scope.ScopeKey;
import link.Link;
import nodeutil.NodeTreeUtils;

public final class NodeCollector implements Consumer {
    // Selects which of the four actions accept performs.
    public final int mode;
    public final ErrorContext graph;

    public final void accept(Object obj) {
        switch(this.mode) {
            case 0:
                ErrorContext pendingGraph = this.graph;
                Marker candidate = (Marker)obj;
                if (NodeTreeUtils.matches(candidate, NodeKind.LABEL)) {
                    FilterSet pending = FilterSet.PENDING;
                    ((Set)candidate.getState().flags).add(pending);
                    pendingGraph.pendingMarkers.add(candidate);
                }
                break;
            case 1:
                ErrorContext linkGraph = this.graph;
                Marker linkedMarker = (Marker)obj;
                FilterSet linkedFlag = FilterSet.LINKED;
                if (linkedMarker.scope.contains(linkedFlag)) {
                    ScopeKey linksKey = ScopeKey.LINKS;
                    Objects.requireNonNull(linkGraph);
                    // A fresh mode-3 collector over the same graph gives each link from this
                    // marker an index in graph.nodes.
                    linkedMarker.scope.collect(linksKey).forEach(new NodeCollector(linkGraph, 3));
                }
                break;
            case 2:
                Propagator.propagate(this.graph, (Marker)obj);
                break;
            default:
                ErrorContext target = this.graph;
                Link link = (Link)obj;
                // An empty node list is replaced by a new ArrayList with capacity 5 before adding,
                // so the first add never goes into the list that was held while empty.
                if (target.nodes.isEmpty()) {
                    target.nodes = new ArrayList(5);
                }

                // The index is the size before the add, so links are numbered 0, 1, 2 in arrival
                // order.
                link.index = target.nodes.size();
                target.nodes.add(link);
        }

    }

    /**
     * Every case stores graph the same way; only mode differs between instances.
     */
    public NodeCollector(ErrorContext graph, int where) {
        this.mode = where;
        switch(where) {
            case 1:
                this.graph = graph;
                break;
            case 2:
                this.graph = graph;
                break;
            default:
                this.graph = graph;
        }

    }
}
