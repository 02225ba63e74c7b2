/*
 * Base for writers that either forward to another CodeWriter or keep their own formatting state,
 * chosen once by constructor: a CodeWriter argument sets mode 1, a ValueNode sets mode 0. Block,
 * name, line-count, indent and coverage methods switch on mode; in mode 0 they read and update the
 * ValueNode's state, lineStart, pending, lines and indent and write through this object's own
 * write and writeSeparator, so subclass overrides shape the output. All other methods cast
 * delegate to CodeWriter in either mode; CachingWriter and TextEmitter, the mode-0 subclasses
 * here, override every one of them.
 */
package app.output;

import app.coverage.Coverable;
import app.layout.ExecutionContext;
import app.loader.Resolver;
import renaming.Context2;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.typemodel.Type;
import java.io.BufferedOutputStream;

public abstract class DelegatingWriter implements CodeWriter {
	/**
	 * 0 or 1, fixed at construction; selects local handling or forwarding in the switching
	 * methods.
	 */
	public final int mode;
	/**
	 * The wrapped CodeWriter in mode 1, the ValueNode holding state in mode 0; subclasses cast it
	 * to whichever they expect.
	 */
	public Object delegate;

	public DelegatingWriter(CodeWriter codeWriter) {
		mode = 1;
		this.delegate = codeWriter;
	}

	@Override
	public CodeWriter resetState() {
		switch (mode) {
		// Clears the deferred line break and the line-start flag, leaving block state and counters
		// as they are. AbstractWriter keeps these two as open and pending.
		case 0:
			((ValueNode) this.delegate).pendingNewline = false;
			((ValueNode) this.delegate).lineStart = false;
			((ValueNode) this.delegate).open = false;
			((ValueNode) this.delegate).pending = false;
			return this;
		default:
			((CodeWriter) this.delegate).resetState();
			return this;
		}
	}

	@Override
	public CodeWriter endObject() {
		switch (mode) {
		case 0:
			ValueNode valueNode = (ValueNode) this.delegate;
			int v0 = valueNode.state;
			// State 3 means no block is open; closing then is an error.
			if (v0 == 3) {
				String decode = decode(7, 52, 9195);
				throw new IllegalStateException(decode);
			} else {
				// State is set to 3 before writing, so the closing text counts as outside a block
				// and TextEmitter.write adds no in-block prefix if it starts a line.
				valueNode.state = 3;
				// A block opened in state 2 closes on its own line, with a separator added first
				// unless the writer is already at a line start (AbstractWriter's pending).
				if (v0 == 2) {
					if (!valueNode.lineStart && !valueNode.pending)
						writeSeparator();
					String decode = decode(0, 3, 3674);
					write(decode).writeSeparator();
				} else {
					// States other than 2 close inline with a four-character text.
					String decode = decode(3, 7, 5833);
					write(decode);
				}
				return this;
			}

		default:
			((CodeWriter) this.delegate).endObject();
			return this;
		}
	}

	@Override
	public CodeWriter writeName(String str) {
		switch (mode) {
		case 0:
			// Outside a block the name gets a three-character prefix; it is always followed by a
			// separator, so in state 1 writeName("a") writes just "a" then a separator.
			if (((ValueNode) this.delegate).state == 3) {
				String decode = decode(52, 55, 4455);
				str = decode + str;
			}
			this.write(str);
			return this.writeSeparator();
		default:
			((CodeWriter) this.delegate).writeName(str);
			return this;
		}
	}

	@Override
	public void markPending() {
		switch (mode) {
		case 0:
			((ValueNode) this.delegate).pendingNewline = true;
			return;
		default:
			((CodeWriter) this.delegate).markPending();
			return;
		}
	}

	@Override
	public CodeWriter writeNode(Type type) {
		switch (mode) {
		case 0:
			// Mode 0 renders through this writer's own writeValue with FlowUtil.DEFAULT.
			return this.writeValue(type, FlowUtil.DEFAULT);
		default:
			((CodeWriter) this.delegate).writeNode(type);
			return this;
		}
	}

	@Override
	public int getCount() {
		switch (mode) {
		case 0:
			return ((ValueNode) this.delegate).lines;
		default:
			return ((CodeWriter) this.delegate).getCount();
		}
	}

	@Override
	public int getIndentLevel() {
		switch (mode) {
		case 0:
			return ((ValueNode) this.delegate).indent;
		default:
			return ((CodeWriter) this.delegate).getIndentLevel();
		}
	}

	@Override
	public CodeWriter beginBlock(boolean flag) {
		switch (mode) {
		case 0:

			// Opens only from state 3. flag true writes a three-character opener and enters state
			// 1; false writes a two-character opener plus separator and enters state 2, which
			// endObject closes on its own line. The state changes after the opener is written, so
			// the opener counts as outside a block.
			if (((ValueNode) this.delegate).state != 3) {
				String decode = decode(64, 95, 5986);
				throw new IllegalStateException(decode);
			} else {
				if (flag) {
					String decode = decode(59, 62, 7725);
					this.write(decode);
				} else {
					String decode = decode(62, 64, 79);
					this.write(decode).writeSeparator();
				}
				((ValueNode) this.delegate).state = flag ? 1 : 2;
				return this;
			}
		default:
			((CodeWriter) this.delegate).beginBlock(flag);
			return this;
		}
	}

	@Override
	public void visit(Coverable coverable) {
		switch (mode) {
		// Mode 0 records nothing for coverage.
		case 0:
			return;
		default:
			((CodeWriter) this.delegate).visit(coverable);
			return;
		}
	}

