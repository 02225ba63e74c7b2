/*
 * Blocks of a control flow graph, linked by direct edge fields, predecessor sets, switch links and
 * handler references. NodeList creates and numbers them; reducers then rewire edges through
 * replaceNode and invert conditions with toggle. The static markers are shared edge targets with
 * id -1 and no graph, and their dependents set refuses every add, so they never collect
 * predecessors.
 */
package app.model3;

import app.util7.ItemList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A basic block of a method's control flow graph. start is the block's kind (one bit of the kind
 * constants the reducers test with hasFlag), length and end its bytecode range [length, end).
 * owner is the next block and child the branch target; parent, prev and next are the condition
 * and the two sub-blocks of blocks that the reducers merge. dependents are the predecessors,
 * links the switch cases and refs the exception handlers.
 */
public class Node {
    /** The end of the method (returns and throws go there). */
    public static final Node NO_NODE = new Node(2);
    /** A return that a finally block must still be copied in front of. */
    public static final Node UNRESOLVED = new Node(16);
    /** A break out of a switch. */
    public static final Node FLAG_SHADOW = new Node(256);
    /** A jump to the end of the enclosing loop. */
    public static final Node FLAG_INLINE = new Node(33554432);
    /** A jump back to the start of the enclosing loop. */
    public static final Node FLAG_CONST = new Node(8388608);
    /** A continue of the enclosing loop. */
    public static final Node FLAG_EXPORT = new Node(16777216);

    /**
     * group is the graph that owns the block and supplies its line numbers; only the markers leave
     * it null.
     */
    public NodeList group;
    public int id;
    public int start;
    public int length;
    public int end;
    /**
     * While NO_NODE itself is being built, this field still reads null, so NO_NODE's own edges are
     * null; every other block, the other markers included, starts with its edges at NO_NODE.
     */
    public Node owner = NO_NODE;
    public Node child = NO_NODE;
    public Node parent = NO_NODE;
    public Node prev = NO_NODE;
    public Node next = NO_NODE;
    public boolean flagged;
    public Set<Node> dependents;
    public ItemList<Link> links = new ItemList<>();
    public ItemList<Reference> refs = new ItemList<>();

    /**
     * flagged is stored as given, and each block gets its own new dependents set.
     */
    public Node(NodeList group, int id, int start, int length, int end, boolean flagged) {
        this.group = group;
        this.id = id;
        this.start = start;
        this.length = length;
        this.end = end;
        this.flagged = flagged;
        this.dependents = new HashSet<>();
    }

    /**
     * The five edge fields are shared references to the same nodes, while refs and links are
     * copied item by item, so retargeting a handler or case of the copy leaves the original alone.
     * dependents comes from the chained constructor and starts empty; it is not copied.
     */
    public Node(NodeList group, int id, Node original) {
        this(group, id, original.start, original.length, original.end, original.flagged);
        this.owner = original.owner;
        this.child = original.child;
        this.parent = original.parent;
        this.prev = original.prev;
        this.next = original.next;
        // When the original's list is null, the copy keeps the empty list from its field
        // initializer.
        if (original.refs != null) {
            this.refs = new ItemList<>(original.refs.size());
            for (Reference ref : original.refs) {
                this.refs.add(new Reference(ref));
            }
        }
        if (original.links != null) {
            this.links = new ItemList<>(original.links.size());
            for (Link link : original.links) {
                this.links.add(new Link(link));
            }
        }
    }

    /** The shared marker blocks: no graph, id -1, nothing around them. */
    private Node(int start) {
        this.id = -1;
        this.start = start;
        // add stores nothing and returns false; HashSet's addAll goes through add, so it is
        // blocked as well.
        this.dependents = new HashSet<Node>() {
            @Override
            public boolean add(Node node) {
                return false;
            }
        };
    }

    /**
     * Any shared bit counts, so several kinds can be tested at once: a block of kind 16 passes
     * hasFlag(2 | 16).
     */
    public boolean hasFlag(int kinds) {
        return (this.start & kinds) != 0;
    }

