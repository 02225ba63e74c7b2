/*
 * Holds a set of tree-rewriting, code-emitting, value-map and reporting callbacks in one class,
 * and the int kind picks which branch each switch-based method takes. Static check helpers throw
 * exceptions whose stack traces are cut so they start at the first frame outside this class. emit
 * renders a class body through ClassGen and then puts a package and import header in front of it.
 * visit, visitMember and rewriteExpression walk node trees with this object as the visitor, and
 * prune, collapse or simplify nodes along the way. applyPass reads its settings from the pass's
 * map and either replays actions, runs style visitors, or keeps moving item ranges between flow
 * blocks to shrink a shortfall count. All fixed message text comes from decode, which reads slices
 * of one shared table.
 */
package app.rewrite;

import androidx.appcompat.widget.y_2;
import androidx.fragment.app.j0_2;

import com.android.dex.util.ExceptionWithContext;
import com.android.dx.cf.attrib.RawAttribute;
import com.android.dx.cf.direct.DirectClassFile;
import com.android.dx.cf.iface.Attribute;
import com.android.dx.cf.iface.ParseException;
import com.android.dx.cf.iface.ParseObserver;
import com.android.dx.rop.cst.ConstantPool;
import com.android.dx.rop.cst.CstString;
import com.android.dx.util.ByteArray;
import com.android.dx.util.Hex;

import analysis.Checks;
import analysis.ConstraintMap;
import analysis.PrioritizedItem;

import app.access.AccessMode;
import app.access.AccessVisitor;

import app.ast.Action;

import app.binding.BindingMarker;
import app.binding.BindingWrapper;
import app.binding.Key;

import app.blocks.FlowBlock;

import app.callback.Callback;

import app.codec.TypedKey;
import app.codec.ValueCursor;
import app.codec.ValueMap;

import app.codegen2.CodeWriter;

import app.util7.ItemList;

import app.config.ChainedException;
import app.config.Maybe;

import app.util8.CoreUtils;


import delegation.DelegatingNode;

import app.errors.ExtractionTarget;
import app.util3.NullRef;

import app.events.EventSink;

import app.expr.BinaryExpr;
import app.expr.BinaryOp;
import app.expr.ConditionalNode;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.RefNode;
import app.expr.UnaryNode;

import app.tree7.FlowNode;

import app.format.Messages;

import app.frames.TypeResolver;

import app.graph3.Node;
import app.graph3.NodeStack;

import math.expr.BlockNode;

import app.inline.CompositeVisitor;
import app.inline.StyleVisitor;

import app.node2.BaseNode;
import app.node2.IndexedNode;

import app.listener.Listener;

import app.matching.Visitor;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.ast2.CycleGuard;
import app.ast2.ListNode;
import app.nodes.ProgressLogger;
import app.ast2.ReferenceNode2;
import app.ast2.SequenceNode2;
import app.ast2.TextNode;

import app.output.Operator;
import app.output.Sink;

import app.pager.CallbackHolder;
import app.pager.CountingTracker;
import app.pager.ForwardTracker;
import app.pager.ReverseCountingTracker;




import jadx.api.ICodeInfo;
import jadx.api.ICodeWriter;
import jadx.api.JadxArgs;
import jadx.core.codegen.ClassGen;
import jadx.core.dex.nodes.ClassNode;
import jadx.core.utils.exceptions.CodegenException;



import app.strings.StringUtils;

import app.transfer.StreamMapper;

import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.layout.ExecutionContext;

import app.values.Value;

import app.writer.CountingVisitor;
import app.writer.RecordingVisitor;
import app.writer.StreamWriter;




import holder.Holder;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

/**
 * The int kind chosen at construction selects the branch taken in accept, visit, transformExpression,
 * visitMember, applyPass and rewriteExpression. Methods without a switch behave the same for every
 * kind.
 */
