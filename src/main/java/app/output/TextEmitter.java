/*
 * Renders writer calls as plain text in a StringBuilder, using DelegatingWriter's mode-0 block and
 * name logic over its own ValueNode. Line breaks are deferred: pendingNewline becomes a newline in
 * flushPending at the start of the next write or label, and write then indents the new line.
 * Fields, properties, attributes, keyed values, symbols, tokens and raw text all append only their
 * string argument through write. render runs one Transform on a fresh emitter and returns the
 * text.
 */
package app.output;

import app.layout.ExecutionContext;
import app.loader.IdentityResolver;
import app.loader.Resolver;
import renaming.Context2;
import renaming.DefaultContext;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.typemodel.Type;
import java.io.BufferedOutputStream;
import java.util.HashSet;
import java.util.Set;

public class TextEmitter extends DelegatingWriter {
	public final StringBuilder buffer;
	public final Context2 scope;

	public final Set<Type> visited;

	public TextEmitter() {
		super(new ValueNode());
		this.buffer = new StringBuilder();
		this.scope = new DefaultContext();
		this.visited = new HashSet<>();
	}

	@Override
	public CodeWriter apply(Transform transform) {
		// A null transform writes a four-character text.
		if (transform == null) {
			String decode1 = decode53(0, 4, 6397);
			this.write(decode1);
			return this;
		}
		transform.apply(this);
		return this;
	}

	@Override
	public CodeWriter withScope(Context2 use2) {
		// Scoped writers are LinkedWriters around this emitter, so their output still lands in
		// this buffer.
		return new LinkedWriter(this, use2);
	}

	@Override
	public CodeWriter writeValue(Type type, FlowUtil flow) {
		type.appendTo(this, scope, flow);
		return this;
	}

	@Override
	public boolean addVisited(Type type) {
		return this.visited.add(type);
	}

	@Override
	public CodeWriter writeRaw(String string) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeSymbol(String string) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeToken(String string) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeField(String string, Type type, boolean abstractVar, boolean virtual, boolean flag) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter write(String string) {
		// At a line start, indentation is one four-character piece per indent level, plus a
		// three-character piece when a block is open; e.g. indent 2 inside a block adds eight
		// characters, then three more, before the text.
		this.flushPending();
		if (((ValueNode) this.delegate).lineStart) {
			for (int i = 0; i < ((ValueNode) this.delegate).indent; i++) {
				String decode4 = decode53(20, 24, 8783);
				this.buffer.append(decode4);
			}
			((ValueNode) this.delegate).lineStart = false;
			if (((ValueNode) this.delegate).state != 3) {
				String decode5 = decode53(24, 27, 4446);
				this.buffer.append(decode5);
			}
		}
		String str = string;
		this.buffer.append(str);
		// lineStart is set only when the text ends with this one-character piece, so such text
		// makes the next write indent again.
		String decode6 = decode53(27, 28, 8221);
		((ValueNode) this.delegate).lineStart = str.endsWith(decode6);
		((ValueNode) this.delegate).length++;
		return this;
	}

	public static String render(Transform transform) {
		TextEmitter textEmitter = new TextEmitter();
		textEmitter.apply(transform);
		return textEmitter.toString();
	}

	private static short[] table53 = { 6291, 6280, 6289, 6289, 8796, 8796, 8796, 8796, 3852, 3869, 3871, 3863, 3869,
			3867, 3865, 3932, 3524, 4605, 4120, 4137, 8815, 8815, 8815, 8815, 4478, 4468, 4478, 8215 };

	private static String decode53(int k0, int k1, int k2) {
		char[] cs = new char[k1 - k0];
		for (int i = 0; k1 - k0 > i; ++i)
			cs[i] = (char) (table53[i + k0] ^ k2);
		String decoded = new String(cs);
		return decoded;
	}

	@Override
	public Resolver getFormat() {
		return IdentityResolver.INSTANCE;
	}

	@Override
	public int getLength() {
		return ((ValueNode) this.delegate).length;
	}

	@Override
	public CodeWriter writeChar(char c) {
		String str = "" + c;
		this.write(str);
		return this;
	}

	@Override
	public Context2 getScope() {
		return this.scope;
	}

	/**
	 * Turns a deferred break into a newline and marks a line start so the next write indents; with
	 * nothing pending it does nothing.
	 */
	public final void flushPending() {
		if (((ValueNode) this.delegate).pendingNewline) {
			this.buffer.append('\n');
			((ValueNode) this.delegate).lineStart = true;
			((ValueNode) this.delegate).pendingNewline = false;
		}
	}

	@Override
	public void bindName(ExecutionContext context, String string) {
	}

	@Override
	public CodeWriter writeLiteral(ClassType classType) {
		// Nothing is written for an empty canonical name; otherwise an eight-character piece, the
		// name, a space and a separator.
		String resolveCanonicalName = classType.resolveCanonicalName();
		if (!resolveCanonicalName.isEmpty()) {
			String decode3 = decode53(8, 16, 3964);
			this.write(decode3);
			this.write(resolveCanonicalName);
			this.writeSpace();
			this.writeSeparator();
		}
		return this;
	}

	@Override
	public void close() {
	}

	@Override
	public BufferedOutputStream openStream(String string) {
		throw new IllegalStateException();
	}

	@Override
	public CodeWriter writeProperty(String string, Expression expression, boolean abstractVar, boolean flag) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeAttr(String string, Object object) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeNull() {
		String decode2 = decode53(4, 8, 8828);
		this.write(decode2);
		return this;
	}

	@Override
	public CodeWriter writeLabel(String string, boolean flag) {
		// Appends directly after flushing, so a label gets no indentation, leaves lineStart as it
		// was and is not counted in length.
		this.flushPending();
		this.buffer.append(string).append(decode53(16, 17, 3582));
		return this;
	}

	@Override
	public CodeWriter writeKeyed(String string, Object object, boolean abstractVar) {
		this.write(string);
		return this;
	}

	@Override
	public CodeWriter writeSeparator() {
		// Neither flushes nor sets pendingNewline; it appends a one-character piece and marks a
		// line start so the next write indents.
		this.buffer.append(decode53(17, 18, 4599));
		((ValueNode) this.delegate).lineStart = true;
		((ValueNode) this.delegate).length++;
		return this;
	}

	/**
	 * render uses this to return the accumulated text.
	 */
	@Override
	public String toString() {
		return this.buffer.toString();
	}

	@Override
	public CodeWriter writeSpace() {
		// Appends a two-character piece and, like writeSeparator, marks a line start and counts in
		// length.
		String decode7 = decode53(18, 20, 4131);
		this.buffer.append(decode7);
		((ValueNode) this.delegate).lineStart = true;
		((ValueNode) this.delegate).length++;
		return this;
	}

	/**
	 * Shifts the level write uses; a negative level makes write's loop add nothing.
	 */
	@Override
	public void indent(int n) {
		((ValueNode) this.delegate).indent += n;
	}
}