    /** Source line of the block's first instruction. */
    public int getStart() {
        return this.group == null ? 0 : this.group.get(this.length);
    }

    /** Source line of the block's last instruction. */
    public int getEnd() {
        // end is exclusive, so the last offset is end - 1: a range [4, 10) reads the line of
        // offset 9. An end of 0 or below has no such offset and gives 0.
        return this.group == null || this.end <= 0 ? 0 : this.group.get(this.end - 1);
    }

    public void addHandler(String name, Node target) {
        // The list is recreated if a caller has set refs to null.
        if (this.refs == null) {
            this.refs = new ItemList<>();
        }
        this.refs.add(new Reference(name, target));
    }

    /** Points every link of this block that reaches from at to instead. */
    public void replaceNode(Node from, Node to) {
        // Each edge field is checked on its own, so a block that is both the next block and the
        // branch target has both edges moved.
        if (this.owner == from) {
            this.owner = to;
        }
        if (this.child == from) {
            this.child = to;
        }
        if (this.parent == from) {
            this.parent = to;
        }
        if (this.prev == from) {
            this.prev = to;
        }
        if (this.next == from) {
            this.next = to;
        }
        if (this.refs != null) {
            for (Reference ref : this.refs) {
                if (ref.target == from) {
                    ref.target = to;
                }
            }
        }
        if (this.links != null) {
            for (Link link : this.links) {
                if (link.node == from) {
                    link.node = to;
                }
            }
        }
        // The predecessor set follows the edge, but a marker (id -1) is never added, so a block
        // retargeted to a marker simply loses from.
        if (this.dependents.remove(from) && to.id >= 0) {
            this.dependents.add(to);
        }
    }

    /** Inverts the condition this block stands for; an and-condition becomes an or-condition of the inverted parts. */
    public void toggle() {
        // The kinds are matched as exact values, not as bits. The first three flip flagged;
        // 1048576 and 524288 swap into each other and invert both parts in prev and next, so not
        // (a and b) becomes (not a) or (not b).
        switch (this.start) {
            case 262144:
            case 2097152:
            case 268435456:
                this.flagged = !this.flagged;
                break;
            case 1048576:
                this.start = 524288;
                this.prev.toggle();
                this.next.toggle();
                break;
            case 524288:
                this.start = 1048576;
                this.prev.toggle();
                this.next.toggle();
                break;
            default:
                // A combined kind fails here too. A part that is no condition throws only after
                // the outer kind has already been swapped.
                throw new IllegalStateException("not a condition: kind " + this.start);
        }
    }

    @Override
    public String toString() {
        return "Node{id=" + this.id + ", kind=" + this.start + ", range=[" + this.length + ", " + this.end + ")}";
    }

    /** A case of a switch block: its key (or the default case) and the block it jumps to. */
    public static class Link {
        /**
         * index is the case key, and shadow marks the default case. depth copies the target's
         * start offset when the link is built and is not updated when replaceNode retargets node.
         */
        public int index;
        public Node node;
        public int depth;
        public boolean shadow;

        /** The default case. */
        public Link(Node node) {
            this.node = node;
            this.depth = node.length;
            this.shadow = true;
        }

        public Link(int index, Node node) {
            this.index = index;
            this.node = node;
            this.depth = node.length;
        }

        public Link(Link other) {
            this.index = other.index;
            this.node = other.node;
            this.depth = other.depth;
            this.shadow = other.shadow;
        }
    }

    /** An exception handler: the caught type's internal name (null for any), the handler block, and further caught types. */
    public static class Reference {
        public String name;
        public Node target;
        public List<String> labels;

        public Reference(String name, Node target) {
            this.name = name;
            this.target = target;
        }

        public Reference(Reference other) {
            this.name = other.name;
            this.target = other.target;
            // labels stays null unless it was set; when it was, the copy gets its own list.
            if (other.labels != null) {
                this.labels = new ItemList<>(other.labels);
            }
        }
    }
}