public class NodeRewriter
        implements ValueMap, AccessVisitor, Listener, Visitor, Sink, Operator {
    /**
     * Set once in the constructor. The switches in this class handle kinds 8, 11, 12, 13, 15, 19
     * and 20, and each method handles only some of them. Any other value falls through to that
     * method's default branch.
     */
    public final int kind;

    public NodeRewriter(int kind) {
        this.kind = kind;
    }

    /**
     * Throws a NullPointerException with no message when item is null, and returns normally
     * otherwise. The stack trace is trimmed so the reported top frame is the caller rather than
     * this helper.
     */
    public static void checkNotNull(Object item) {
        if (item == null) {
            NullPointerException npe = new NullPointerException();
            trimStackTrace(npe);
            throw npe;
        }
    }

    /**
     * Works like checkNotNull, but the message comes from withCallerInfo(key). That helper reads a
     * fixed stack-frame index, so it must be called directly from here for the right frame to be
     * named.
     */
    public static void checkNotNullMessage(Object item, String key) {
        if (item == null) {
            NullPointerException npe = new NullPointerException(withCallerInfo(key));
            trimStackTrace(npe);
            throw npe;
        }
    }

    /**
     * Only null is rejected, and it is reported as an IllegalArgumentException rather than a
     * NullPointerException. The caller description comes from withCallerInfo.
     */
    public static void checkArgument(Object item, String key) {
        if (item == null) {
            IllegalArgumentException iae = new IllegalArgumentException(withCallerInfo(key));
            trimStackTrace(iae);
            throw iae;
        }
    }

    /**
     * Returns the same throwable after changing it, so callers can trim the trace and throw in one
     * step. An empty stack leaves lastLibFrame at -1 and copies nothing.
     */
    public static <T extends Throwable> T trimStackTrace(T t) {
        // Drop every frame up to and including the last one from this class.
        Class<NodeRewriter> ownClass = (Class<NodeRewriter>) NodeRewriter.class;
        String className = ownClass.getName();
        StackTraceElement[] stack = t.getStackTrace();
        int numStackTraceElements = stack.length;
        // Starts at -1, so a trace with no frame from this class is copied whole. For a stack of
        // [this, this, Other.a, Other.b], the loop ends with lastLibFrame = 1 and the kept range
        // is [Other.a, Other.b]. Because the last match wins, a frame from this class deeper in
        // the stack also drops every frame above it.
        int lastLibFrame = -1;
        for (int i = 0; i < numStackTraceElements; i++) {
            StackTraceElement element = stack[i];
            if (className.equals(element.getClassName())) {
                lastLibFrame = i;
            }
        }
        t.setStackTrace(Arrays.copyOfRange(stack, lastLibFrame + 1, numStackTraceElements));
        return t;
    }

    /**
     * Always throws an ExtractionTarget with a trimmed trace. Its message is built by
     * Messages.format from two decoded fragments around the given name.
     */
    public static void fail(String name) {
        String message = Messages.format(decode(95,113,9286), name,
                decode(113,138,2163));
        ExtractionTarget error = new ExtractionTarget(message);
        trimStackTrace(error);
        throw error;
    }

    /**
     * Both branches do the same thing: the flow node applies this object as its visitor, starting
     * from a new, empty NodeStack.
     */
    public void accept(FlowNode flowNode) {
        switch (this.kind) {
            default:
                flowNode.applyVisitor(this, new NodeStack());
                return;
            case 11:
                flowNode.applyVisitor(this, new NodeStack());
                return;
        }
    }

    /**
     * The body is rendered first, and the header is built afterwards from what the body left
     * pending. Body marker positions and line numbers are relative to the body's start, so they
     * are shifted by the header's line count before the texts are joined. Returns the class text.
     */
    public ICodeInfo emit(ClassNode classInfo) throws CodegenException {
        JadxArgs options = classInfo.root().getArgs();
        // The class generator is set up from the root's arguments: import use, fallback mode,
        // showing inconsistent code, and integer format.
        ClassGen writer =
                new ClassGen(classInfo, null, options.isUseImports(), options.isFallbackMode(), options.isShowInconsistentCode(), options.getIntegerFormat());
        ICodeWriter body = classInfo.root().makeCodeWriter();
        // The body is generated first because that pass is what fills writer.getImports(). The
        // header below depends on that set.
        writer.addClassCode(body);
        ICodeWriter header = classInfo.root().makeCodeWriter();
        // A class in the default package (empty name) gets no package line.
        if (!"".equals(classInfo.getPackage())) {
            header.add(decode(138,146,4827));
            header.add(classInfo.getPackage());
            header.add(';');
            header.newLine();
        }
        // Imports are written in order of the StreamMapper.EXTRACT_LIST_FIELD key, each through a
        // Callback bound to the generator and the header writer. The set is emptied once it has
        // been written.
        if (writer.getImports().size() != 0) {
            ArrayList arrayList = new ArrayList(writer.getImports());
            arrayList.sort(Comparator.comparing(StreamMapper.EXTRACT_LIST_FIELD));
            arrayList.forEach(new Callback(writer, header));
            header.newLine();
            writer.getImports().clear();
        }
        // The body's markers and line numbers are shifted by the header's lines as it is added.
        header.add(body);
        return header.finish();
    }

    @Override
    public Node visit(Node node, NodeStack nodeStack) {
        Node node2 = node;
        switch (this.kind) {
            default:
                // Flattens nested sequences that are not in use into the outer sequence, in place.
                // When the child has a guard, the guard's isUsed() decides and the flagged field
                // is ignored.
                if (node instanceof SequenceNode2) {
                    ListIterator listIterator = ((SequenceNode2) node).items.listIterator();
                    while (listIterator.hasNext()) {
                        Node node3 = ((FlowNode) listIterator.next()).payload;
                        if (node3 instanceof SequenceNode2) {
                            SequenceNode2 sequenceNode2 = (SequenceNode2) node3;
                            boolean used = sequenceNode2.flagged;
                            PrioritizedItem guard = sequenceNode2.guard;
                            if (guard != null) {
                                used = guard.isUsed();
                            }
                            if (!used) {
                                // The child's items are drained with removeLast and each is added
                                // in front of the cursor, after which previous() steps back. The
                                // items keep their order, and the cursor ends before the first of
                                // them. Example: [X, S[a, b], Y] becomes [X, a, b, Y], and the
                                // next call to next() returns a, so nested unused sequences are
                                // flattened too. The child sequence's own item list is left empty.
                                listIterator.remove();
                                LinkedList linkedList = sequenceNode2.items;
                                while (!linkedList.isEmpty()) {
                                    listIterator.add(linkedList.removeLast());
                                    listIterator.previous();
                                }
                            }
                        }
                    }
                }
                // Context is restored even when the node is not a sequence. The same node object
                // is returned, changed in place.
                node.restoreContext(this, nodeStack);
                return node;
            case 11:
                // The pruning applies only when the node at the top of the stack is a
                // SequenceNode2. Otherwise the node gets the ordinary restore-and-event handling.
                if (nodeStack.getNode(0) instanceof SequenceNode2) {
                    if (node instanceof CycleGuard) {
                        CycleGuard cycleGuard = (CycleGuard) node;
                        // A CycleGuard is replaced by TextNode.EMPTY when any dependency collected
                        // from the stack is a CycleGuard with the same target, compared by
                        // identity. With no match it is returned unchanged, and restoreContext and
                        // onEvent are not called.
                        Iterator iterator = ((HashSet) nodeStack.collectDependencies(node)).iterator();
                        Node payload;
                        do {
                            if (!iterator.hasNext()) {
                                return node2;
                            }
                            payload = ((FlowNode) iterator.next()).payload;
                        } while (!(payload instanceof CycleGuard) || ((CycleGuard) payload).target != cycleGuard.target);
                        return TextNode.EMPTY;
                    }
                    if (node instanceof ReferenceNode2) {
                        ReferenceNode2 reference = (ReferenceNode2) node;
                        // A same-target reference among the dependencies removes the node. A
                        // non-text dependency met before any match keeps it unchanged. These sets
                        // are HashSets, so which of the two is met first does not follow insertion
                        // order.
                        for (FlowNode flowNode : (HashSet<FlowNode>) (HashSet) nodeStack.collectDependencies(node)) {
                            Node payload = flowNode.payload;
                            if (payload instanceof ReferenceNode2 && ((ReferenceNode2) payload).target == reference.target) {
                                return TextNode.EMPTY;
                            }
                            if (!(payload instanceof TextNode)) {
                                return node2;
                            }
                        }
                        // The source of the first enabled node on the stack, if it is dirty.
                        Iterator<NodeStack.Entry> entries = nodeStack.nodes.iterator();
                        PrioritizedItem source = null;
                        while (entries.hasNext()) {
                            Node payload = entries.next().node.getKey().payload;
                            if (!payload.isEnabled()) {
                                continue;
                            }
                            if (payload.isDirty()) {
                                source = payload.getSource();
                            }
                            break;
                        }
                        // source stays null when no entry is enabled or the first enabled one is
                        // not dirty. In that case only a reference whose target is null is
                        // dropped.
                        if (source != reference.target) {
                            return node2;
                        }
                        return TextNode.EMPTY;
                    }
                }
                node.restoreContext(this, nodeStack);
                node.onEvent(this);
                return node2;
            case 12:
                // A ProgressLogger holding a BindingMarker is replaced with TextNode.EMPTY and is
                // not descended into. Every other node is restored and notified.
                if (!(node instanceof ProgressLogger) ||
                    !(((ProgressLogger) node).value instanceof BindingMarker)) {
                    node.restoreContext(this, nodeStack);
                    node.onEvent(this);
                } else {
                    node2 = TextNode.EMPTY;
                }
                return node2;
            case 13:
                if (node instanceof ListNode) {
                    // mergeChain returns the same ListNode it is given, after changing it. So
                    // restoreContext runs on the original object with its chain already folded.
                    node2 = mergeChain((ListNode) node);
                }
                node2.restoreContext(this, nodeStack);
                return node2;
        }
    }

    @Override
    public Expression transformExpression(Expression expression, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
        switch (this.kind) {
            default:
                // Every branch is the same: the expression rebuilds its arguments with this object
                // as the visitor. Kind therefore has no effect here.
                return (Expression) expression.withArguments(this, constraints, members, mode);
            case 8:
                return (Expression) expression.withArguments(this, constraints, members, mode);
            case 11:
                return (Expression) expression.withArguments(this, constraints, members, mode);
            case 12:
                return (Expression) expression.withArguments(this, constraints, members, mode);
            case 15:
                return (Expression) expression.withArguments(this, constraints, members, mode);
        }
    }

    @Override
    public MemberType visitMember(MemberType member, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
        // The default branch returns the member untouched and does not visit its type arguments.
        // Only kind 8 descends further.
        MemberType result = member;
        switch (this.kind) {
            default:
                return result;
            case 8:
                if (member instanceof BindingWrapper) {
                    BindingWrapper wrapper = (BindingWrapper) member;
                    if (wrapper.isResolved()) {
                        // Collapses a chain of resolved wrappers in place. While the type is a
                        // RefNode pointing at a resolved BindingWrapper, that wrapper's object is
                        // copied up. The loop stops at the first unresolved wrapper or
                        // non-reference type.
                        while (true) {
                            // Example: wrapper.node = Ref->W1 (resolved), and W1.node = Ref->W2
                            // (resolved), and W2.node = T. The first step sets wrapper.node to
                            // Ref->W2, the second to T, and the loop then stops because T is not a
                            // RefNode. The loop ends only if the chain of resolved wrappers has no
                            // cycle.
                            ClassType type = wrapper.node;
                            if (!(type instanceof RefNode)) {
                                break;
                            }
                            MemberType ref = ((RefNode) type).ref;
                            if (!(ref instanceof BindingWrapper)) {
                                break;
                            }
                            BindingWrapper inner = (BindingWrapper) ref;
                            if (!inner.isResolved()) {
                                break;
                            }
                            wrapper.node = inner.node;
                        }
                    }
                }
                // The type arguments are visited after the collapse, so they see the shortened
                // chain.
                return member.withTypeArgs(this, constraints, members, mode);
        }
    }

    @Override
    public <V> ValueMap put(TypedKey<V> key, V value) {
        // The key must not be null. The result is a new ValueCursor holding only this entry, and
        // the receiver is not changed. Together with get returning null and remove returning this,
        // the object acts as an empty map.
        CoreUtils.checkNotNull(key, decode(180,183,1959));
        return new ValueCursor<>(key.id, value);
    }

    public ListNode mergeChain(ListNode listNode) {
        // When the first element is a sequence, its optional value is followed instead. An absent
        // value leaves the list as it is.
        Node payload = listNode.first.payload;
        if (payload instanceof SequenceNode2) {
            Maybe optional = ((SequenceNode2) payload).getOptionalValue();
            if (!optional.present) {
                return listNode;
            }
            payload = ((FlowNode) optional.value).payload;
        }
        if (!(payload instanceof ListNode)) {
            return listNode;
        }
        ListNode inner = (ListNode) payload;
        // The inner list qualifies only when it has a before list, no last element, and no items.
        // Any other inner list stops the merge.
        if ((inner.before != null ? 1 : 0) == 0) {
            return listNode;
        }
        if (inner.last != null) {
            return listNode;
        }
        if (!inner.items.isEmpty()) {
            return listNode;
        }
        // Example: if outer.first points to inner(before = [p], first = f), then p is appended to
        // outer.before (which is created if it was null) and outer.first becomes f. The recursion
        // repeats this until the new first element no longer qualifies. The result is always
        // listNode itself.
        List<FlowNode> list = inner.before;
        if (listNode.before == null) {
            listNode.before = new ArrayList<>();
        }
        listNode.before.addAll(list);
        listNode.first = inner.first;
        return mergeChain(listNode);
    }

    public Attribute readInstruction(DirectClassFile reader, int version, int offset, ParseObserver sink) {
        Objects.requireNonNull(reader, decode(183,193,807));
        // Only versions 0 to 3 are accepted, and the range check runs before any bytes are read.
        if (version < 0 || version >= 4) {
            throw new IllegalArgumentException(decode(245,256,8850));
        }
        CstString slot = null;
        try {
            ByteArray source = reader.getBytes();
            // The pool is parsed on first use.
            ConstantPool pool = reader.getConstantPool();
            // The attribute header is read as in the class-file format: a u2 constant-pool index
            // for the name at offset, then a u4 length at offset + 2. The data starts at offset +
            // 6.
            int index = source.getUnsignedShort(offset);
            int lengthOffset = offset + 2;
            int length = source.getInt(lengthOffset);
            // The pool entry is cast to CstString. slot stays null if reading fails before this
            // point, and the exception context then leaves out the name.
            slot = (CstString) pool.get(index);
            // The observer is optional. When present, it is told about the 2-byte name field and
            // the 4-byte length field, each with a decoded label.
            if (sink != null) {
                sink.parsed(source, offset, 2, decode(193,199,3607) + slot.toHuman());
                sink.parsed(source, lengthOffset, 4,
                        decode(199,207,8828) + Hex.u4(length));
            }
            return createInstruction(reader, version, slot.getString(), offset + 6,
                    length, sink);
        } catch (ParseException e) {
            // A ParseException gets a context line added, made of decoded text, the attribute name
            // when it is known, and the start offset as eight hex digits. The same exception is
            // then rethrown.
            ExceptionWithContext accumulating = e;
            accumulating.addContext(androidx.activity.result.a_2.a(decode(207,224,2760))
                    .append(slot != null ? slot.toHuman() + decode(224,225,3008) : "")
                    .append(decode(225,245,2002)).append(
                            Hex.u4(offset))
                    .toString());
            throw accumulating;
        }
    }

    /**
     * The attribute bytes are wrapped as a RawAttribute spanning length bytes from offset, with no
     * further decoding. The observer, if any, sees the whole span as one parsed region.
     */
    public Attribute createInstruction(DirectClassFile reader, int version, String descriptor, int offset, int length, ParseObserver sink) {
        ByteArray source = reader.getBytes();
        ConstantPool pool = reader.getConstantPool();
        RawAttribute instruction =
                new RawAttribute(descriptor, source, offset, length, pool);
        if (sink != null) {
            sink.parsed(source, offset, length, decode(256,270,2175));
        }
        return instruction;
    }

    public void applyPass(y_2 pass) {
        // The same count setting is read by both the default and kind-20 branches. pass.h is
        // treated as the settings map and pass.i as the payload.
        String countKey = decode(270,283,8677);
        switch (this.kind) {
            default: {
                // Default branch: the event sink is taken from the map and told the range from
                // three integer settings. A missing setting is passed on as null.
                EventSink eventSink = (EventSink) ((HashMap) pass.h).get(decode(370,377,3970));
                List<Action> list = (List) pass.i;
                CodeWriter codeWriter = new CodeWriter();
                Integer num = (Integer) ((HashMap) pass.h).get(countKey);
                eventSink.onRangeChanged(num,
                        (Integer) ((HashMap) pass.h).get(decode(377,389,823)),
                        (Integer) ((HashMap) pass.h).get(decode(389,401,4626)));
                // The writer's output, instructions, position and pending stack are assigned
                // before computeStackDepth runs. The depth is reported before any action is
                // replayed, and onReset and onFinish follow the last action.
                codeWriter.output = eventSink;
                codeWriter.instructions = list;
                codeWriter.position = 0;
                codeWriter.pendingStack = 0;
                eventSink.onPageSelected(codeWriter.computeStackDepth());
                for (Action action : list) {
                    action.accept(codeWriter);
                }
                codeWriter.output.onReset();
                eventSink.onFinish();
                return;
            }
            case 19: {
                TypeResolver resolver = (TypeResolver) ((HashMap) pass.h).get(decode(361,370,3419));
                Holder holder = (Holder) pass.i;
                // The target is visited three times in a fixed order: CompositeVisitor in mode 0,
                // then mode 1, then StyleVisitor. All three share one resolver.
                holder.target.accept(new CompositeVisitor(resolver, 0));
                holder.target.accept(new CompositeVisitor(resolver, 1));
                holder.target.accept(new StyleVisitor(resolver));
                return;
            }
            case 20: {
                // A missing count defaults to 0 and missing flags default to false. When the
                // options map is absent, a decoded default stands in for the option value.
                Object zero = 0;
                Object countValue = ((HashMap) pass.h).get(countKey);
                int intValue = (Integer) (countValue != null ? countValue : zero);
                Object falseValue = Boolean.FALSE;
                Object firstFlag = ((HashMap) pass.h).get(decode(283,299,9427));
                boolean booleanValue = (Boolean) (firstFlag == null ? falseValue : firstFlag);
                Object secondFlag = ((HashMap) pass.h).get(decode(299,321,173));
                boolean booleanValue2 = (Boolean) (secondFlag != null ? secondFlag : falseValue);
                Map map = (Map) ((HashMap) pass.h).get(decode(321,334,9796));
                Object option;
                if (map == null) {
                    option = decode(334,339,8039);
                } else {
                    option = map.get(decode(339,357,4864));
                }
                boolean equals;
                if (option == null) {
                    equals = false;
                } else {
                    equals = decode(357,361,7370).equals(option.toString());
                }
                List list2 = (List) pass.i;
                // Rebalancing runs only when the count is non-zero, both flags are false, and the
                // option text matches. Otherwise the list is left untouched.
                if (intValue != 0 && !booleanValue && !booleanValue2 && equals) {
                    j0_2 binding = new j0_2(15, null);
                    for (app.node2.Node item : (List<app.node2.Node>) list2) {
                        item.accept(binding);
                    }
                    ((ItemList) binding.h).add(new FlowBlock((ItemList) binding.i, null, (FlowBlock) binding.j));
                    List blocks = (ItemList) binding.h;
                    CallbackHolder callbackHolder = new CallbackHolder();
                    StreamWriter streamWriter = new StreamWriter();
                    int previousTotal = Integer.MAX_VALUE;
                    // The number of rounds is capped at twice the block count, and never more than
                    // 20. For example, 3 blocks allow 6 rounds and 15 blocks allow 20.
                    int min = Math.min(blocks.size() * 2, 20);
                    int round = 0;
                    while (round < min) {
                        // The stream writer is reset every round, so each pass measures items from
                        // a clean state after the previous round's moves.
                        streamWriter.version = 0;
                        streamWriter.output = null;
                        streamWriter.position = 0;
                        for (FlowBlock block : (List<FlowBlock>) blocks) {
                            Iterator<BaseNode> iterator = block.items.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().accept(streamWriter);
                            }
                        }
                        // Up to 10 non-final rebalance passes run, stopping early once a pass
                        // changes no block.
                        for (int attempt = 0; attempt < 10; attempt++) {
                            boolean changed = false;
                            for (FlowBlock block : (List<FlowBlock>) blocks) {
                                changed |= block.rebalance(false);
                            }
                            if (!changed) {
                                break;
                            }
                        }
                        FlowBlock worst = (FlowBlock) blocks.get(0);
                        int total = 0;
                        for (FlowBlock block : (List<FlowBlock>) blocks) {
                            // A block's count is the sum, over its items, of initial minus
                            // getValue() where that is positive. For items (10, 7) and (4, 6) the
                            // count is 3. The worst block is the one with the largest count, and
                            // ties keep the earlier block.
                            block.count = 0;
                            for (BaseNode item : block.items) {
                                if (item.initial > item.getValue()) {
                                    int count = block.count;
                                    block.count = item.initial - item.getValue() + count;
                                }
                            }
                            int worstCount = worst.count;
                            int blockCount = block.count;
                            if (worstCount < blockCount) {
                                worst = block;
                            }
                            total += blockCount;
                        }
                        // The loop stops when nothing is short or when the total did not fall.
                        // previousTotal starts at Integer.MAX_VALUE, so the first round never
                        // stops on the second test.
                        if (worst.count == 0 || previousTotal <= total) {
                            break;
                        }
                        int size = worst.items.size();
                        // The trackers and handlers are created lazily once and reused in every
                        // round. They are reset before use.
                        if (callbackHolder.forwardTracker == null) {
                            callbackHolder.forwardTracker = new CountingTracker(callbackHolder);
                        }
                        RecordingVisitor tailVisitor = callbackHolder.forwardTracker;
                        if (callbackHolder.reverseTracker == null) {
                            callbackHolder.reverseTracker = new ReverseCountingTracker(callbackHolder);
                        }
                        RecordingVisitor headVisitor = callbackHolder.reverseTracker;
                        CountingVisitor counter = callbackHolder.getForwardHandler();
                        if (callbackHolder.reverseHandler == null) {
                            callbackHolder.reverseHandler = new ForwardTracker(callbackHolder);
                        }
                        CountingVisitor fitCounter = callbackHolder.reverseHandler;
                        ListIterator<BaseNode> listIterator = worst.items.listIterator(size);
                        tailVisitor.reset();
                        headVisitor.reset();
                        // The tail visitor walks the worst block's items backwards while it stays
                        // active. The head visitor walks forwards until it goes inactive. Each
                        // records a length and an array of positions.
                        while (listIterator.hasPrevious() && tailVisitor.active) {
                            listIterator.previous().accept(tailVisitor);
                        }
                        Iterator<BaseNode> headIterator = worst.items.iterator();
                        while (headIterator.hasNext()) {
                            headIterator.next().accept(headVisitor);
                            if (!headVisitor.active) {
                                break;
                            }
                        }
                        int tailLength = tailVisitor.length;
                        FlowBlock target = worst.child;
                        counter.reset();
                        // Find the first following block whose items bring the counter back to zero.
                        search:
                        while (target != null) {
                            counter.count = 0;
                            Iterator<BaseNode> targetIterator = target.items.iterator();
                            while (targetIterator.hasNext()) {
                                targetIterator.next().accept(counter);
                                if (counter.state == 0) {
                                    break search;
                                }
                            }
                            target = target.child;
                        }
                        boolean moved;
                        if (tailLength <= 1 || target == null) {
                            int headLength = headVisitor.length;
                            if (headLength > 1) {
                                int[] headValues = headVisitor.values;
                                // Example: head values [2, 5, 8, 11] with length 4 give headFrom =
                                // 3 and headTo = 9. The range goes to the fitting block at its
                                // size minus the fit counter's count. With no fitting block,
                                // nothing moves and the loop ends.
                                int headFrom = headValues[0] + 1;
                                int headTo = headValues[headLength / 2] + 1;
                                FlowBlock fit = worst.findFit(fitCounter);
                                if (headLength > 1 && fit != null) {
                                    fit.insertForward(callbackHolder, fit.items.size() - fitCounter.count, worst.detachRange(headFrom, headTo));
                                    moved = true;
                                } else {
                                    moved = false;
                                }
                            } else {
                                moved = false;
                            }
                        } else {
                            // After the decrement, size is the last index, so tail positions
                            // counted from the end become forward indices. Example: 10 items with
                            // tail values [1, 3, 4] give tailFrom = 9 - 3 = 6 and tailTo = 9 - 1 =
                            // 8.
                            size--;
                            int middle = tailLength / 2;
                            int[] tailValues = tailVisitor.values;
                            int tailFrom = size - tailValues[middle];
                            int tailTo = size - tailValues[0];
                            int insertAt = counter.count;
                            int headLength = headVisitor.length;
                            if (headLength > 1) {
                                int[] headValues = headVisitor.values;
                                int headFrom = headValues[0] + 1;
                                int headTo = headValues[headLength / 2] + 1;
                                FlowBlock fit = worst.findFit(fitCounter);
                                // The head range goes to the fitting block only when that block's
                                // count is below the target's. Otherwise the tail range is
                                // inserted into the target. Either way this branch always counts
                                // as a move.
                                if (fit != null && target.count > fit.count) {
                                    fit.insertForward(callbackHolder, fit.items.size() - fitCounter.count, worst.detachRange(headFrom, headTo));
                                } else {
                                    target.insertBackward(callbackHolder, insertAt, worst.detachRange(tailFrom, tailTo));
                                }
                            } else {
                                target.insertBackward(callbackHolder, insertAt, worst.detachRange(tailFrom, tailTo));
                            }
                            moved = true;
                        }
                        if (!moved) {
                            break;
                        }
                        // The round counter and previousTotal advance only after a successful
                        // move.
                        round++;
                        previousTotal = total;
                    }
                    for (FlowBlock block : (List<FlowBlock>) blocks) {
                        // A final rebalance pass runs on every block before the flat list is
                        // rebuilt.
                        block.rebalance(true);
                    }
                    // The payload list is rebuilt in block order. Each block's bounds node, when
                    // present, follows that block's items.
                    list2.clear();
                    for (FlowBlock block : (List<FlowBlock>) blocks) {
                        list2.addAll(block.items);
                        IndexedNode bounds = block.bounds;
                        if (bounds != null) {
                            list2.add(bounds);
                        }
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public ClassType rewriteExpression(ClassType statement, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
        ClassType result = statement;
        switch (this.kind) {
            case 8:
                return statement.withArguments(this, constraints, members, mode);
            case 11:
                return statement.withArguments(this, constraints, members, mode);
            case 12: {
                // Children are rewritten first. If the result delegates to a flow node, this
                // visitor then runs over that node with a fresh stack.
                ClassType rewritten = statement.withArguments(this, constraints, members, mode);
                if (rewritten instanceof DelegatingNode) {
                    FlowNode flowNode = ((DelegatingNode) rewritten).target.getKey();
                    if (flowNode != null) {
                        flowNode.applyVisitor(this, new NodeStack());
                    }
                }
                return rewritten;
            }
            case 15: {
                ClassType rewritten = statement.withArguments(this, constraints, members, mode);
                if (rewritten instanceof ConditionalNode) {
                    ConditionalNode conditional = (ConditionalNode) rewritten;
                    rewritten = conditional;
                    // For boolean-kind conditionals, (c ? 1 : 0) becomes c simplified and (c ? 0 :
                    // 1) becomes c.toListWrap() simplified. Any other pair of branches leaves the
                    // conditional as it is.
                    if (conditional.info.getKind() == ColumnRef.BOOLEAN) {
                        ClassType second = conditional.second;
                        ClassType third = conditional.third;
                        Expression first = conditional.first;
                        ConstantNode one = ConstantNode.ONE_INT;
                        if (!second.equals(one) || !third.equals(ConstantNode.ZERO_INT)) {
                            if (!second.equals(ConstantNode.ZERO_INT) || !third.equals(one)) {
                                return rewritten;
                            }
                            first = first.toListWrap();
                        }
                        rewritten = first.simplify();
                    }
                } else if (rewritten instanceof Expression) {
                    // Any other rewritten expression is simplified. Non-expression results are
                    // returned as they are.
                    rewritten = ((Expression) rewritten).simplify();
                }
                return rewritten;
            }
            default:
                // Default branch, which covers kinds such as 13: a BinaryExpr with op EQUAL whose
                // second operand equals NEG_ONE_INT is replaced by a UnaryNode with op NOT over
                // the first operand. Its arguments are then rewritten.
                if (statement instanceof BinaryExpr) {
                    BinaryExpr binary = (BinaryExpr) statement;
                    boolean negation = binary.op == BinaryOp.EQUAL && binary.second.equals(ConstantNode.NEG_ONE_INT);
                    if (negation) {
                        result = new UnaryNode(binary.context, binary.first, BinaryOp.NOT);
                    }
                }
                return result.withArguments(this, constraints, members, mode);
        }
    }

    public static boolean nullSafeEquals(Object first, Object second) {
        // Two nulls are equal. A null compared with any non-null value is not equal, and equals is
        // never called on null.
        return first == null ? second == null : first.equals(second);
    }

    public static void checkState(Object value, String message) {
        if (value == null) {
            // The message passes through StringUtils.messageOr with a decoded fallback, and the
            // trace is trimmed to the caller.
            IllegalStateException ise = new IllegalStateException(StringUtils.messageOr(message, decode(0, 17, 4426)));
            trimStackTrace(ise);
            throw ise;
        }
    }

    public static void checkNotNullParam(Object value, String message) {
        if (value == null) {
            NullPointerException npe = new NullPointerException(StringUtils.messageOr(message, decode(17, 34, 3965)));
            trimStackTrace(npe);
            throw npe;
        }
    }

    /**
     * Returns -1, 0 or 1. Example: (3, 5) gives -1 and (5, 5) gives 0.
     */
    public static int compareInts(int left, int right) {
        if (left < right) {
            return -1;
        }
        return left == right ? 0 : 1;
    }

    public static String withCallerInfo(String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 is fixed. It counts the stack-reading frames plus this method and the check
        // helper that calls it, so adding or removing a wrapper between them changes which frame
        // is named.
        StackTraceElement callerFrame = stackTrace[4];
        String callerClass = callerFrame.getClassName();
        String callerMethod = callerFrame.getMethodName();
        // The result joins decoded fragments with the caller's class name, then its method name,
        // then the given message.
        return decode(34, 82, 1125) + callerClass + decode(82, 83, 9231) + callerMethod + decode(83, 95, 357) + message;
    }

    public static String concat(String prefix, Object value) {
        // Uses Java string concatenation, so a null value adds the text "null".
        return prefix + value;
    }

    public static void throwEmpty() {
        // Always throws a NullRef whose trace starts at the caller.
        NullRef error = new NullRef();
        trimStackTrace(error);
        throw error;
    }

    /**
     * Kept empty for every kind. Statements passed here are ignored.
     */
    @Override
    public void collectStatement(String name, Node node) {
    }

    @Override
    public Key transformKey(Key key, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
        return key;
    }

    @Override
    public void writeRaw(String text) {
    }



    @Override
    public void report(String source, String message, Exception exception) {
        if (message != null) {
            System.err.println(message);
        }
        // A ChainedException is printed as a fixed decoded line followed by its toString, with no
        // stack frames. Any other exception also gets each of its frames printed, one per line.
        if (exception instanceof ChainedException) {
            System.err.println(decode(146, 177, 7893));
            System.err.println(exception.toString());
        } else {
            System.err.println(exception.toString());
            for (StackTraceElement element : exception.getStackTrace()) {
                System.err.println(element);
            }
        }
    }

    @Override
    public void close() {
    }

    // Kind 17 is the summary that records nothing: entries are dropped.
    @Override
    public void writeEntry(Type type, ExecutionContext schema, String name) {
    }

    /**
     * Values passed here are dropped.
     */
    public void onValue(String name, Value value) {
    }

    @Override
    public <V> ValueMap remove(TypedKey<V> key) {
        // The key is checked for null. Since nothing is stored, the same object is returned
        // unchanged.
        CoreUtils.checkNotNull(key, decode(177, 180, 4340));
        return this;
    }

    @Override
    public <V> V get(TypedKey<V> key) {
        // Always returns null, whatever the key, which matches put never storing into this object.
        return null;
    }

    @Override
    public void onEnd(TypeMembers members) {
    }

    public void applyStyle(BlockNode surface, float x, float y, float z) {
        throw null;
    }

    // Decodes an XOR-masked string from the table.
    private static String decode(int start, int end, int xorKey) {
        StringBuilder sb = new StringBuilder();
        // Reads end - start table entries starting at start, XORs each with the key, and appends
        // the result as a code point. The caller ranges are consecutive and do not overlap, and
        // end must stay within the table.
        for (int i=0; i<end-start; i++) {
            sb.appendCodePoint((encodedChars[start+i] ^ xorKey));
        }
        return sb.toString();
    }

    /**
     * Each call site's start and end pair indexes into this one array. Inserting or removing
     * entries shifts every later string, so all later ranges would need the same change.
     */
    private static short[] encodedChars = new short[]{
            4458, 4391, 4415, 4409, 4414, 4458, 4388, 4389, 4414, 4458, 4392, 4399, 4458, 4388,
            4415, 4390, 4390, 3933, 3856, 3848, 3854, 3849, 3933, 3859, 3858, 3849, 3933, 3871, 3864, 3933, 3859, 3848,
            3857, 3857, 1077, 1028, 1047, 1028, 1032, 1024, 1041, 1024, 1047, 1093, 1046, 1045, 1024, 1030, 1036, 1027,
            1036, 1024, 1025, 1093, 1028, 1046, 1093, 1035, 1034, 1035, 1096, 1035, 1040, 1033, 1033, 1093, 1036, 1046,
            1093, 1035, 1040, 1033, 1033, 1119, 1093, 1032, 1024, 1041, 1037, 1034, 1025, 1093, 9249, 329, 325, 277,
            260, 279, 260, 264, 256, 273, 256, 279, 325, 9258, 9255, 9266, 9251, 9263, 9256, 9263, 9266, 9318, 9270,
            9268, 9257, 9270, 9251, 9268, 9266, 9279, 9318, 2131, 2075, 2066, 2048, 2131, 2077, 2076, 2055, 2131, 2065,
            2070, 2070, 2077, 2131, 2074, 2077, 2074, 2055, 2074, 2066, 2079, 2074, 2057, 2070, 2071, 4779, 4794, 4792,
            4784, 4794, 4796, 4798, 4859, 7830, 7860, 7867, 7922, 7841, 7925, 7865, 7866, 7860, 7857, 7925, 7841, 7869,
            7856, 7925, 7862, 7865, 7860, 7846, 7846, 7925, 7846, 7845, 7856, 7862, 7868, 7859, 7868, 7856, 7857, 7919,
            4255, 4241, 4237, 1996, 1986, 2014, 836, 833, 775, 794, 794, 775, 841, 850, 843, 843, 3705, 3702, 3706,
            3698, 3629, 3639, 8720, 8729, 8722, 8731, 8712, 8724, 8774, 8796, 2790, 2790, 2790, 2751, 2720, 2721, 2724,
            2733, 2792, 2744, 2729, 2746, 2747, 2721, 2726, 2735, 2792, 3040, 1971, 1958, 1958, 1952, 1979, 1968, 1959,
            1958, 1975, 2034, 1971, 1958, 2034, 1981, 1972, 1972, 1953, 1975, 1958, 2034, 8944, 8947, 8950, 8882, 8945,
            8957, 8956, 8934, 8951, 8938, 8934, 2078, 2059, 2059, 2061, 2070, 2077, 2058, 2059, 2074, 2143, 2075, 2078,
            2059, 2078, 8584, 8580, 8605, 8617, 8588, 8587, 8576, 8619, 8592, 8584, 8583, 8576, 8599, 9392, 9404, 9405,
            9383, 9394, 9402, 9405, 9376, 9361, 9386, 9383, 9398, 9360, 9404, 9399, 9398, 222, 197, 194, 218, 239, 223,
            196, 201, 202, 200, 236, 195, 201, 254, 212, 195, 217, 197, 200, 217, 196, 206, 9767, 9771, 9770, 9762,
            9773, 9763, 9777, 9782, 9765, 9776, 9773, 9771, 9770, 7937, 7942, 7947, 7956, 7938, 4978, 4965, 4961, 4972,
            4969, 4967, 4974, 4940, 4969, 4974, 4965, 4942, 4981, 4973, 4962, 4965, 4978, 4979, 7358, 7352, 7359, 7343,
            3375, 3362, 3371, 3390, 3350, 3386, 3376, 3390, 3369, 4082, 4080, 4075, 4076, 4086, 4071, 4080, 858, 854,
            861, 856, 837, 865, 850, 837, 836, 862, 856, 857, 4735, 4731, 4732, 4733, 4704, 4676, 4727, 4704, 4705,
            4731, 4733, 4732
    };

}
