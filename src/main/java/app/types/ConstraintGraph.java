/*
 * Builds the starting state of a graph over one method's instruction list. The constructor turns
 * each DescriptorInfo into a MemberRef that pairs an enclosing instruction range with a
 * one-instruction range at the descriptor's patch offset, builds an offset table and creates the
 * entry, exit and root nodes. Callers then add nodes and connect them with linkFor or addEdge,
 * where linkFor finds a node by the offset of its start instruction. findPairAt uses
 * isHigherPriority to pick the innermost range covering an offset, and indexOf maps an instruction
 * back to its list position through the offset table.
 */
package app.types;

import analysis.frame.Instruction;
import analysis.frame.InstructionList;
import analysis.frame.InstructionRange;
import analysis.frame.MemberRef;
import app.classpath.FreezableList;
import app.collect.Iterables;
import app.graph5.Edge;
import app.graph5.EdgeKind;
import app.graph5.GraphNode;
import app.graph5.NodeKind;
import app.protocol.DescriptorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConstraintGraph
{
    /**
     * Encoded characters of the exception messages thrown by linkFor, selected by start, end and
     * key in decode.
     */
    private static short[] keyData;
    public final List<DescriptorInfo> items;
    /**
     * One flag per instruction, sized to match indices; all false after construction.
     */
    public final boolean[] visited;
    public final List<GraphNode> nodes;
    public final GraphNode rootNode;
    public final GraphNode startNode;
    /**
     * Next free node id; the constructor gives 0, 1 and 2 to entry, exit and root, leaving it at
     * 3.
     */
    public int nextId;
    public final GraphNode endNode;
    public final InstructionList source;
    /**
     * Offsets of source's instructions in list order; indexOf binary-searches this table, so it
     * relies on the list being in ascending offset order.
     */
    public final int[] indices;
    public final List<MemberRef> links;
    
    static {
        ConstraintGraph.keyData = new short[] { 4142, 4118, 4111, 4119, 4106, 4115, 4111, 4102, 4163, 4102, 4103, 4100, 4102, 4163, 4119, 4098, 4113, 4100, 4102, 4119, 4112, 4163, 4103, 4102, 4119, 4102, 4096, 4119, 4102, 4103, 4162, 7308, 7328, 7354, 7331, 7339, 7407, 7329, 7328, 7355, 7407, 7337, 7334, 7329, 7339, 7407, 7355, 7342, 7357, 7336, 7338, 7355, 7407, 7329, 7328, 7339, 7338, 7406 };
    }
    
    public ConstraintGraph(final InstructionList source, final List<DescriptorInfo> items) {
        this.nodes = new FreezableList<GraphNode>();
        this.source = source;
        this.items = items;
        final List<MemberRef> items2 = new ArrayList<MemberRef>();
        for (final DescriptorInfo descriptorInfo : items) {
            // Null when no instruction starts exactly at minor; the enclosing range then runs to
            // the last instruction of the list.
            final Instruction byOffset = this.source.findByOffset(descriptorInfo.minor);
            if (descriptorInfo.owner == null) {
                final InstructionList source2 = this.source;
                final int major = descriptorInfo.major;
                Instruction last2;
                if (byOffset != null) {
                    // The range ends just before the instruction at minor, so minor acts as an
                    // exclusive end: with major 4 and minor 12 it covers the instructions from
                    // offset 4 up to the one preceding offset 12.
                    last2 = byOffset.prev;
                }
                else {
                    last2 = (Instruction)Iterables.getLast(this.source);
                }
                final InstructionRange instructionRange = new InstructionRange(source2.getByOffset(major), last2);
                final InstructionList source3 = this.source;
                final int patch = descriptorInfo.patch;
                // The second range starts and ends on the single instruction at patch; with no
                // owner the reference is created untyped.
                items2.add(MemberRef.createUntyped(instructionRange, new InstructionRange(source3.getByOffset(patch), this.source.getByOffset(patch))));
            }
            else {
                final InstructionList source4 = this.source;
                final int major2 = descriptorInfo.major;
                Instruction last3;
                if (byOffset != null) {
                    last3 = byOffset.prev;
                }
                else {
                    last3 = (Instruction)Iterables.getLast(this.source);
                }
                final InstructionRange instructionRange2 = new InstructionRange(source4.getByOffset(major2), last3);
                final InstructionList source5 = this.source;
                final int patch2 = descriptorInfo.patch;
                // Same two ranges as the untyped branch, with the descriptor's owner attached.
                items2.add(MemberRef.create(instructionRange2, new InstructionRange(source5.getByOffset(patch2), this.source.getByOffset(patch2)), descriptorInfo.owner));
            }
        }
        this.links = items2;
        this.indices = new int[source.size()];
        this.visited = new boolean[source.size()];
        for (int i = 0; i < source.size(); ++i) {
            this.indices[i] = ((Instruction)source.get(i)).offset;
        }
        // Entry sits at offset 0 while exit and root use the negative offsets -1 and -2.
        this.startNode = new GraphNode(this.nextId++, 0, NodeKind.ENTRY);
        this.endNode = new GraphNode(this.nextId++, -1, NodeKind.EXIT);
        this.rootNode = new GraphNode(this.nextId++, -2, NodeKind.ROOT);
        this.nodes.add(this.startNode);
        this.nodes.add(this.endNode);
        this.nodes.add(this.rootNode);
    }
    
    /**
     * True when memberRef2 is null or memberRef's range is nested more tightly: it starts later,
     * or starts at the same offset and ends earlier. For ranges 10..40 against 0..50 the start 10
     * > 0 gives true; equal ranges give false, so findPairAt keeps the earlier one.
     */
    public static boolean isHigherPriority(final MemberRef memberRef, final MemberRef memberRef2) {
        boolean b = true;
        if (memberRef2 != null) {
            final Instruction start = memberRef.enclosing.start;
            final Instruction start2 = memberRef2.enclosing.start;
            if (start.offset > start2.offset) {
                return b;
            }
            final Instruction end = memberRef.enclosing.end;
            final Instruction end2 = memberRef2.enclosing.end;
            if (start.offset == start2.offset && end.offset < end2.offset) {
                return b;
            }
        }
        b = false;
        return b;
    }
    
    /**
     * Finds the one node whose start instruction has the given offset, skipping nodes with no
     * start, and adds an edge from graphNode to it. Two matches or none both throw
     * IllegalStateException, so start offsets must be unique and the target node must exist before
     * linking.
     */
    public final Edge linkFor(final GraphNode graphNode, final Instruction instruction, final EdgeKind edgeKind) {
        GraphNode graphNode2 = null;
        for (final GraphNode graphNode3 : this.nodes) {
            final Instruction start = graphNode3.start;
            if (start == null || start.offset != instruction.offset) {
                continue;
            }
            if (graphNode2 != null) {
                throw new IllegalStateException(decode(0, 31, 4195));
            }
            graphNode2 = graphNode3;
        }
        if (graphNode2 != null) {
            return this.addEdge(graphNode, graphNode2, edgeKind);
        }
        throw new IllegalStateException(decode(31, 58, 7375));
    }
    
    /**
     * Registers the new edge on both nodes, in graphNode's inEdges and graphNode2's outEdges, and
     * returns it to the caller.
     */
    public final Edge addEdge(final GraphNode graphNode, final GraphNode graphNode2, final EdgeKind edgeKind) {
        final Edge edge = new Edge(graphNode, graphNode2, edgeKind);
        graphNode.inEdges.add(edge);
        graphNode2.outEdges.add(edge);
        return edge;
    }
    
    public final MemberRef findPairAt(final int n) {
        MemberRef memberRef = null;
        for (final MemberRef memberRef2 : this.links) {
            final InstructionRange enclosing = memberRef2.enclosing;
            // The range is half-open at its end: n is covered up to, but not including, the offset
            // that follows the range's last instruction.
            if (enclosing.start.offset <= n && n < enclosing.end.getNextOffset()) {
                // Among covering ranges the more tightly nested one replaces the current pick, so
                // the result is the innermost range, or null when none covers n.
                if (memberRef != null && !isHigherPriority(memberRef2, memberRef)) {
                    continue;
                }
                memberRef = memberRef2;
            }
        }
        return memberRef;
    }
    
    public final int indexOf(final Instruction instruction) {
        // Returns the instruction's list position, or a negative value, as Arrays.binarySearch
        // gives, when its offset is not in the table.
        return Arrays.binarySearch(this.indices, instruction.offset);
    }
    
    // XOR-decodes keyData[i, n) with the key n2
    private static String decode(final int i, final int n, final int n2) {
        final char[] array = new char[n - i];
        for (int j = 0; j < n - i; ++j) {
            array[j] = (char)(ConstraintGraph.keyData[i + j] ^ n2);
        }
        return new String(array);
    }
}
