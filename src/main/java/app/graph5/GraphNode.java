/*
 * Models one node of a graph built over linked instructions, together with its neighbours and
 * edges. A node is created in one of three ways: over an inclusive instruction range, from a
 * member reference, or bare with a given order and kind. Successor and predecessor collections and
 * in/out edge lists are filled by other code. The recursive visitors share the mutable visited
 * flag, so every node must be reset before a second traversal. toString renders a header chosen by
 * kind, the sorted predecessor indices, each instruction in the range and the payload, indenting
 * everything after the header.
 */
package app.graph5;

import analysis.frame.Instruction;
import analysis.frame.InstructionRange;
import analysis.frame.MemberRef;
import app.classpath.FreezableList;
import app.codec2.DescriptorPrinter;
import app.codec2.StringEmitter;
import app.util8.CoreUtils;
import functional.Mapper;
import functional.Visitor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class GraphNode implements Comparable {
    private static short[] encodedStrings = new short[]{7075, 7102, 7077, 7075, 7094, 7090, 7087, 7081, 7080, 7054, 7079, 7080, 7074, 7082, 7075, 7092, 5278, 5273, 5260, 5279, 5273, 7501, 7494, 7500, 21930, 21892, 21895, 21899, 21891, 21960, 21963, 21965, 21900, 21970, 21960, 21965, 21915, 20212, 20186, 20185, 20181, 20189, 20118, 20117, 20115, 20178, 20108, 20118, 20115, 20165, 20108, 20118, 21487, 21441, 21442, 21454, 21446, 21389, 21390, 21384, 21449, 16384, 16410, 16415, 16478, 16410, 16462, 16469, 16410, 16415, 16478, 24100, 24079, 24077, 24073, 24078, 24065, 24078, 24067, 24069, 24102, 24082, 24079, 24078, 24084, 24073, 24069, 24082, 24154, 24128, 24026, 24013, 24000, 24025, 24009, 24031, 29585, 29597};
    public final List<GraphNode> successors = new FreezableList();
    /**
     * A LinkedHashSet keeps insertion order and drops duplicates; toString sorts the indices
     * anyway, so its output does not depend on that order.
     */
    public final Set<GraphNode> predecessors = new LinkedHashSet();
    public final List<Edge> outEdges = new FreezableList();
    public final List<Edge> inEdges = new FreezableList();
    public final int index;
    /**
     * Source position used for ordering: the start instruction's offset for range nodes, the
     * member name's start offset for member nodes, or the given value for bare nodes. compareTo
     * ignores it and uses index.
     */
    public final int order;
    public final NodeKind kind;
    public final GraphNode container;
    /**
     * Set by visitPostOrder and visitPreOrder and never cleared in this class; a node left true is
     * skipped entirely, children included, by later traversals.
     */
    public boolean visited;
    public GraphNode parent;
    public GraphNode next;
    public Instruction start;
    public Instruction end;
    public MemberRef member;
    public Object payload;

    /**
     * Follows other's next links and reports whether this node appears, counting other itself.
     * With a.next = b and b.next = null, b.isInChainOf(a) is true and a.isInChainOf(b) is false.
     */
    public final boolean isInChainOf(GraphNode other) {
        for(GraphNode cur = other; cur != null; cur = cur.next) {
            if (cur == this) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marking the node before descending stops cycles from recursing forever, and the action runs
     * only after all children. With A -> B and B -> A, starting at A the action runs on B first,
     * then on A, and A is not entered twice.
     */
    public final void visitPostOrder(Mapper<GraphNode, Iterable<GraphNode>> childrenFn, Visitor<GraphNode> action) {
        if (!this.visited) {
            this.visited = true;
            Iterable<GraphNode> children = (Iterable)childrenFn.apply(this);
            Iterator iter = children.iterator();

            while(iter.hasNext()) {
                GraphNode child = (GraphNode)iter.next();
                child.visitPostOrder(childrenFn, action);
            }

            action.accept(this);
        }
    }

    /**
     * Same marking rule as visitPostOrder, but the action runs before the children, so with A -> B
     * the order is A then B.
     */
    public final void visitPreOrder(Mapper<GraphNode, Iterable<GraphNode>> childrenFn, Visitor<GraphNode> action) {
        if (!this.visited) {
            this.visited = true;
            action.accept(this);
            Iterable<GraphNode> children = (Iterable)childrenFn.apply(this);
            Iterator iter = children.iterator();

            while(iter.hasNext()) {
                GraphNode child = (GraphNode)iter.next();
                child.visitPreOrder(childrenFn, action);
            }
        }

    }

    /**
     * Orders nodes by their index field alone, so sorting yields creation-index order rather than
     * source order.
     */
    public int compareTo(Object o) {
        GraphNode other = (GraphNode)o;
        return Integer.compare(this.index, other.index);
    }

    public final String toString() {
        StringEmitter emitter = new StringEmitter();
        String format;
        // Picks the header layout by the ordinal of kind; ordinals 1 to 3 and any unlisted ordinal
        // share the default layout.
        switch (this.kind.ordinal()) {
        case 0:
            format = decodeString(52, 61, 21421);
            Object[] indexArgs = new Object[]{this.index};
            emitter.printFormatted(format, indexArgs);
            // Only range-built nodes set start, so only they get the offset range; the printed
            // upper bound is end.getNextOffset(), the offset after the last instruction.
            if (this.start != null) {
                format = decodeString(61, 71, 16442);
                Object[] rangeArgs = new Object[]{this.start.offset, this.end.getNextOffset()};
                emitter.printFormatted(format, rangeArgs);
            }
            break;
        case 1:
        case 2:
        case 3:
        default:
            format = decodeString(24, 37, 21992);
            Object[] kindArgs = new Object[]{this.index, this.kind};
            emitter.printFormatted(format, kindArgs);
            break;
        case 4:
        case 5:
            format = decodeString(37, 52, 20150);
            Object[] memberArgs = new Object[]{this.index, this.kind};
            emitter.printFormatted(format, memberArgs);
            // Ordinals 4 and 5 append the member reference after the header, so such a node needs
            // member set.
            DescriptorPrinter.appendMemberRef(emitter, this.member);
        }

        // Every line after the header is emitted inside this indent, which is closed by dedent
        // just before the result is built.
        emitter.indent();
        if (!this.predecessors.isEmpty()) {
            emitter.newLine();
            emitter.append(decodeString(71, 90, 24160));
            // Copies predecessor indices into an array and sorts it, so predecessors with indices
            // 7, 2 and 5 print as 2, 5, 7 with the separator between them.
            int[] ids = new int[this.predecessors.size()];
            int idx = 0;

            GraphNode n;
            for(Iterator predIter = this.predecessors.iterator(); predIter.hasNext(); ids[idx++] = n.index) {
                n = (GraphNode)predIter.next();
            }

            Arrays.sort(ids);
            IdStringIterable view = new IdStringIterable(this, ids);
            CoreUtils.checkNotNull(view, decodeString(90, 96, 23980));
            StringBuilder sb = new StringBuilder();
            // Despite its name, this becomes true after the first id is appended, so the separator
            // goes only between ids and never before the first.
            boolean first = false;
            Iterator idIter = view.iterator();

            while(idIter.hasNext()) {
                String idStr = (String)idIter.next();
                if (idStr != null) {
                    if (first) {
                        sb.append(decodeString(96, 98, 29629));
                    }

                    sb.append(idStr);
                    first = true;
                }
            }

            emitter.append(sb.toString());
        }

        // Walks start through end inclusive; nodes without a start instruction produce no
        // instruction lines.
        RangeIterator range = this.new RangeIterator();

        while(range.hasNext()) {
            Instruction instr = (Instruction)range.next();
            emitter.newLine();
            DescriptorPrinter.printInstruction(emitter, instr);
        }

        if (this.payload != null) {
            emitter.newLine();
            emitter.append(String.valueOf(this.payload));
        }

        emitter.dedent();
        return emitter.toString();
    }

    /**
     * Range node: both ends must be non-null, order comes from the start offset and the kind is
     * always BASIC with no container.
     */
    public GraphNode(int index, Instruction start, Instruction end) {
        this.index = index;
        CoreUtils.checkNotNull(start, decodeString(16, 21, 5357));
        this.start = start;
        CoreUtils.checkNotNull(end, decodeString(21, 24, 7464));
        this.end = end;
        this.order = start.offset;
        this.kind = NodeKind.BASIC;
        this.container = null;
    }

    /**
     * Member node: the kind is BACKWARD when member.isSecondKind() is true, otherwise FORWARD.
     * parent becomes the container, and the range stays null, so toString prints no instructions
     * for it.
     */
    public GraphNode(int index, MemberRef member, GraphNode parent) {
        this.index = index;
        CoreUtils.checkNotNull(member, decodeString(0, 16, 7110));
        this.member = member;
        this.kind = member.isSecondKind() ? NodeKind.BACKWARD : NodeKind.FORWARD;
        this.container = parent;
        InstructionRange name = member.name;
        this.start = null;
        this.end = null;
        this.order = name.start.offset;
    }

    /**
     * Bare node with caller-chosen order and kind, no instruction range and no container.
     */
    public GraphNode(int index, int order, NodeKind kind) {
        this.index = index;
        this.order = order;
        this.kind = kind;
        this.container = null;
        this.start = null;
        this.end = null;
    }

    // XOR-decodes a slice of the string table.
    private static String decodeString(int start, int end, int keyByte) {
        char[] buf = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            buf[i] = (char)(encodedStrings[start + i] ^ keyByte);
        }

        return new String(buf);
    }

    /**
     * Yields each stored id as its decimal string in array order; removal always throws.
     */
    private static class IdStringIterator implements Iterator {
        final IdStringIterable outer;
        int pos;

        IdStringIterator(IdStringIterable o) {
            this.outer = o;
            this.pos = 0;
        }

        public boolean hasNext() {
            return this.pos < this.outer.ids.length;
        }

        public String next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                int val = this.outer.ids[this.pos++];
                return String.valueOf(val);
            }
        }

        public void remove() {
            throw CoreUtils.createIllegalStateException();
        }
    }

    private static class IdStringIterable implements Iterable {
        private final int[] ids;

        IdStringIterable(GraphNode node, int[] ids) {
            this.ids = ids;
        }

        public Iterator iterator() {
            return new IdStringIterator(this);
        }
    }

    /**
     * Steps along the next links from start while the current offset is at most end's offset. A
     * chain that ends in null before reaching end simply stops there.
     */
    public final class RangeIterator implements Iterator {
        public Instruction cur;

        public RangeIterator() {
            this.cur = GraphNode.this.start;
        }

        public final boolean hasNext() {
            return this.cur != null && this.cur.offset <= GraphNode.this.end.offset;
        }

        public Instruction next() {
            Instruction result;
            // Repeats the hasNext test so that calling next past the range throws
            // NoSuchElementException instead of returning null.
            if (this.cur != null && this.cur.offset <= GraphNode.this.end.offset) {
                result = this.cur;
                this.cur = this.cur.next;
                return result;
            } else {
                throw new NoSuchElementException();
            }
        }

        public final void remove() {
            throw CoreUtils.createUnsupportedOperationException();
        }
    }

    /**
     * Yields the source node of each incoming edge. The list iterator is created lazily on the
     * first hasNext or next call, so it walks inEdges as they stand at that first call.
     */
    public final class InEdgeIterator implements Iterator {
        public Iterator<Edge> iter;

        public InEdgeIterator() {
        }

        public final boolean hasNext() {
            if (this.iter == null) {
                this.iter = GraphNode.this.inEdges.listIterator();
            }

            return this.iter.hasNext();
        }

        public GraphNode next() {
            if (this.iter == null) {
                this.iter = GraphNode.this.inEdges.listIterator();
            }

            return ((Edge)this.iter.next()).source;
        }

        public final void remove() {
            throw CoreUtils.createUnsupportedOperationException();
        }
    }

    /**
     * Counterpart of InEdgeIterator that yields the target of each outgoing edge, also creating
     * its iterator on first use.
     */
    public final class OutEdgeIterator implements Iterator {
        public Iterator<Edge> iter;

        public OutEdgeIterator() {
        }

        public final boolean hasNext() {
            if (this.iter == null) {
                this.iter = GraphNode.this.outEdges.listIterator();
            }

            return this.iter.hasNext();
        }

        public GraphNode next() {
            if (this.iter == null) {
                this.iter = GraphNode.this.outEdges.listIterator();
            }

            return ((Edge)this.iter.next()).target;
        }

        public final void remove() {
            throw CoreUtils.createUnsupportedOperationException();
        }
    }
}
