/*
 * Walks a syntax tree through paired enter and exit calls and writes text to an Emitter. It keeps
 * a node stack and an output-position stack that grow and shrink together. When a node's source
 * offset maps to a later line, it records a Version mark with the current output row and column,
 * and it can also write a line label. writeBlock and writeResolved act on the node on top of the
 * stack, so callers must invoke them between enter and the matching exit.
 */
package app.format3;

import androidx.appcompat.widget.x_2;

import app.ast.*;
import ast.*;
import app.codec2.Emitter;
import app.format2.Position;
import app.format2.Version;
import app.node.ReferenceInfo;
import text.Formatter;
import app.types.Attribute;
import app.types.ContainerNode;
import app.types.MethodType;
import app.types.QualifiedName;
import app.types.TypeNode;
import app.util8.CoreUtils;
import codec2.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Renderer {

	/**
	 * Starts as EMPTY, whose -100 never exceeds the initial lastBreak, so no marks are recorded
	 * until a real map is assigned.
	 */
	public LineLookup lineMap = LineLookup.EMPTY;
	/**
	 * One entry per source line that advanced, each holding that line and the output row and
	 * column where it began.
	 */
	public final List<Version> marks = new ArrayList<>();
	public final Stack<Position> positions = new Stack<>();
	public final Emitter out;

	// 1 = write a line label whenever the mapped source line advances
	public int mode;

	public Renderer(Emitter out, int mode) {
		CoreUtils.checkNotNull(out, decode(0, 6, 3942));
		this.out = out;
		this.mode = mode;
	}

	/**
	 * On the root node only, the NameTerm siblings decide whether a block is opened lazily by
	 * writeResolved and whether finish must close one.
	 */
	public void enter(Node2 node) {
		if (nodes.isEmpty()) {
			if (node instanceof NameTerm) {
				firstBlock = !(node.prevSibling instanceof NameTerm);
				needsNewline = !(node.nextSibling instanceof NameTerm);
			} else {
				firstBlock = false;
				needsNewline = false;
			}
		}

		nodes.push(node);

		// The value -0x22 means the node has no source offset. Condition nodes supply their
		// position and Node nodes supply their kind.
		int offset = -0x22;
		String prefix = null;
		if (node instanceof Condition) {
			offset = ((Condition)node).position;
			prefix = decode(6, 11, 3679);
		} else if (node instanceof Node) {
			offset = ((Node)node).kind;
			prefix = decode(11, 16, 6632);
		}

		if (offset != -0x22) {
			int line = lineMap.lineAt(offset);
			if (line > lastBreak) {
				int row = out.getRow();
				int col = out.getColumn();
				Version version = new Version(line, row, col);
				marks.add(version);
				lastBreak = line;
				if (mode == 1) {
					String label = Formatter.appendAndBuild(androidx.activity.result.a_2.a(prefix), line, decode(16, 18, 4159));
					out.append(label);
				}
			}
		}
		// Pushed after any label is written, so the saved position points past the label. exit
		// pops it together with the node.
		positions.push(new Position(out.getRow(), out.getColumn()));

		if (node instanceof Clause && node.getValue(TypeKeys.CLASS_KEY) != null) {
			if (node.firstChildOfType(Terms.TAIL_KEY).isTopLevel()) {
				Attribute attr = node.getValue(TypeKeys.CLASS_KEY);
				out.appendDefinition("", attr, false);
			}
		}
	}

	/**
	 * Checks.ordinalOf picks the layout. Result 0 writes a prefix, the value and a newline. Result
	 * 1 wraps the value in two fixed strings with no newline. Result 2 handles a run of comments.
	 * Any other result writes the value alone with no newline.
	 */
	public void writeBlock(int type, String value) {
		int res = Checks.ordinalOf(type);
		if (res != 0) {
			if (res == 1) {
				out.append(decode(41, 43, 5737));
				out.append(value);
				out.append(decode(43, 45, 6176));
				return;
			}
			if (res != 2) {
				out.append(value);
				return;
			}
			// a run of adjacent comments shares one block, opened by the first and closed by the last
			boolean first = !(nodes.peek().prevSibling instanceof NodeTerm);
			boolean last = !(nodes.peek().nextSibling instanceof NodeTerm);
			String closing = decode(18, 21, 4094);
			if (!inQuote && first) {
				inQuote = true;
				// Titles longer than 80 characters are cut to 80 and get a fixed suffix. A shorter
				// title gets the same suffix only when more comments follow in the run.
				String title = value.replace(decode(21, 24, 9229), decode(24, 25, 1067)).trim();
				String tail = decode(25, 31, 8370);
				if (title.length() > 80) {
					title = title.substring(0, 80);
					title = x_2.a(new StringBuilder(), title, tail);
				} else if (!last) {
					title = x_2.a(new StringBuilder(), title, tail);
				}
				out.openBlock(decode(31, 35, 6092) + title + closing, true);
				out.append(decode(35, 38, 9624));
				out.newLine();
			}
			out.append(decode(38, 41, 7373));
			out.append(value);
			out.newLine();
			// inQuote stays true between the first and last comment of a run, so only the last one
			// writes the closing text and closes the block.
			if (!inQuote || !last) {
				return;
			}
			inQuote = false;
			out.append(closing);
			out.closeBlock();
		} else {
			out.append(decode(45, 47, 3601));
			out.append(value);
		}
		out.newLine();
	}

	/**
	 * Tries the lookups in a fixed order and writes through the first one that finds a value. The
	 * order is: name reference target, or its page when there is no target; class attribute; type
	 * flag; qualified value; clause kind, id or label; the same three on the parent of a tail
	 * token; container type; a reference on named or ref terms; a member qualified by the nearest
	 * method type. If none of these matches, the label is written as plain text.
	 */
	public void writeResolved(String label) {
		Node2 node = nodes.peek();
		Object target = null;

		ReferenceInfo ref = node.getValue(TypeKeys.NAME_KEY);
		if (ref == null && node instanceof NameExpr && node.parent != null) {
			ref = node.parent.getValue(TypeKeys.NAME_KEY);
		}
		if (ref != null) {
			target = ref.hasTarget() ? ref.getTarget() : ref.page;
		}
		if (target != null) {
			out.appendReference(label, target, true);
			return;
		}

		node = nodes.peek();
		Attribute attr = node.getValue(TypeKeys.CLASS_KEY);
		// A right token without its own attribute borrows the one from an enclosing call or list.
		if (attr == null && node.getTokenType() == Terms.RIGHT_KEY) {
			if (node.parent instanceof Call || node.parent instanceof ListTerm) {
				attr = node.parent.getValue(TypeKeys.CLASS_KEY);
			}
		}
		if (attr != null) {
			out.appendReference(label, attr);
			return;
		}

		node = nodes.peek();
		TypeNode type = node.getValue(TypeKeys.FLAG_KEY);
		if (type == null && node instanceof NameExpr && node.parent != null) {
			if (node.parent instanceof ExprNode
					|| node.parent instanceof NameNode2
					|| node.parent instanceof NameTerm) {
				type = node.parent.getValue(TypeKeys.FLAG_KEY);
			}
		}
		if (type != null) {
			out.appendReference(label, type);
			return;
		}

		node = nodes.peek();
		QualifiedName value = node.getValue(TypeKeys.VALUE_KEY);
		if (value == null && node.parent instanceof NameTerm) {
			value = node.parent.getValue(TypeKeys.VALUE_KEY);
		}
		if (value != null) {
			out.appendReference(label, value);
			return;
		}

		if (!nodes.isEmpty()) {
			node = nodes.peek();
			if (node instanceof Clause) {
				Object clause;
				clause = node.getValue(TypeKeys.KIND_KEY);
				if (clause != null) {
					out.appendDefinition(label, clause, false);
					return;
				}
				clause = node.getValue(TypeKeys.ID_KEY);
				if (clause != null) {
					out.appendDefinition(label, clause, false);
					return;
				}
				clause = node.getValue(TypeKeys.LABEL_KEY);
				if (clause != null) {
					out.appendDefinition(label, clause, false);
					return;
				}
			}
			if (node.getTokenType() == Terms.TAIL_KEY && node.parent != null) {
				// A tail token looks at its parent, and one level higher when that parent is a
				// NamedTerm.
				node = node.parent;
				if (node instanceof NamedTerm) {
					node = node.parent;
				}
				if (node != null) {
					Object clause;
					clause = node.getValue(TypeKeys.KIND_KEY);
					if (clause != null) {
						out.appendDefinition(label, clause, false);
						return;
					}
					clause = node.getValue(TypeKeys.ID_KEY);
					if (clause != null) {
						out.appendDefinition(label, clause, false);
						return;
					}
					clause = node.getValue(TypeKeys.LABEL_KEY);
					if (clause != null) {
						out.appendDefinition(label, clause, false);
						return;
					}
				}
			}
		}

		node = nodes.peek();
		// From here on the lookups use the parent of a NameExpr instead of the NameExpr itself.
		if (node instanceof NameExpr && node.parent != null) {
			node = node.parent;
		}

		ContainerNode container = node.getValue(TypeKeys.TYPE_KEY);
		if (container != null) {
			out.appendReference(label, container);
			return;
		}
		Object feat = null;
		if (node instanceof NamedTerm || node instanceof RefTerm) {
			ref = node.getValue(TypeKeys.NAME_KEY);
			if (ref == null && node.parent instanceof ScopedNode) {
				ref = node.parent.getValue(TypeKeys.NAME_KEY);
			}
			if (ref != null) {
				feat = ref.getTarget() != null ? ref.getTarget() : ref.page;
			}
		}
		if (feat == null && node instanceof NamedNode) {
			// the nearest enclosing method type qualifies the member name
			for (int i = nodes.size() - 1; i >= 0; i--) {
				Attribute possible = nodes.get(i).getValue(TypeKeys.CLASS_KEY);
				if (possible instanceof MethodType) {
					feat = possible + ((NamedNode)node).getName();
					break;
				}
			}
		}
		if (feat != null) {
			out.appendReference(label, feat);
			return;
		}

		// Opens the root's deferred block before the first plain-text label, and only once.
		if (firstBlock) {
			out.openBlock("", true);
			firstBlock = false;
		}
		out.append(label);
	}

	/**
	 * Requires strict nesting: a node other than the one on top throws IllegalStateException, and
	 * in that case positions is left unpopped.
	 */
	public void exit(Node2 node) {
		if (nodes.pop() != node) {
			throw new IllegalStateException();
		}
		positions.pop();
	}

	/**
	 * Closes the block opened for the root when enter decided one was needed, then ends the line.
	 */
	public void finish() {
		if (needsNewline) {
			out.closeBlock();
			needsNewline = false;
		}
		out.newLine();
	}

	public void writeSpace() {
		out.writeChar(' ');
	}

	private static String decode(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			chars[i] = (char) (encoded[start + i] ^ key);
		}
		return new String(chars);
	}

	public final Stack<Node2> nodes = new Stack<>();
	public boolean firstBlock;
	public boolean needsNewline;

	public int lastDepth = -1;

	public boolean inQuote = false;

	/**
	 * Highest source line marked so far. It starts at -100 so that the first real line, which is
	 * above -100, gets a mark.
	 */
	public int lastBreak = -100;

	private static short[] encoded = {
				3849, 3859, 3858, 3862, 3859, 3858, 3696, 3701, 3610, 3603, 3685, 6599, 6594, 6587,
				6564, 6610, 4117, 4112, 4062, 4052, 4049, 9216, 9329, 9223, 1035, 8338, 8346, 8348, 8348, 8348, 8347, 6115,
				6118, 6118, 6124, 9655, 9650, 9650, 7405, 7399, 7405, 5702, 5699, 6154, 6159, 3646, 3646
			};
}
