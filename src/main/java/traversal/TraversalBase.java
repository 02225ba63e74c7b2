/*
 * Collects frames during a depth-first walk of flow nodes, then places handlers on nodes once the
 * walk is done. enter and leave must be called in matching pairs: they push and pop each node's
 * owner on pathStack, track depth, and on leave forget the keys registered at that depth.
 * Subclasses record frames into entriesByKey, keysByDepth and frames, and each frame snapshots the
 * path stack. resolve groups the frames by element and type, finds the path prefix each group
 * shares, and calls setHandler on the chosen node.
 */
package traversal;

import androidx.lifecycle.m_2;

import app.expr.ArgListExpr;
import app.expr.ExternalType;

import app.event.Event;
import app.binding.Key;
import app.binding.BindingMarker;

import app.ast2.BaseNode;
import app.ast2.FlagStep;
import app.ast2.SequenceNode2;
import app.ast2.TextNode;
import app.ast2.TreeStep;

import app.functional.Function2;

import app.graph3.Node;
import app.graph4.GraphBuilder;
import app.graph4.NamedNode;

import lists.ListAccess;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.typeref.TypeRef;

import app.resolve.Resolver;

import app.tree7.FlowNode;

import app.typemodel.Expression;
import app.typemodel.Type;

import analysis.Checks;
import analysis.Pair;

