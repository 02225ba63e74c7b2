/*
 * Packs several unrelated roles into one class. The constructor fixes kind, and h, i and j hold
 * whatever that kind needs, so each method casts the slot it reads and is meant only for the kind
 * that fills it. Kind 2 matching runs the inner pattern first and then reports the group. Kind 15
 * visiting collects each visited node as movable until B0 closes a section with a fixed node and
 * links it to the section before. Kind 3 logging turns each call into a Slot on the shared queue
 * instead of writing anything, while kinds 0 and 1 only hold their values for other code to read.
 */
package androidx.fragment.app;

import android.view.View;
import android.widget.LinearLayout;

import app.blocks.FlowBlock;
import app.logging.DelegatingLogger;
import app.codec.ValueCursor;
import app.crypto3.TypeCache;
import app.listener.Listener;
import app.match.Matcher;
import app.resolve.Option;
import app.resolve.OptionSet;
import app.source.StoreSource;
import app.store.CacheStore;
import app.store.SelectionPolicy;
import app.node2.AbstractNode;
import app.node2.BaseNode;
import app.node2.IndexedNode;
import app.node2.NodeVisitor;
import app.node2.RootNode;
import app.node2.SimpleNode;
import app.node2.TerminalNode;
import app.node2.ValueNode;
import app.util7.ItemList;
import logapi.Logger2;
import store.Slot;

import java.util.HashMap;
import java.util.Queue;

/**
 * The project's own holder class that the shrinker merged under this library name. It holds three
 * values h, i and j whose meaning the kind picks:
 * <ul>
 * <li>0: view binding of a page or row: h the root layout, i and j the two child views the page
 * binds;</li>
 * <li>1: driver of the statement-graph decompiler: h the options, i the class source, j the output
 * policy;</li>
 * <li>2: named group of a statement pattern: h the wildcard builder, i the group's name, j the
 * pattern; a match reports the group's wildcards to the listener;</li>
 * <li>3: logger that stands in while the real one is not set: h the logger it stands in for, i the
 * queue each call is recorded into (as a Slot: the logger, then level, message and arguments);</li>
 * <li>15: section builder of the text layout: walks the layout nodes in order, h the sections built
 * so far, i the movable nodes since the last fixed one, j the last section.</li>
 * </ul>
 */
public class j0_2 implements NodeVisitor, Matcher, Logger2 {
    /**
     * Fixed at construction; nothing switches on it after that, so calling a method meant for
     * another kind ends at a cast or on a null slot.
     */
    public final int kind;
    /**
     * The slots are untyped Objects, and each method casts them to the type its kind stores.
     */
    public Object h;
    public Object i;
    public Object j;

    /** View binding: the root layout and the two views the page looks up. */
    public j0_2(LinearLayout root, View first, View second) {
        this.kind = 0;
        this.h = root;
        this.i = first;
        this.j = second;
    }

    /** Decompiler driver: the options, the class source over the store, and the output policy. */
    public j0_2(CacheStore source, SelectionPolicy sink, OptionSet options, boolean fallbackToDefaultSource) {
        this.kind = 1;
        // A null options set is replaced by an Option over a new empty map, so h is never null for
        // kind 1.
        this.h = options != null ? options : new Option(new HashMap<>());
        // The store is not kept itself; only the StoreSource that wraps it, together with the
        // fallback flag, is stored.
        this.i = new StoreSource(source, fallbackToDefaultSource);
        this.j = sink;
    }

    /** Level numbers of the recorded calls. */
    public static final int ERROR = 40;
    public static final int WARN = 30;
    public static final int INFO = 20;
    public static final int DEBUG = 10;

    /** Records every call of the logger into the queue until the real logger is set. */
    public j0_2(DelegatingLogger logger, Queue<Slot> queue) {
        this.kind = 3;
        this.h = logger;
        // j stays null for this kind.
        this.i = queue;
    }

    /** Named group of a statement pattern over the wildcards of the builder. */
    public j0_2(TypeCache wildcards, String name, Matcher pattern) {
        this.kind = 2;
        this.h = wildcards;
        this.i = name;
        this.j = pattern;
    }

    /** Group without a name. */
    public j0_2(TypeCache wildcards, Matcher pattern) {
        // The empty string is stored as the name and is what onWarning receives on each match.
        this(wildcards, "", pattern);
    }

    /** A holder of the given kind; kind 15 starts with no sections and an empty node list. */
    public j0_2(int kind, Object value) {
        this.kind = kind;
        // Only kind 15 gets fresh lists and takes value as j, the previous section that its first
        // section links to; any other kind stores value in h and leaves i and j null.
        if (kind == 15) {
            this.h = new ItemList<FlowBlock>();
            this.i = new ItemList<BaseNode>();
            this.j = value;
        } else {
            this.h = value;
        }
    }

