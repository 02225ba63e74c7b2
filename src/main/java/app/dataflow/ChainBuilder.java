/*
 * Inserts new instructions into the blocks of a Graph and records links between value slots in a
 * TaggedNode. appendNode takes the next value index from the graph and builds a one-source
 * Instruction whose opcode comes from the new value's kind. It places that instruction just before
 * a block's last vertex, links the new slot to the block's liveOut slots and to each source slot
 * of that vertex, then calls refresh on the graph. Its error messages are built from the private
 * encrypted array by decodeSlice.
 */
package app.dataflow;

import app.location.TaggedNode;

import app.view.ViewFinder;

import java.util.ArrayList;

import app.code.Instruction;
import app.code.Node;
import app.code.NodeType;
import app.code.Opcode;
import app.code.ProgressLogger;

import app.graph.ConverterContext;
import app.graph.Graph;
import app.graph.InstructionNode;
import app.graph.Vertex;

import app.collect.IntIterator;

public abstract class ChainBuilder {
	public final TaggedNode edges;
	public final Graph nodes;
	private static short[] encrypted = { 7717, 7680, 7680, 7693, 7690, 7683, 7748, 7689, 7691, 7698, 7681, 7748, 7692,
			7681, 7702, 7681, 7748, 7690, 7691, 7696, 7748, 7703, 7697, 7700, 7700, 7691, 7702, 7696, 7681, 7680, 7774,
			709, 710, 723, 725, 735, 720, 735, 723, 722, 662, 735, 728, 709, 728, 662, 735, 709, 662, 728, 729, 706,
			662, 735, 728, 662, 706, 734, 735, 709, 662, 724, 730, 729, 725, 733 };

	/**
	 * Returns null both when no vertex defines the index and when the defining vertex has no
	 * result.
	 */
	public final ProgressLogger nodeAt(int node) {
		Vertex v = this.nodes.definitionOf(node);
		return v == null ? null : v.result;
	}

	public final ProgressLogger appendNode(Vertex template, ProgressLogger value) {
		ConverterContext edge = template.block;
		ArrayList<Vertex> nodes = edge.vertices;
		// The template must be the last vertex of its block. Inserting the new vertex at the
		// template's index puts it just before the template, which then moves one place later.
		int targetIndex = nodes.indexOf(template);
		if (targetIndex < 0) {
			throw new IllegalArgumentException(decodeSlice(31, 66, 694));
		}
		if (targetIndex != nodes.size() - 1) {
			// The message for a template that is not last ends with the template's describe()
			// text.
			throw new IllegalArgumentException(androidx.activity.result.a_2.a(decodeSlice(0, 31, 7780))
					.append(template.describe()).toString());
		}
		ProgressLogger newNode = ProgressLogger.create(this.nodes.newIndex(), value.type);
		Instruction instr = new Instruction(Opcode.forKind(newNode.getKind()), NodeType.DEFAULT, newNode, Node.of(value));
		InstructionNode newVertex = new InstructionNode(instr, edge);
		nodes.add(targetIndex, newVertex);
		int peer = newNode.slot;
		// liveOut is created on first use, sized by the owner's count, so a block without one
		// starts empty and gets no addEdge calls from the loop below.
		if (edge.liveOut == null) {
			edge.liveOut = ViewFinder.newSet(edge.owner.count);
		}
		IntIterator dominatorIterator = edge.liveOut.iterator();
		while (dominatorIterator.hasNext()) {
			int dom = dominatorIterator.next();
			this.edges.addEdge(peer, dom);
		}
		// The template's source slots are linked with connect, while the liveOut slots above use
		// addEdge.
		Node source = template.getSources();
		int paramIndex = 0;
		while (paramIndex < source.entries.length) {
			this.edges.connect(peer, source.get(paramIndex).slot);
			paramIndex = paramIndex + 1;
		}
		// refresh runs only after the vertex is in the list and every link is recorded.
		this.nodes.refresh();
		return newNode;
	}

	public ChainBuilder(Graph graph, TaggedNode edges) {
		this.nodes = graph;
		this.edges = edges;
	}

	/**
	 * The end bound is exclusive, so decodeSlice(0, 31, k) yields 31 chars from encrypted[0] to
	 * encrypted[30].
	 */
	private static String decodeSlice(int offset, int length, int key) {
		char[] chars = new char[length - offset];

		for (int i = 0; i < (length - offset); i++) {
			chars[i] = ((char) (encrypted[(offset + i)] ^ key));
		}

		return new String(chars);
	}
}
