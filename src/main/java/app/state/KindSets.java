/*
 * Holds one shared, read-only set of the node kinds that count as active, STARTED and RUNNING, for
 * any caller to test membership against.
 */
package app.state;

import app.model6.NodeKind;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The states in which a unit of work counts as active.
 */
public final class KindSets {
    public static final Set<NodeKind> ACTIVE_KINDS =
            Collections.unmodifiableSet(EnumSet.of(NodeKind.STARTED, NodeKind.RUNNING));

    private KindSets() {
    }
}
