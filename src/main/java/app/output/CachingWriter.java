/*
 * Turns writer calls into Command entries sent to a sink callback instead of producing text,
 * keeping line and block bookkeeping in the ValueNode passed in as delegate. Line breaks are
 * deferred: writeSeparator and writeSpace only set pendingNewline, and the next emission first
 * runs flushPending, which counts a line and sends flushCommand. Blocks follow a small state
 * machine in ValueNode.state, where 3 means no open block, beginBlock requires 3 and sets 1 or 2,
 * and endObject returns it to 3. Values given to writeProperty and writeKeyed are swapped for
 * objects looked up in cache before being sent.
 */
package app.output;

import app.functional.Function2;
import app.layout.ExecutionContext;
import app.loader.IdentityResolver;
import app.loader.Resolver;
import renaming.Context2;
import store.Entry;
import app.store.SelectionPolicy;
import store.Tag;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.typemodel.Type;
import java.io.BufferedOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import util.collect.LoadingMap;

public class CachingWriter extends DelegatingWriter {
	public final Frame emitter;
	public final Type target;
	public final SelectionPolicy.Callback<Entry> sink;
	public final int indent;
	public final Strategy options;
	public final app.resolve.OptionSet visitor;
	public final Context2 scope;
	public final NoOp listener;
	/**
	 * Backed by an IdentityHashMap, so keys match by reference rather than equals; the loader
	 * supplies a new Object, so the values carry nothing beyond their identity.
	 */
	public final Map<Object, Object> cache;
	/**
	 * Types reported through addVisited; unlike cache, membership here uses equals.
	 */
	public final Set<Type> seen;
	public final Command flushCommand;

	/**
	 * Carries no data; each writer creates one and reuses it for every text-style emission.
	 */
	public static class NoOp implements Entry {

	}

	public CachingWriter(SelectionPolicy.Callback<Entry> sink2, int indent2, Type current, Frame names,
			Context2 context, app.resolve.OptionSet forVisitor, Strategy strategy, ValueNode valueNode) {
		super(valueNode);

		IdentityHashMap map = new IdentityHashMap<>();
		Function2<Object, Object> isIdentity = new Function2<Object, Object>() {
			@Override
			public Object apply(Object object) {
				return new Object();
			}

		};

		this.listener = new NoOp();
		this.cache = new LoadingMap<>(map, isIdentity);
		this.seen = new HashSet<>();

		// A one-character string built from table77; flushCommand is the entry sent each time a
		// deferred line break is flushed.
		String dispose = dispose2(0, 1, 3926);
		// The (Object) cast selects the Object constructor so message is set to null; an uncast
		// null would bind to the more specific Tag overload.
		this.flushCommand = new Command(11, dispose, (Object) null);
		this.sink = sink2;
		this.indent = indent2;
		this.target = current;
		this.emitter = names;
		this.scope = context;
		this.visitor = forVisitor;
		this.options = strategy;
	}

	@Override
	public CodeWriter writeChar(char c) {
		// A single character goes out as type-12 text, the same as write.
		String str = "" + c;
		this.emitCommand(12, str);
		return this;
	}

	// Flushes a pending line break, then hands the shared placeholder entry to the sink.
	public final void emitCommand(int type, String text) {
		this.flushPending();
		this.sink.accept(this.listener);
	}

	/**
	 * Sends at most one flushCommand per call and bumps lines, which getCount reports; with
	 * nothing pending it does nothing.
	 */
	public final void flushPending() {
		ValueNode node = (ValueNode) this.delegate;
		if (node.pendingNewline) {
			node.pendingNewline = false;
			node.lines++;
			this.sink.accept(this.flushCommand);
		}
	}

	/**
	 * Used for commands that carry extra data; a pending line break is still sent first, so sink
	 * order matches call order.
	 */
	public final void emit(Command command) {
		this.flushPending();
		this.sink.accept(command);
	}

	private static short[] table77 = { 3932, 6036, 6046, 6043, 4687, 4677, 4672, 4687, 8059, 8014, 8014, 8031, 8023,
			8010, 8014, 7962, 8014, 8021, 7962, 8031, 8020, 8030, 7962, 8024, 8022, 8021, 8025, 8017, 7962, 8025, 8021,
			8023, 8023, 8031, 8020, 8014, 7962, 8013, 8018, 8031, 8020, 7962, 8020, 8021, 8014, 7962, 8019, 8020, 7962,
			8021, 8020, 8031, 7956, 7506, 7497, 7504, 7504, 654, 671, 669, 661, 671, 665, 667, 734, 9211, 9214, 9204,
			3445, 3392, 3392, 3409, 3417, 3396, 3392, 3348, 3392, 3419, 3348, 3418, 3409, 3399, 3392, 3348, 3414, 3416,
			3419, 3415, 3423, 3348, 3415, 3419, 3417, 3417, 3409, 3418, 3392, 3399, 3354, 9387 };

