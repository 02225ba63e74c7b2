/*
 * Base of a graph of type nodes in which every link is recorded on both ends, in outbound on one
 * node and inbound on the other. propagate reports a node's state to each neighbour, and each
 * subclass decides in its resolve and propagate hooks whether to change its own value and pass the
 * change on. The parent field chains nodes inside NodeBuckets.
 */
package typeflow;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.inline.IntLiteralBuilder;

import app.util7.ItemList;

import descriptor2.Element;

import descriptor2.Type;

public abstract class Node {

    public ItemList<Listener> listeners;
    public int depth;
    public Scope holder;
    /**
     * Both sets stay null until the first link; propagate checks for that.
     */
    public HashSet<Node> inbound;
    public boolean root;
    public String label;
    // next node in the same NodeBuckets chain
    public Node parent;
    public HashSet<Node> outbound;
    public int order;
    public int initialOrder;

    public Node(int depth, int order, String label) {
        // A node is root exactly when created with order 0; subclasses may overwrite it.
        boolean isRoot = (order == 0);
        this.listeners = new ItemList<>();
        this.inbound = null;
        this.outbound = null;
        this.root = isRoot;
        this.depth = depth;
        this.order = order;
        // initialOrder keeps the constructor value even if order is later changed.
        this.initialOrder = order;
        this.label = label;
    }

    public abstract void applyTo(IntLiteralBuilder builder);

    public void addOutbound(Node map) {
        HashSet<Node> sb = this.outbound;
        if (sb == null) {
            sb = new HashSet<>();
            this.outbound = sb;
        } else if (sb.contains(map)) {
            return;
        }
        sb.add(map);
        map.addInbound(this);
    }

    public void addInbound(Node map) {
        HashSet<Node> sb = this.inbound;
        if (sb == null) {
            sb = new HashSet<>();
            this.inbound = sb;
        } else if (sb.contains(map)) {
            return;
        }
        sb.add(map);
        map.addOutbound(this);
    }

    public void propagate(Map<String, Element> typeCache) {
        HashSet<Node> sb2 = this.outbound;
        if (sb2 != null) {
            Iterator<Node> it2 = sb2.iterator();
            while (it2.hasNext()) {
                Node it3 = it2.next();
                // Each neighbour's hook re-links this node, which does nothing because the link
                // already exists on both sides.
                it3.propagateOut(typeCache, this);
            }
        }
        HashSet<Node> sb3 = this.inbound;
        if (sb3 != null) {
            Iterator<Node> it4 = sb3.iterator();
            while (it4.hasNext()) {
                Node it5 = it4.next();
                it5.propagateIn(typeCache, this);
            }
        }
    }

    public abstract int getOrder();

    public abstract Type getValue();

    public abstract boolean matches(Map<String, Element> typeCache, Type type);

    public abstract boolean matchesNode(Map<String, Element> typeCache, Node node);

    public abstract void resolveIn(Map<String, Element> typeCache, Type kind);

    public abstract void resolveOut(Map<String, Element> typeCache, Type kind);

    public abstract void propagateIn(Map<String, Element> typeCache, Node node);

    public abstract void propagateOut(Map<String, Element> typeCache, Node node);
}