    /** The root view of the binding. */
    public LinearLayout e0() {
        // The cast only holds when h is a LinearLayout, as kind 0 stores it.
        return (LinearLayout) h;
    }

    // ---- kind 2: named pattern group ------------------------------------------------------

    @Override
    public boolean matchesNode(ValueCursor cursor, Listener listener) {
        // The inner pattern is run first and may move the cursor; when it fails, the listener
        // hears nothing from this group.
        if (!((Matcher) j).matchesNode(cursor, listener)) {
            return false;
        }
        // The group's name and its wildcard builder are reported only after a successful inner
        // match.
        listener.onWarning((String) i, (TypeCache) h);
        return true;
    }

    // ---- kind 15: section builder ----------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void addMovable(BaseNode node) {
        ((ItemList<BaseNode>) i).add(node);
    }

    /** A fixed node closes the current section, which holds the movable nodes before it. */
    @SuppressWarnings("unchecked")
    public void B0(IndexedNode fixed) {
        // The section takes the current list object itself, and the previous section j, so the
        // sections form a chain back to the first one. For example, visiting A and B and then
        // calling B0(F) builds a section of [A, B] and F; a second B0(G) with no visits between
        // gets an empty list.
        FlowBlock section = new FlowBlock((ItemList<BaseNode>) i, fixed, (FlowBlock) j);
        ((ItemList<FlowBlock>) h).add(section);
        // j must be updated before the next B0 so that the following section links to this one.
        j = section;
        // i is replaced rather than cleared because the new section still holds the old list.
        i = new ItemList<BaseNode>();
    }

    @Override
    public void visitSimple(SimpleNode node) {
        // Every visit method treats its node as movable; nodes visited after the last B0 stay in i
        // and belong to no section until another fixed node arrives.
        addMovable(node);
    }

    @Override
    public void visitAbstract(AbstractNode node) {
        addMovable(node);
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        addMovable(node);
    }

    @Override
    public void visitValue(ValueNode node) {
        addMovable(node);
    }

    @Override
    public void visitLoop(RootNode node) {
        addMovable(node);
    }

    @Override
    public void visitBase(BaseNode node) {
        addMovable(node);
    }

    // ---- kind 3: recording logger ----------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void record(int level, String message, Object... args) {
        Slot slot = new Slot();
        // Each slot names the logger the call was made on.
        slot.value = (DelegatingLogger) h;
        // Level and message take the two leading places before the arguments: for example,
        // warnBoth("m", a, b) stores [30, "m", a, b].
        Object[] values = new Object[args.length + 2];
        values[0] = level;
        values[1] = message;
        // The arguments are copied into the new array, so values does not share the varargs array.
        System.arraycopy(args, 0, values, 2, args.length);
        slot.values = values;
        ((Queue<Slot>) i).add(slot);
    }

    @Override
    public String getName9() {
        return ((DelegatingLogger) h).name;
    }

    @Override
    public boolean isDebugEnabled() {
        // Always true, so debug calls are queued as well, whatever level ends up applying to them.
        return true;
    }

    @Override
    public void error(String s) {
        record(ERROR, s);
    }

    @Override
    public void warn(String s) {
        record(WARN, s);
    }

    @Override
    public void info(String s) {
        record(INFO, s);
    }

    @Override
    public void debug(String s) {
        record(DEBUG, s);
    }

    @Override
    public void errorOne(String s, Object o) {
        record(ERROR, s, o);
    }

    @Override
    public void errorBoth(String s, Object o1, Object o2) {
        record(ERROR, s, o1, o2);
    }

    @Override
    public void errorMany(String s, Object... ops) {
        // ops arrives as record's varargs array itself, so its elements follow the message
        // unnested: errorMany("m", x, y) stores [40, "m", x, y].
        record(ERROR, s, ops);
    }

    @Override
    public void errorThrowable(String s, Throwable throwable) {
        // The throwable is stored as the single argument after the message, just like an ordinary
        // argument value.
        record(ERROR, s, throwable);
    }

    @Override
    public void warnOne(String s, Object o) {
        record(WARN, s, o);
    }

    @Override
    public void warnBoth(String s, Object o1, Object o2) {
        record(WARN, s, o1, o2);
    }

    @Override
    public void warnMany(String s, Object... ops) {
        record(WARN, s, ops);
    }

    @Override
    public void infoOne(String s, Object o) {
        record(INFO, s, o);
    }

    @Override
    public void infoBoth(String s, Object o1, Object o2) {
        record(INFO, s, o1, o2);
    }

    @Override
    public void infoMany(String s, Object... ops) {
        record(INFO, s, ops);
    }

    @Override
    public void infoThrowable(String s, Throwable throwable) {
        record(INFO, s, throwable);
    }

    @Override
    public void debugOne(String s, Object o) {
        record(DEBUG, s, o);
    }
}