	/**
	 * Returns k1 - k0 characters, each an entry of table77 from index k0 onward XOR-ed with k2; k1
	 * must not be below k0 and must stay within table77.
	 */
	private static String dispose2(int k0, int k1, int k2) {
		char[] cs = new char[k1 - k0];
		for (int i = 0; k1 - k0 > i; ++i)
			cs[i] = (char) (table77[i + k0] ^ k2);
		String decoded = new String(cs);
		return decoded;
	}

	@Override
	public CodeWriter resetState() {
		ValueNode delegate = ((ValueNode) this.delegate);
		delegate.pendingNewline = false;
		delegate.lineStart = false;
		return this;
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
	public Context2 getScope() {
		return this.scope;
	}

	@Override
	public void bindName(ExecutionContext context, String string) {
		this.emitter.bindName(context, string);
	}

	@Override
	public CodeWriter withScope(Context2 use2) {
		return new CachingWriter(this.sink, this.indent, this.target, this.emitter, use2, this.visitor, this.options,
				(ValueNode) this.delegate);
	}

	/**
	 * Only flags a break; it is sent and counted by the next flushPending.
	 */
	@Override
	public void markPending() {
		((ValueNode) this.delegate).pendingNewline = true;
	}

	@Override
	public CodeWriter endObject() {
		ValueNode delegate = ((ValueNode) this.delegate);
		int v0 = delegate.state;
		// State 3 means no block is open, so closing again throws.
		if (v0 == 3) {
			String status = dispose2(8, 53, 7994);
			throw new IllegalStateException(status);
		} else {

			// A state-2 block closes on its own line: a separator first unless already at a line
			// start, then the three-character closing text and another separator.
			if (v0 == 2) {
				if (!delegate.lineStart)
					writeSeparator();

				String status = dispose2(1, 4, 6068);
				this.emitCommand(12, status);
				writeSeparator();
			} else {

				// Any other open state closes inline with a four-character text; state becomes 3
				// only after the text is emitted.
				String status = dispose2(4, 8, 4719);
				this.emitCommand(12, status);
			}
			((ValueNode) this.delegate).state = 3;
			return this;
		}

	}

	@Override
	public CodeWriter beginBlock(boolean flag) {
		ValueNode delegate = ((ValueNode) this.delegate);
		// Blocks do not nest here: opening is allowed only from state 3, and flag picks state 1,
		// followed by a separator, or state 2 with no separator.
		if (delegate.state != 3) {
			String status = dispose2(68, 99, 3380);
			throw new IllegalStateException(status);
		}
		delegate.state = flag ? 1 : 2;
		String status = dispose2(65, 68, 9172);
		this.emitCommand(12, status);
		if (flag)
			writeSeparator();
		return this;
	}

	@Override
	public CodeWriter writeName(String str) {
		this.emitCommand(6, str);
		return this;
	}

	@Override
	public CodeWriter apply(Transform transform) {
		// A null transform emits a fixed four-character token as type 2; otherwise the transform
		// writes into this writer and its returned writer is dropped in favour of this.
		if (transform == null) {
			String status = dispose2(53, 57, 7484);
			this.emitCommand(2, status);
			return this;
		} else {
			transform.apply(this);
			return this;
		}
	}

	@Override
	public void close() {

		// Closing is itself an emission, so any pending line break is flushed ahead of the type-13
		// entry.
		String status = "";
		this.emitCommand(13, status);

	}

	@Override
	public CodeWriter writeValue(Type type, FlowUtil flow) {
		// The type renders itself back through this writer under this writer's scope.
		type.appendTo(this, this.scope, flow);
		return this;
	}

	@Override
	public BufferedOutputStream openStream(String string) {
		// This writer has no stream output; every call throws.
		throw new IllegalStateException();
	}

	@Override
	public CodeWriter writeField(String string, Type type, boolean abstractVar, boolean virtual, boolean flag) {
		Command command;
		// With flag set the field goes out as a type-8 Command tagged Tag.DEFAULT; otherwise as
		// plain type-8 text.
		if (flag) {
			command = new Command(8, string, Tag.DEFAULT);
			this.emit(command);
		} else {
			this.emitCommand(8, string);
		}
		return this;
	}

	@Override
	public CodeWriter writeAttr(String string, Object object) {
		Command command = new Command(5, string, object);
		this.emit(command);
		return this;
	}

	@Override
	public CodeWriter writeLiteral(ClassType classType) {
		String resolveCanonicalName = classType.resolveCanonicalName();
		// An empty canonical name writes nothing. Otherwise the sequence ends with writeSpace then
		// writeSeparator: the space leaves a break pending, the separator flushes it and leaves
		// another pending, so this tail adds 1 to lines and 2 to length.
		if (!resolveCanonicalName.isEmpty()) {

			String status = dispose2(57, 65, 766);
			this.emitCommand(2, status);
			this.emitCommand(12, resolveCanonicalName);
			this.writeSpace();
			this.writeSeparator();
		}
		return this;
	}

	@Override
	public CodeWriter writeRaw(String string) {
		this.emitCommand(3, string);
		return this;
	}

	@Override
	public CodeWriter writeNull() {
		String name = "";
		this.emitCommand(16, name);
		return this;
	}

	@Override
	public CodeWriter writeProperty(String string, Expression expression, boolean abstractVar, boolean flag) {
		Command command;

		// The expression is looked up in cache by identity, so the command carries that cached
		// object; flag adds Tag.DEFAULT.
		Object cachedValue = this.cache.get(expression);
		if (flag) {
			Tag tag = Tag.DEFAULT;
			command = new Command(9, string, cachedValue, tag);
			this.emit(command);
		} else {
			Command command2 = new Command(9, string, cachedValue);
			this.emit(command2);
		}
		return this;
	}

	@Override
	public CodeWriter writeLabel(String string, boolean flag) {
		// Label entries always carry Tag.DEFAULT.
		Tag tag = Tag.DEFAULT;
		Command command = new Command(10, string, tag);
		this.emit(command);
		return this;
	}

	@Override
	public int getCount() {
		return ((ValueNode) this.delegate).lines;
	}

	@Override
	public boolean addVisited(Type type) {
		// True only the first time an equal type is added to this writer's set.
		return this.seen.add(type);
	}

	@Override
	public CodeWriter writeKeyed(String string, Object object, boolean abstractVar) {
		Command command;

		// Same cache lookup as writeProperty; here abstractVar decides whether Tag.DEFAULT is
		// attached.
		Object cachedValue = this.cache.get(object);
		if (abstractVar) {
			Tag tag = Tag.DEFAULT;
			command = new Command(7, string, cachedValue, tag);

			this.emit(command);
		} else {
			command = new Command(7, string, cachedValue);

			this.emit(command);
		}
		return this;
	}

	@Override
	public CodeWriter writeSeparator() {
		// Flushing first turns a break already pending into a sent one, so two separators in a row
		// from a clean state add 1 to lines, 2 to length, and leave one break pending.
		if (((ValueNode) this.delegate).pendingNewline) {
			this.flushPending();
		}
		ValueNode node = (ValueNode) this.delegate;
		node.pendingNewline = true;
		node.lineStart = true;
		node.length++;
		return this;
	}

	@Override
	public CodeWriter writeSymbol(String string) {
		this.emitCommand(4, string);
		return this;
	}

	@Override
	public CodeWriter writeSpace() {
		// Unlike writeSeparator this emits a one-character text first; that emission has already
		// flushed any earlier break, and the space then leaves a new one pending.
		String space = dispose2(99, 100, 9360);
		this.emitCommand(12, space);
		ValueNode node = (ValueNode) this.delegate;
		node.pendingNewline = true;
		node.lineStart = true;
		node.length++;
		return this;
	}

	@Override
	public CodeWriter write(String string) {
		this.emitCommand(12, string);
		return this;
	}

	@Override
	public CodeWriter writeToken(String string) {
		this.emitCommand(2, string);
		return this;
	}

	@Override
	public void indent(int n) {
		// Positive n emits type 14, zero or negative n type 15; the amount is not sent and
		// ValueNode.indent is not changed here.
		String name = n > 0 ? "" : "";
		int type = n > 0 ? 14 : 15;
		this.emitCommand(type, name);
	}

	/**
	 * Sink entry; only message is stored, taken from the Object argument by the two constructors
	 * that have one and left null by the Tag-only one.
	 */
	public static class Command implements Entry {

		public Object message;

		public Command(int i, String str, Object str7) {
			Set messageSet = Collections.emptySet();
			this.message = str7;
		}

		public Command(int i, String str, Tag tag) {
			Set tagSet = Collections.singleton(tag);
		}

		public Command(int i, String str, Object str3, Tag tag) {
			Set messageSet = Collections.singleton(tag);
			this.message = str3;
		}

	}

}
