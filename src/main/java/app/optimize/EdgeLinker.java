/*
 * Consumer of markers bound to one fixed marker, with two behaviours chosen by mode. Mode 0
 * removes the fixed marker from the consumed marker's neighbour collection and refreshes that
 * marker. Any other mode links the consumed marker to the fixed one when the fixed marker's mask
 * covers it.
 */
package app.optimize;

import java.util.Set;
import java.util.function.Consumer;

import app.router.Marker;
import app.scope.FilterSet;
import app.scope.ScopeKey;
import link.Link;

public final class EdgeLinker implements Consumer {
    // Selects which of the two actions accept performs.
    public final int mode;
    public final Marker node;

    public final void accept(Object obj) {
        switch(this.mode) {
            case 0:
                Marker removed = this.node;
                Marker owner = (Marker)obj;
                owner.neighbors.remove(removed);
                owner.refresh();
                break;
            default:
                Marker self = this.node;
                Marker candidate = (Marker)obj;
                // The link is made only when the candidate's slot bit is set in the fixed marker's
                // mask. The candidate is then flagged LINKED, the fixed marker CHAINED, and one
                // shared Link instance is stored under LINKS on both.
                if (self.mask.get(candidate.slot)) {
                    FilterSet linked = FilterSet.LINKED;
                    Set flags = (Set)candidate.getState().flags;
                    flags.add(linked);
                    FilterSet chained = FilterSet.CHAINED;
                    flags = (Set)self.getState().flags;
                    flags.add(chained);
                    Link link = new Link(candidate, self);
                    ScopeKey candidateKey = ScopeKey.LINKS;
                    candidate.addValue(candidateKey, link);
                    ScopeKey selfKey = ScopeKey.LINKS;
                    self.addValue(selfKey, link);
                }
        }

    }

    /**
     * where becomes mode: 0 selects removal, any other value selects linking.
     */
    public EdgeLinker(Marker node, int where) {
        this.mode = where;
        this.node = node;
    }
}
