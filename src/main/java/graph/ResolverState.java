/*
 * Holds an owner and an IndexedList that maps Nodes to IntPair keys.
 */
package graph;

import androidx.fragment.app.j0_2;
import app.sets.IndexedList;

public class ResolverState {
    public j0_2 owner;
    public final IndexedList<Node, IntPair> edgeMap = new IndexedList<>();
}