	/**
	 * State-keeping constructor; the ValueNode itself becomes delegate.
	 */
	public DelegatingWriter(ValueNode valueNode) {
		mode = 0;
		this.delegate = valueNode;
	}

	private static short[] table = { 3706, 3696, 3701, 5865, 5859, 5862, 5865, 9130, 9119, 9119, 9102, 9094, 9115, 9119,
			9163, 9119, 9092, 9163, 9102, 9093, 9103, 9163, 9097, 9095, 9092, 9096, 9088, 9163, 9096, 9092, 9094, 9094,
			9102, 9093, 9119, 9163, 9116, 9091, 9102, 9093, 9163, 9093, 9092, 9119, 9163, 9090, 9093, 9163, 9092, 9093,
			9102, 9157, 4424, 4424, 4423, 9139, 9128, 9137, 9137, 7682, 7687, 7693, 96, 101, 5923, 5910, 5910, 5895,
			5903, 5906, 5910, 5954, 5910, 5901, 5954, 5900, 5895, 5905, 5910, 5954, 5888, 5902, 5901, 5889, 5897, 5954,
			5889, 5901, 5903, 5903, 5895, 5900, 5910, 5905, 5964 };

	/**
	 * Returns k1 - k0 characters from table starting at k0, each XOR-ed with k2; the same scheme
	 * as dispose2 and decode53.
	 */
	private static String decode(int k0, int k1, int k2) {
		char[] cs = new char[k1 - k0];
		for (int i = 0; k1 - k0 > i; ++i)
			cs[i] = (char) (table[i + k0] ^ k2);
		String decoded = new String(cs);
		return decoded;
	}

	@Override
	public Resolver getFormat() {
		return ((CodeWriter) this.delegate).getFormat();
	}

	@Override
	public int getLength() {
		return ((CodeWriter) this.delegate).getLength();
	}

	@Override
	public CodeWriter writeChar(char c) {
		((CodeWriter) this.delegate).writeChar(c);
		return this;
	}

	@Override
	public Context2 getScope() {
		return ((CodeWriter) this.delegate).getScope();
	}

	@Override
	public void bindName(ExecutionContext context, String string) {
		((CodeWriter) this.delegate).bindName(context, string);
	}

	@Override
	public CodeWriter withScope(Context2 use2) {
		// The delegate builds the scoped writer, so a subclass holding its own scope overrides
		// this, as LinkedWriter does.
		return ((CodeWriter) this.delegate).withScope(use2);
	}

	@Override
	public CodeWriter apply(Transform transform) {
		// Unlike CachingWriter, the transform's returned writer goes back to the caller; null
		// writes a four-character token.
		if (transform == null) {
			String decode = decode(55, 59, 9181);
			return this.writeToken(decode);
		} else {
			return transform.apply(this);
		}
	}

	@Override
	public void close() {
		((CodeWriter) this.delegate).close();
	}

	@Override
	public CodeWriter writeValue(Type type, FlowUtil flow) {
		((CodeWriter) this.delegate).writeValue(type, flow);
		return this;
	}

	@Override
	public CodeWriter writeField(String string, Type type, boolean abstractVar, boolean virtual, boolean flag) {
		((CodeWriter) this.delegate).writeField(string, type, abstractVar, virtual, flag);
		return this;
	}

	@Override
	public BufferedOutputStream openStream(String string) {
		return ((CodeWriter) this.delegate).openStream(string);
	}

	@Override
	public CodeWriter writeAttr(String string, Object object) {
		((CodeWriter) this.delegate).writeAttr(string, object);
		return this;
	}

	@Override
	public CodeWriter writeNull() {
		((CodeWriter) this.delegate).writeNull();
		return this;
	}

	@Override
	public CodeWriter writeLiteral(ClassType classType) {
		((CodeWriter) this.delegate).writeLiteral(classType);
		return this;
	}

	@Override
	public CodeWriter writeRaw(String string) {
		((CodeWriter) this.delegate).writeRaw(string);
		return this;
	}

	@Override
	public boolean addVisited(Type type) {
		return ((CodeWriter) this.delegate).addVisited(type);
	}

	@Override
	public CodeWriter writeProperty(String string, Expression expression, boolean abstractVar, boolean flag) {
		((CodeWriter) this.delegate).writeProperty(string, expression, abstractVar, flag);
		return this;
	}

	@Override
	public CodeWriter writeLabel(String string, boolean flag) {
		((CodeWriter) this.delegate).writeLabel(string, flag);
		return this;
	}

	@Override
	public CodeWriter writeKeyed(String string, Object object, boolean abstractVar) {
		((CodeWriter) this.delegate).writeKeyed(string, object, abstractVar);
		return this;
	}

	@Override
	public CodeWriter writeSeparator() {
		((CodeWriter) this.delegate).writeSeparator();
		return this;
	}

	@Override
	public CodeWriter writeSymbol(String string) {
		((CodeWriter) this.delegate).writeSymbol(string);
		return this;
	}

	@Override
	public CodeWriter writeSpace() {
		((CodeWriter) this.delegate).writeSpace();
		return this;
	}

	@Override
	public CodeWriter write(String string) {
		((CodeWriter) this.delegate).write(string);
		return this;
	}

	@Override
	public CodeWriter writeToken(String string) {
		((CodeWriter) this.delegate).writeToken(string);
		return this;
	}

	@Override
	public void indent(int n) {
		((CodeWriter) this.delegate).indent(n);
	}
}