import util.collect.FlowTransforms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class TraversalBase implements TraversalListener {
    /**
     * Holds the live frame for each key and is equals-based, so a fresh key equal to a stored one
     * finds the same frame. Frames for tree parameters are never listed in keysByDepth, so leave
     * never removes them.
     */
    public final Map<NamedNode, Frame> entriesByKey = new LinkedHashMap<NamedNode, Frame>();
    /**
     * Keys registered at each depth, matched by identity. Callers use get(depth).put without a
     * null check, which relies on the lazy map creating an empty IdentityHashMap for a missing
     * depth.
     */
    public final Map<Integer, Map<NamedNode, Boolean>> keysByDepth = Checks.lazyMap(new Function2() {
        @Override
        public Object apply(Object input1) {
            return new IdentityHashMap<NamedNode, Boolean>();
        }
    });

     /**
      * Every frame recorded during the walk, in order. leave never removes from it, so resolve
      * sees frames from all depths.
      */
     public final List<Frame> frames = new ArrayList<Frame>();

    public TypeMembers<Node> current = null;

    public final m_2 guard = new m_2(2);
    public final GraphBuilder options;
    public Resolver context;
    public int depth = 0;
    public Stack<TypeMembers<Node>> pathStack = new Stack<TypeMembers<Node>>();
    public final Expression tree;

    public TraversalBase(Resolver context, Expression tree, GraphBuilder options) {
        super();
        this.context = context;
        this.tree = tree;
        List<Event> events = tree.parameters();
        this.options = options;
        // The cast requires parameters() to return an ArrayList. Parameter frames sit at depth 0
        // with no path, so later events with the same names find an existing frame.
        for (Event event : (ArrayList<Event>)events) {
            Frame frame = new Frame(this.depth, null, null, event, event.type, event.name);
            entriesByKey.put(event.name, frame);
        }

    }

    /**
     * Must run after the walk, since it reads the complete frames list. It works group by group,
     * and a group whose frames share no path prefix gets no handler.
     */
    public void resolve() {
        Collection<Frame> pending = this.frames;

        // LinkedHashMap keeps groups in the order their first frame was recorded, and each list
        // keeps recording order, so index 0 is the oldest frame of its group.
        Map<FrameKey, List<Frame>> byFrame = new LinkedHashMap<FrameKey, List<Frame>>();
        for (Frame e : pending) {
            FrameKey key = e.identity;
            List<Frame> values = byFrame.get(key);
            if (values == null) {
                byFrame.put(key, values = new ArrayList<Frame>());
            }
            values.add(e);
        }
        for (Map.Entry<FrameKey, List<Frame>> entry : byFrame.entrySet()) {
            FrameKey key = entry.getKey();
            List<Frame> values = entry.getValue();
            MemberType handler = key.element;
            List<TypeMembers<Node>> common = null; Frame e = null;
            // walk the frames from the newest down, narrowing to the path prefix they share
           for (int i = values.size(); --i >= 0; ) {
                Frame click = values.get(i);
                Node acceptor = click.node == null ? null : click.node.getValue();
               // A frame whose own node accepts the handler takes it directly and plays no part in
               // the prefix or in choosing e.
               if (acceptor != null && acceptor.accepts(handler)) {
                    acceptor.setHandler(handler, null);
                    continue;
                }

               List<TypeMembers<Node>> nodes = click.path == null || click.path.isEmpty()?null:click.path;
                if (nodes != null) {
                    if (common != null) {
                        List<TypeMembers<Node>> clickPath = nodes;
                        List<TypeMembers<Node>> longer = common;
                        if (common.size() < nodes.size()) {
                            longer=nodes;
                            nodes= common;
                        }
                        // Trace: with common [A,B,C] from a newer frame and this path [A,B], the
                        // prefix is 2, common becomes [A,B], and e becomes this frame because the
                        // prefix covers its whole path. With path [A,D], common becomes [A] and e
                        // becomes null.
                        int end = Math.min(nodes.size(), longer.size());
                        int prefix = 0;
                        while (prefix < end && (nodes.get(prefix).equals(longer.get(prefix)))) {
                            prefix++;
                        }
                        if (prefix != nodes.size()) {
                            nodes = nodes.subList(0, prefix);
                        } if (nodes.size() != clickPath.size()) {
                            e = null;
                        } else {
                            e = click;
                        }
                        common = nodes;
                    } else {
                        common = nodes;
                        e = click;
                    }
                    continue;
                }
               // a frame without a path ends the walk and leaves no shared prefix
               e = click;
               common = null;
               break;
            }
           // e is kept only when it is values.get(0), the oldest frame. Once e is cleared, the
           // host comes from common below.
           if (e == values.get(0)) {

           }else {

               e = null;
           }
                TypeMembers<Node> parent = null, dominator = null;
           // Binding markers are hosted by the innermost SequenceNode2 on e's path, or on the
           // shared prefix, and that node is flagged. When the list has no SequenceNode2, the
           // group gets no handler.
           if (handler instanceof BindingMarker) {
                List<TypeMembers<Node>>list = e != null ? e.path : common;
               if (list != null) {
                   for (int i = list.size(); --i >= 0; ) {
                       TypeMembers<Node> member = list.get(i);
                       if (member.getValue() instanceof SequenceNode2) {
                           ((SequenceNode2) member.getValue()).flagged = true;
                           dominator = member;
                           break;
                       }
                   }
               }
           } else if (e != null) {
               // A single owner frame hosts the handler on the node its Frame constructor chose.
               dominator = e.node;
            } else if (common != null && !common.isEmpty()) {
                   // When the next-to-last prefix entry is a tree step, each frame is tried one step past
                   // the prefix. Only if every frame continues there with an observing node is the
                   // handler placed per frame; otherwise the last two prefix entries are dropped.
                   if (common.size()>2 && ListAccess.getFromEnd(common, -2).getValue() instanceof TreeStep) {
                       int size = common.size();
                       Set<TypeMembers<Node>> seen = FlowTransforms.setOf();
                       List<Frame> matched = new ArrayList<Frame>();
                       boolean allMatched = true;
                       // every frame must continue past the shared prefix with a node that observes the handler
                       for (Frame click : values) {
                           // Each distinct next node is matched once: seen keeps only the first
                           // frame reaching it, so frames continuing to the same node set the
                           // handler there once.
                           if (click.path.size() > size) {
                               TypeMembers<Node> next = click.path.get(size);
                               if (next.getValue().observe(handler, guard)) {
                                   if (seen.add(next)) {
                                       matched.add(click);
                                   }
                                   continue;
                               }
                           }
                           allMatched = false;
                           break;
                       }
                       if (allMatched) {
                           for (Frame click : matched) {
                               TypeMembers<Node> target = click.path.get(size);
                               // A frame whose path ends exactly one step past the prefix uses its
                               // own node instead, when it has one.
                               if (click.path.size() == size + 1) {
                                   TypeMembers<Node> clickNode = click.node;
                                   if (clickNode != null) {
                                       target = clickNode;
                                   }
                               }
                               target.getValue().setHandler(handler, target);
                           }
                           continue;
                       }
                       // common had more than two entries, so at least one remains after dropping
                       // two for the read on the next line.
                       common = common.subList(0,common.size()-2);
                   }
                   dominator = ListAccess.getFromEnd(common, -1);
            } else {
               dominator = null;
           }
            parent = e != null ? e.anchor : null;
                if (dominator == null) continue;
                    // Special case for a one-entry prefix, no anchor and a tree kind equal to the
                    // decoded constant. The parent becomes the item right after the first non-text
                    // item of the dominating sequence. This happens only when that item is a
                    // FlagStep holding a no-argument ArgListExpr or an ExternalType.
                    if (parent == null && common != null && common.size() == 1 && (decodeString(0, 6, 0x1594).equals(tree.kind))) {

                        Node node = dominator.getValue();
                        if (node instanceof SequenceNode2) {
                            List<FlowNode> items = ((SequenceNode2) node).items;
                            boolean success = true;
                            int n = items.size() - 1;
                            int i = 0;
                            // skip text nodes up to the first step; only a plain flag step yields the next item
                            while (i < n) {
                                Node value = items.get(i).payload;
                                if (value instanceof TextNode) {
                                    i++;
                                    continue;
                                }
                                if (!(value instanceof FlagStep)) {
                                    success = false;
                                    break;
                                }
                                ClassType argType = ((FlagStep) value).value;
                                if (!(argType instanceof ArgListExpr && ((ArgListExpr) argType).hasNoArgs) && !(argType instanceof ExternalType)) {
                                    success = false;
                                }
                                break;
                            }
                            // n excludes the last item, so items.get(i + 1) exists. Trace: for
                            // [text, FlagStep with no-argument ArgListExpr, X], n is 2, i stops at
                            // 1, and parent becomes X. If only text items precede the last one, i
                            // reaches n and parent stays null.
                            if (success && i < n) {
                                parent = (items.get(i + 1));
                            }
                        }
                    }
                // parent is null unless an owner frame had an anchor or the special case above
                // found an item.
                dominator.getValue().setHandler(handler, parent);

        }
    }

    @Override
    public void enter(Node node) {
        // Every entered node must be a BaseNode. Nodes without an owner are skipped, and leave
        // skips the same nodes, which keeps push and pop balanced.
        FlowNode path = ((BaseNode)node).owner;
        if (path == null) {
            return ;
        }
            pathStack.push(path);
        this.depth++;
    }

    @Override
    public void leave(Node node) {

        FlowNode meta = ((BaseNode)node).owner;
        if (meta == null) {
            return ;
        }
        Map<NamedNode, Boolean> keys = this.keysByDepth.get(this.depth);
        for (NamedNode key : keys.keySet()) {
            this.entriesByKey.remove(key);
        }
        this.keysByDepth.remove(this.depth);
        // The popped owner must be the one this node pushed. A mismatch means enter and leave were
        // not nested, and it throws after this depth's keys were already cleared.
        if (meta != this.pathStack.pop()) {
            throw new IllegalStateException();
        }
        this.depth--;
    }


    @Override
    public void accept(FlowNode path) {
        Node data = path.payload;
        data.attachListener(this);
    }

    /**
     * These collect variants and collectMultiUse do nothing here. Subclasses record frames through
     * handle and collect(MemberType, RefKind) instead.
     */
    @Override
    public void collect(Key reference, TypeMembers<Node> source, ClassType type) {}

    @Override
    public void collect(MemberType element, TypeMembers<Node> source, ClassType current) {}

    @Override
    public boolean isReusable() {
        return false;
    }

    @Override
    public void setCurrent(TypeMembers<Node> node) {
        current = node;
    }

    @Override
    public void collectMultiUse(Key reference, TypeMembers<Node> source, ClassType type) {}

    private static short[] encodedChars = { 0x15A8, 0x15FD, 0x15FA, 0x15FD, 0x15E0, 0x15AA };
    /**
     * XORs each code in encodedChars from i up to length with key, building the string that
     * resolve compares with tree.kind.
     */
    private static String decodeString(int i, int length, int key) {
        char[] chars = new char[length - i];
        for (int ii = 0; ii < length - i; ii++) {
            chars[ii] = (char) (key ^ encodedChars[i + ii]);
        }
        return new String(chars);
    }

    /**
     * Frames with an equal element and an equal type form one group in resolve and share one
     * handler placement. Both fields must be non-null, because equals and hashCode call methods on
     * them.
     */
    public static class FrameKey {

        public final MemberType element;
        public final Type type;
        public FrameKey(MemberType element, Type type) {
            this.element = element;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            FrameKey entryKey = (FrameKey) o;
            if (!element.equals(entryKey.element))
                return false;
            if (!type.equals(entryKey.type))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = element.hashCode();
            result = 31 * result + type.hashCode();
            return result;
        }
    }

    /**
     * An inner class, so its constructor can pass the enclosing traversal's guard to observe. A
     * frame snapshots the path stack when it is recorded and picks the node nearest the element
     * that can take it.
     */
    public class Frame {
        /**
         * The copied pathStack, trimmed back to the innermost entry that observes the element. It
         * is null when no stack was given or no entry observes it, and empty when the stack was
         * empty.
         */
        public final List<TypeMembers<Node>> path;
        public final MemberType element;
        public final NamedNode key;
        public final int depth;
        /**
         * Parent handed to setHandler in resolve when this frame is its group's sole owner.
         */
        public final TypeMembers<Node> anchor;

        public final FrameKey identity;
        /**
         * Mutable, so TreeTraversal can upgrade a frame from an outer level to forced without
         * replacing it.
         */
        public boolean forced;
        public final Type nodeRef;
        /**
         * Usually source. When some but not all stack entries were trimmed, it is the innermost
         * remaining entry.
         */
        public final TypeMembers< Node> node;
        public Frame(int depth, Stack<TypeMembers<Node>> path,
                     TypeMembers<Node> source, MemberType element, Type nodeRef, NamedNode key,
                     TypeMembers<Node> anchor, boolean forced) {
            this.depth = depth;
            this.forced = forced;
            Pair<List<TypeMembers<Node>>, TypeMembers<Node>> pair = null;
            if (path != null) {
                List<TypeMembers<Node>> stack = new ArrayList<TypeMembers<Node>>(path);
                if (source == null || !source.getValue().accepts(element)) {
                   if (stack.isEmpty()) {
                      pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(stack,source);
                   }else {
                       // drop the innermost entries until one observes the element
                       int i = stack.size();
                       // Trace: for stack [A,B,C] where only A and B observe the element, C is
                       // removed, so path is [A,B] and node is B. If none observe it, all are
                       // removed and path becomes null.
                       while (--i >= 0 && !stack.get(i).getValue().observe(element, guard)) {
                           stack.remove(i);
                       }
                       if (stack.size() == path.size()) {
                           pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(stack, source);
                       } else if (stack.isEmpty()) {
                           pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(null, source);
                       } else {
                           pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(stack, stack.get(stack.size() - 1));
                       }
                   }
                }else {
                    pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(stack,source);
                }
            }else {
                pair = new Pair<List<TypeMembers<Node>>, TypeMembers<Node>>(null,source);
            }
              this.path = (List<TypeMembers<Node>>)pair.first;
                this.node =(TypeMembers<Node>)pair.second;

            this.element = element;
            this.nodeRef = nodeRef;
            this.key = key;
            this.anchor = anchor;
            this.identity = new FrameKey(element,nodeRef);
        }

        public Frame(int depth, Stack<TypeMembers<Node>> path, TypeMembers<Node> source, MemberType element, TypeRef nodeRef, NamedNode key) {
            this(depth, path, source, element, Frame.resolveType(nodeRef),key, null, true);
        }

        @Override
        public String toString() {
            return key + decodeString(0 , 3, 0x70E6) + nodeRef.getQualifiedName();
        }

        private static short[] encodedChars = { 0x70C6, 0x70DC, 0x70C6 };
        private static String decodeString(int i, int length, int key) {
            char[] chars = new char[length - i];
            for (int ii = 0; ii < length - i; ii++) {
                chars[ii] = (char) (key ^ encodedChars[i + ii]);
            }
            return new String(chars);
        }

        private static Type resolveType(TypeRef nodeRef) {
            if (nodeRef.needsResolve()) {
                nodeRef.resolved.close();
            }
            return nodeRef.getType();
        }
    }
}
