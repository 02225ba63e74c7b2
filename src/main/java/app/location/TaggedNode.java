/*
 * Bundles many unrelated behaviours into one class: the int kind, fixed by the constructor, picks
 * which methods apply and what payload holds. Payload can be adjacency sets (kind 4), a Matcher or
 * Matcher array (15, 14), a Pipeline (12), a ValueNode table (18), a PrintContext (10), a counter
 * array (25), the next TaggedNode in a chain, or a type-visit result (21–23). The descriptor visit
 * methods write their result into payload, and visitInnerClass and visitPatternList recurse and
 * read it straight back, so results depend on that write-then-read order. The event-style methods
 * pass each call to the next TaggedNode held in payload and stop quietly where payload is null.
 */
package app.location;

import app.access.AccessVisitor;
import app.items.Action;
import ast.NameTerm;
import ast.PathTerm;
import ast.SetNode;
import ast.Terms;
import ast.Node2;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import com.android.dx.util.BitIntSet;
import com.android.dx.util.IntSet;
import com.android.dx.util.ListIntSet;
import app.registry.ComponentRegistry;
import app.codec2.ConnectionState;
import app.codec2.PrintContext;
import app.frames.NodeConverter;
import app.coverage.Coverage;
import app.codec.ValueCursor;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.EmptyTerm;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.PatternVisitor;
import descriptor2.PrimitiveType;
import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.WildcardTerm;
import engine.Frame;
import app.listener.Listener;
import events.EventData;
import events.EventFormat;
import events.EventKey;
import events.EventLevel;
import events.EventValue;
import app.expr.BinaryOp;
import app.expr.Expression;
import app.expr.Guarded;
import app.expr.ListWrapExpr;
import app.expr.RefNode;
import app.expr.WrapperNode2;
import app.tree7.FlowNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.model5.Link;
import app.router.Marker;
import app.match.Matcher;
import app.rewrite.NodeRewriter;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.typenames.TypeNameNode;
import app.model9.Binding;
import app.model9.PageListener;
import pipeline.Pipeline;
import pipeline.Stage;
import positions.Cursor;
import app.reflection.ClassReference;
import app.activity.ComponentCache;
import app.activity.ActivityProvider;
import app.activity.ViewModelStoreProvider;
import app.resolve2.Resolver;
import sessions.Session;
import ast.Options;
import app.model.MemberType;
import app.ast2.FieldStep;
import syntax.tree.ClassTypeList;
import syntax.tree.TaggedType;
import syntax.tree.TypeParam;
import syntax.tree.Wildcard;
import descriptor2.Term;
import app.collect.Strings;
import app.types.Annotation;
import app.types.BitFlags;
import app.types.QualifiedName;
import app.types.TypeNode;
import app.util3.TypeRef;
import app.util3.ByteReader;
import app.value.ByteValue;
import app.value.StringValue;
import app.value.ValueNode;
import app.viewmodel.TagListViewModel;
import app.matching.Visitor;
import app.rewrite2.NodeVisitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

public class TaggedNode implements Resolver, Matcher, NodeVisitor, Visitor, PageListener, PatternVisitor, descriptor2.Visitor {
    // Selects which of the behaviours below this instance has.
    public final int kind;
    /**
     * Most methods cast this to the type their kind expects, so calling a method meant for another
     * kind fails with ClassCastException.
     */
    public Object payload;

    /**
     * Kind 4 holds one register set per index. For example, capacity 10 gives ten BitIntSet(10) entries,
     * and capacity 4000 gives ListIntSet entries.
     */
    public TaggedNode(int capacity) {
        this.kind = 4;
        this.payload = new ArrayList(capacity);
        int i = 0;
        while (i < capacity) {
            Object payload = this.payload;
            // Each BitIntSet(capacity) costs capacity bits, so n entries cost about n*n bits;
            // above 3072 the list-backed set is used instead.
            Object e = capacity <= 3072 ? new BitIntSet(capacity) : new ListIntSet();
            ((ArrayList) payload).add(e);
            i++;
        }
    }

    @Override
    public Node visit(Node node, NodeStack nodeStack) {
        int i = this.kind;
        // Kind 16 first hands the node to its stored AccessVisitor, then restores context; every
        // other kind restores context and then tries to split FieldStep nodes.
        if (i != 16) {
            node.restoreContext(this, nodeStack);
            // Only FieldStep nodes can be split; any other node is returned unchanged.
            return node instanceof FieldStep ? splitAtMarker((FieldStep) node) : node;
        }
        node.onEvent((AccessVisitor) this.payload);
        node.restoreContext(this, nodeStack);
        return node;
    }

    @Override
    public void visitWildcard(OptionalTerm optionalTerm) {
        // Stores the optional term's inner term so the caller can read it back from payload.
        this.payload = optionalTerm.inner;
    }

    @Override
    public boolean matchesNode(ValueCursor valueCursor, Listener listener) {
        boolean evaluate;
        int i = this.kind;
        // Every kind except 14 treats its single Matcher as optional: the cursor moves only on a
        // match, but true is returned either way.
        if (i != 14) {
            // Matching runs on a copy, so a failed attempt leaves the caller's cursor where it
            // was.
            ValueCursor copy = valueCursor.copy();
            if (((Matcher) this.payload).matchesNode(copy, listener)) {
                valueCursor.resetTo(copy);
            }
            evaluate = true;
        } else {
            // Kind 14 tries each Matcher in order on a fresh copy; the first success commits its
            // position and returns true, and no success, including an empty array, returns false.
            for (Matcher holder : (Matcher[]) this.payload) {
                ValueCursor copy2 = valueCursor.copy();
                evaluate = holder.matchesNode(copy2, listener);
                if (evaluate) {
                    valueCursor.resetTo(copy2);
                    return evaluate;
                }
            }
            evaluate = false;
        }
        return evaluate;
    }

    @Override
    public void visitIntersection(NegatedTerm negatedTerm) {
        // Like visitWildcard, this leaves the inner term in payload for the caller.
        this.payload = negatedTerm.inner;
    }

    @Override
    public void visitTypeVariable(Literal literal) {
        int i = this.kind;
        // Kinds 21 and 22 keep the literal itself, kind 23 replaces it with ClassType.commonTypeX,
        // and every other kind clears payload.
        if (i == 21) {
            this.payload = literal;
        } else if (i != 22) {
            this.payload = i != 23 ? null : ClassType.commonTypeX;
        } else {
            this.payload = literal;
        }
    }

    @Override
    public void visitPrimitive(PrimitiveType primitiveType) {
        int i = this.kind;
        // Kinds 21, 22 and 23 all keep the primitive unchanged; other kinds store null.
        if (i == 21) {
            this.payload = primitiveType;
        } else if (i != 22) {
            this.payload = i != 23 ? null : primitiveType;
        } else {
            this.payload = primitiveType;
        }
    }

    public void growTo(int capacity) {
        // Appends sets only from the current size up to capacity, so a capacity at or below the
        // size adds nothing.
        int size = ((ArrayList) this.payload).size();
        ((ArrayList) this.payload).ensureCapacity(capacity);
        int i = size;
        while (i < capacity) {
            Object payload = this.payload;
            // The bit-set or list choice uses the new capacity, so once a graph grows past 3072,
            // new entries get list sets while older entries stay bit sets.
            Object e = capacity <= 3072 ? new BitIntSet(capacity) : new ListIntSet();
            ((ArrayList) payload).add(e);
            i++;
        }
    }

    @Override
    public void visitClass(ClassType classType) {
        int i = this.kind;
        // Kinds 21 and 22 keep the class, kind 23 stores a copy with its type argument cleared,
        // and other kinds store only its type argument.
        if (i == 21) {
            this.payload = classType;
        } else if (i != 22) {
            this.payload = i != 23 ? classType.typeArgument : classType.withTypeArgument(null);
        } else {
            this.payload = classType;
        }
    }

    @Override
    public void visitInnerClass(Group group) {
        int i = this.kind;
        if (i == 21) {
            this.payload = group;
        } else if (i != 22) {
            if (i != 23) {
                this.payload = group.typeArgument;
            } else {
                // Rewrites the inner element first, relying on the visit method to leave its
                // result in payload.
                Element inner = group.inner;
                inner.accept(this);
                Element element2 = (Element) this.payload;
                // The identity check spots an unchanged inner: then only the type argument is
                // stripped; otherwise a new Group is built around the rewritten inner, which must
                // be a ClassType.
                if (element2 == inner) {
                    this.payload = group.withTypeArgument(null);
                } else {
                    this.payload = new Group(group.internalName, group.prefix, group.kind, null, group.dimensions, (ClassType) element2);
                }
            }
        } else {
            this.payload = group;
        }
    }

    public Cursor getFirstChild() {
        // Kind 12 only; toString prints this first child and the second one around the stage
        // label.
        return ((Pipeline) this.payload).at(0);
    }

    public Cursor getSecondChild() {
        return ((Pipeline) this.payload).at(1);
    }

    public <T extends ValueNode> T getEntry(int index) {
        return (T) ((ValueNode[]) this.payload)[index];
    }

    public String lookupName(int index) {
        // Reads through one indirection: if entry 3 is a ByteValue holding 7, the result is the
        // string stored at entry 7.
        return ((StringValue) ((ValueNode[]) this.payload)[((ByteValue) ((ValueNode[]) this.payload)[index]).value]).value;
    }

    public String getNameOf(int index) {
        return ((StringValue) ((ValueNode[]) this.payload)[index]).value;
    }

    public List<Expression> flatten(Expression expression) {
        // Splits nested AND expressions into their conjuncts from left to right: (a AND b) AND c
        // gives [a, b, c]. Any other expression, including an OR, stays a single element.
        ArrayList<Expression> result = new ArrayList<>();
        flattenInto(expression, result);
        return result;
    }

    public void flattenInto(Expression expression, List<Expression> out) {
        if (!(expression instanceof Guarded) || ((Guarded) expression).kind != BinaryOp.AND) {
            out.add(expression);
            return;
        }
        Guarded guarded = (Guarded) expression;
        flattenInto(guarded.left, out);
        flattenInto(guarded.right, out);
    }

    public Stage getInfo() {
        // The current stage of the pipeline, whose label toString prints between the two children.
        return ((Pipeline) this.payload).current;
    }

    @Override
    public void visitPatternList(PatternList patternList) {
        int i = this.kind;
        // For kind 21, an empty list yields WildcardTerm.INSTANCE; otherwise the first element is
        // visited and whatever that visit stores becomes the result.
        if (i == 21) {
            if (patternList.isEmpty()) {
                this.payload = WildcardTerm.INSTANCE;
            } else {
                patternList.getFirst().accept(this);
            }
        } else if (i != 23) {
            this.payload = null;
        } else {
            int size = patternList.size();
            // Counts leading entries whose visit returns the same object; if all do, the original
            // list is kept, so callers can detect no change by identity.
            int unchangedPrefix = 0;

            while (unchangedPrefix < size) {
                Type type = patternList.get(unchangedPrefix);
                type.accept(this);
                if (this.payload != type) break;
                unchangedPrefix++;
            }
            if (unchangedPrefix != size) {
                // From the first changed entry, the unchanged prefix is copied and each later
                // result appended. With three entries where entry 1 changes, the list gets t0,
                // then the rewritten t1, then t2 is visited and its result added.
                PatternList list = new PatternList(size);
                list.addAll(patternList.subList(0, unchangedPrefix));
                while (true) {
                    list.add((Type) this.payload);
                    unchangedPrefix++;
                    if (unchangedPrefix >= size) break;
                    patternList.get(unchangedPrefix).accept(this);
                }
                this.payload = list;
            } else {
                this.payload = patternList;
            }
        }
    }

    public void postMessage(String target, String message) {
        // Registries are searched in iteration order, and the first one that finds the target gets
        // the message as a Link wrapped in an Action.
        ComponentCache cache = ComponentCache.INSTANCE;
        Iterator registries = ComponentCache.lock.getItems().iterator();
        while (registries.hasNext()) {
            ComponentRegistry registry = (ComponentRegistry) registries.next();
            ClassDef component = registry.findByName(target);
            if (component != null) {
                Link link = new Link(component, message);
                // addOrReplace on the store, so the new action may replace an existing one.
                getStore().addOrReplace(new Action(link));
                return;
            }
        }
        // Reached only when no registry knows the target: a notice made from a fixed prefix plus
        // the target name is shown.
        ByteReader.showMessage(NodeRewriter.concat(decodeName(16, 41, 1915), target), 0, 2);
    }

    public void clearValue() {
        // Every branch does the same thing, so payload becomes null whatever the kind.
        int i = this.kind;
        if (i == 21) {
            this.payload = null;
        } else if (i != 23) {
            this.payload = null;
        } else {
            this.payload = null;
        }
    }

    public TaggedNode swapBuffers() {
        Pipeline pipeline = (Pipeline) this.payload;
        // Replaces the current stage with its copy() and exchanges the two markers; returns this
        // so calls can be chained.
        pipeline.current = pipeline.current.copy();
        Marker temp = pipeline.markerA;
        pipeline.markerA = pipeline.markerB;
        pipeline.markerB = temp;
        return this;
    }

    @Override
    public void onEvent(Binding binding) {
        TaggedType tt;
        switch (this.kind) {
            // Kind 19 converts its stored node into a TypeParam and leaves a Wildcard of it in the
            // converter's environment.
            case 19: {
                NodeConverter converter = (NodeConverter) binding;
                TypeParam tp = converter.convertNode((androidx.appcompat.widget.y_2) this.payload);
                converter.environment = new Wildcard(tp);
                break;
            }
            default: {
                // Every other kind treats payload as PageListener[]: null gives an empty
                // TaggedType, and a single listener's result is wrapped directly.
                NodeConverter converter = (NodeConverter) binding;
                PageListener[] pls = (PageListener[]) this.payload;
                if (pls == null) {
                    tt = new TaggedType();
                } else if (pls.length == 1) {
                    pls[0].onEvent(converter);
                    tt = new TaggedType(converter.environment);
                } else {
                    // Each listener writes its result into converter.environment, so that field
                    // must be read right after each call, before the next listener overwrites it.
                    ClassTypeList list = new ClassTypeList(pls.length);
                    for (PageListener pl : pls) {
                        pl.onEvent(converter);
                        list.add(converter.environment);
                    }
                    tt = new TaggedType(list);
                }
                converter.environment = tt;
                break;
            }
        }
    }

    /**
     * Compact-mode form of visit(Node2): flagged terms are removed outright instead of being
     * regrouped.
     */
    public void dropMarked(SetNode node) {
        TypedChildren<NameTerm> children = node.getSetType();
        PathTerm rangePath = node.firstChildOfType(Terms.RANGE_KEY);
        String curPath = rangePath.isEmpty() ? null : rangePath.getPath();

        // Requires a non-null PrintContext payload before any term is touched.
        Objects.requireNonNull((PrintContext) this.payload);
        TypedChildIterator children_iter = new TypedChildIterator(children);

        while (children_iter.hasNext()) {
            NameTerm nameTerm = (NameTerm) children_iter.next();
            // Terms with an empty key are never detached.
            if (nameTerm.getKey().isEmpty()) {
                continue;
            }

            TypeNode flagNode = nameTerm.getValue(TypeKeys.FLAG_KEY);
            // Terms without a flag value are kept.
            if (flagNode != null) {
                String flagName = flagNode.getName();
                String excluded = decodeName(41, 50, 7565);

                // Flags with an empty or null name, the fixed excluded name, or the current range
                // path are always detached.
                boolean exclude = Strings.isNullOrEmpty(flagName)
                        || Strings.equals(flagName, excluded)
                        || Strings.equals(flagName, curPath);

                // Named flags are kept when they carry bit 1 themselves or have no outer annotation.
                if (!exclude) {
                    boolean hasFlag;
                    if (flagNode instanceof Annotation) {
                        hasFlag = BitFlags.hasFlag(((Annotation) flagNode).flags, 1L);
                    } else {
                        // A flag without an outer annotation counts as carrying the bit.
                        Annotation annot = flagNode.getClassData();
                        hasFlag = annot == null || BitFlags.hasFlag(annot.flags, 1L);
                    }
                    if (hasFlag) {
                        continue;
                    }
                }

                nameTerm.detach();
            }
        }
    }

    public void visitWith(FlowNode flowNode) {
        // Both branches are the same: this node visits the flow node with a fresh NodeStack.
        int i = this.kind;
        if (i != 16) {
            flowNode.applyVisitor(this, new NodeStack());
        } else {
            flowNode.applyVisitor(this, new NodeStack());
        }
    }

    public Node splitAtMarker(FieldStep fieldStep) {
        // A step that is already resolved is returned untouched.
        boolean z = fieldStep.resolved != null;
        if (z) {
            return fieldStep;
        }
        Expression expression = fieldStep.expression;
        if (expression instanceof ListWrapExpr) {
            // List wrapping is removed first so that flatten sees the AND chain itself.
            expression = expression.withListWrap(false);
        }
        ArrayList flatten = (ArrayList) flatten(expression);
        // Fewer than two conjuncts leave nothing to split.
        if (flatten.size() < 2) {
            return fieldStep;
        }
        int i = 0;
        while (i < flatten.size()) {
            // Payload must be the marker Term; only its first equal conjunct is used.
            if (((Term) this.payload).equals((Expression) flatten.get(i))) {
                // A marker that is already the first conjunct leaves nothing before it, so the
                // step stays as it is.
                if (i == 0) {
                    return fieldStep;
                }
                // For conjuncts [a, b, m, c] with marker m, the result is a step on a AND b whose
                // next is a FlowNode holding a step on m AND c followed by the original next; both
                // new steps use Coverage.ABSENT.
                Expression join = Guarded.join(flatten.subList(0, i), BinaryOp.AND);
                Expression join2 = Guarded.join(flatten.subList(i, flatten.size()), BinaryOp.AND);
                return new FieldStep(Coverage.ABSENT, join, new FlowNode(new FieldStep(Coverage.ABSENT, join2, fieldStep.next)));
            }
            i++;
        }
        return fieldStep;
    }

    @Override
    public void visit(Node2 node) {
        // Only SetNode instances are processed; other nodes are ignored.
        if (!(node instanceof SetNode)) {
            return;
        }
        SetNode fm = (SetNode) node;
        // Compact print contexts delegate to dropMarked and skip the regrouping below.
        if (((PrintContext) this.payload).compact) {
            dropMarked(fm);
            return;
        }
        TypedChildren<NameTerm> children = fm.getSetType();
        PathTerm rangePath = fm.firstChildOfType(Terms.RANGE_KEY);
        String curPath = rangePath.isEmpty() ? null : rangePath.getPath();

        if (children.isEmpty()) {
            return;
        }
        // The LinkedHashSet drops duplicate flag names and keeps them in first-seen order.
        Set<String> flagNames = new LinkedHashSet<>();
        ArrayList<NameTerm> removed = new ArrayList<>();

        TypedChildIterator children_iter = new TypedChildIterator(children);

        while (children_iter.hasNext()) {
            NameTerm nameTerm = (NameTerm) children_iter.next();
            if (nameTerm.getKey().isEmpty()) {
                continue;
            }
            TypeNode flagNode = nameTerm.getValue(TypeKeys.FLAG_KEY);
            if (flagNode != null) {
                String flagName = flagNode.getName();
                String excludedFlag = decodeName(50, 59, 4973);

                if (!Strings.isNullOrEmpty(flagName)
                        && !Strings.equals(flagName, excludedFlag)
                        && !Strings.equals(flagName, curPath)) {
                    flagNames.add(flagName);
                }
                // Every flagged term is removed, even one whose name was not collected for
                // reinsertion.
                removed.add(nameTerm);
            }
        }
        if (removed.isEmpty()) {
            return;
        }
        // Re-insert the collected flags after the last flagged term, then drop the originals.
        NameTerm nameTerm2 = removed.get(removed.size() - 1);
        Iterator<String> descriptors_iter = flagNames.iterator();

        while (descriptors_iter.hasNext()) {
            String name = descriptors_iter.next();
            QualifiedName qn = QualifiedName.parse(name);
            fm.insertAfterOrAppend(nameTerm2, new NameTerm(qn), SetNode.SET_TYPE);
        }

        // Detaching happens after the inserts because the last flagged term is their anchor and
        // must still be in place while they are added.
        Iterator<NameTerm> it_words = removed.iterator();

        while (it_words.hasNext()) {
            it_words.next().detach();
        }
    }

    @Override
    public String toString() {
        int i = this.kind;
        // Kind 12 prints the first child, the stage label and the second child joined by a
        // one-character separator; kinds 9 and 18 use fixed text, and other kinds use
        // Object.toString.
        if (i != 9) {
            if (i != 12) {
                if (i != 18) {
                    return super.toString();
                }
                return decodeName(59, 71, 18882);
            }
            String separator = decodeName(71, 72, 21635);
            return String.valueOf(getFirstChild()) + separator + getInfo().label + separator + getSecondChild();
        }
        // Kind 9 appends its payload after a fixed prefix and closes with '}'.
        return androidx.activity.result.a_2.a(decodeName(72, 88, 18997)).append(this.payload).append('}').toString();
    }

    public void resetChain() {
        TaggedNode next;
        // All branches do the same thing: follow payload to the next TaggedNode, recursing until a
        // null payload ends the walk. The recursion depth equals the chain length.
        int i = this.kind;
        if (i == 5) {
            next = (TaggedNode) this.payload;
            if (next == null) {
                return;
            }
        } else if (i != 6) {
            if (i != 7) {
                next = (TaggedNode) this.payload;
                if (next == null) {
                    return;
                }
            } else {
                next = (TaggedNode) this.payload;
                if (next == null) {
                    return;
                }
            }
        } else {
            next = (TaggedNode) this.payload;
            if (next == null) {
                return;
            }
        }
        next.resetChain();
    }

    public TaggedNode(int kind, Options options) {
        this.kind = kind;
        // Kind 3 gets a HashMap, 11 a Stack, 25 a counter array, and 22, 24, 21, 23 and 5 to 9 no
        // payload; every other kind gets an ArrayDeque.
        if (kind != 3) {
            if (kind != 11) {
                if (kind != 22) {
                    if (kind != 25) {
                        if (kind != 24 && kind != 21 && kind != 23 && kind != 5 && kind != 6
                                && kind != 7 && kind != 8 && kind != 9) {
                            this.payload = new ArrayDeque();
                        }
                        return;
                    }
                    this.payload = new int[]{1, 1, 1};
                    return;
                }
                this.payload = null;
                return;
            }
            this.payload = new Stack();
            return;
        }
        this.payload = new HashMap();
    }

    public TaggedNode(Matcher holder) {
        this.kind = 15;
        this.payload = holder;
    }

    public TaggedNode(androidx.appcompat.widget.y_2 y_2) {
        this.kind = 19;
        this.payload = y_2;
    }

    public TaggedNode(androidx.fragment.app.q_2 activity) {
        this.kind = 13;
        // A null activity is rejected before the view-model holder is built.
        NodeRewriter.checkNotNullParam(activity, decodeName(0, 16, 8572));
        ActivityProvider factoryProducer = new ActivityProvider(activity);
        // Pairs the TagListViewModel class with the activity's store and factory providers;
        // getStore reads the model back from this holder.
        this.payload = new androidx.lifecycle.u_2<>(ClassReference.of(TagListViewModel.class), new ViewModelStoreProvider(activity), factoryProducer);
    }

    public TaggedNode(TaggedNode taggedNode) {
        // Kind 6 is a chain link: the forwarding methods and resetChain follow this node.
        this.kind = 6;
        this.payload = taggedNode;
    }

    public TaggedNode(Frame frame) {
        this.kind = 28;
        this.payload = frame;
    }

    public TaggedNode(MemberType source) {
        this.kind = 17;
        // The member type is wrapped in a RefNode, a WrapperNode2 and a ListWrapExpr with
        // Coverage.UNKNOWN.
        this.payload = new ListWrapExpr(Coverage.UNKNOWN, new WrapperNode2(new RefNode(source)));
    }

    public TaggedNode(AccessVisitor accessVisitor) {
        this.kind = 16;
        this.payload = accessVisitor;
    }

    /**
     * Only the connection's print context is kept, not the state itself.
     */
    public TaggedNode(ConnectionState connectionState) {
        this.kind = 10;
        this.payload = connectionState.printContext;
    }

    public TaggedNode(Pipeline pipeline) {
        this.kind = 12;
        this.payload = pipeline;
    }

    public TaggedNode(TypeNameNode typeNameNode) {
        this.kind = 27;
        this.payload = typeNameNode;
    }

    public TaggedNode(Matcher[] holderArr) {
        this.kind = 14;
        this.payload = holderArr;
    }

    public TaggedNode(PageListener[] pageListenerArr) {
        this.kind = 20;
        this.payload = pageListenerArr;
    }

    public TaggedNode(ValueNode[] valueNodeArr) {
        this.kind = 18;
        this.payload = valueNodeArr;
    }

    // XORs the table entries in [start, end) with the key.
    private static String decodeName(int start, int end, int key) {
        // Same scheme as in LocationHelper, but reading this class's own table.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedTable[start + index] ^ key);
        }
        return new String(chars);
    }

    public void onIndexed(int index, EventValue value) {
        throw null;
    }

    public void onTriple(String first, String second, String third) {
        throw null;
    }

    public void onValue(EventValue value) {
        throw null;
    }

    public void onRangeData(Session session, int start, int end, EventData data) {
        throw null;
    }

    public void onValueSet(Session session, int index, Object value) {
        // Passes the call to the next chain node; a null next ends the chain without error.
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onValueSet(session, index, value);
        }
    }

    public void onPathText(Session session, int[] path, String text) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onPathText(session, path, text);
        }
    }

    public void onRangeValue(Session session, int start, int end, EventValue value) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onRangeValue(session, start, end, value);
        }
    }

    public void forwardValue(EventValue value) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.forwardValue(value);
        }
    }

    public void onIndexedValue(int index, EventValue value) {
        throw null;
    }

    public void onPathKey(Session session, int[] path, EventKey key) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onPathKey(session, path, key);
        }
    }

    public void onPathKeyLevel(Session session, int[] path, EventKey key, EventLevel level) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onPathKeyLevel(session, path, key, level);
        }
    }

    public void onFormatted(Session session, int[] path, String text, EventLevel level, EventFormat format, Object... args) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onFormatted(session, path, text, level, format, args);
        }
    }

    @Override
    public void visitArrayType(EmptyTerm emptyTerm) {
        // Array, bounded and unbounded terms all clear payload, whatever the kind.
        this.payload = null;
    }

    public void onRangeValues(Session session, int start, int end, EventValue[] values) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onRangeValues(session, start, end, values);
        }
    }

    public void onIndexedText(int index, String text) {
        throw null;
    }

    public void onReplaceValue(EventValue value) {
        throw null;
    }

    public void onCount(int count) {
        // Forwards the count down the chain in the same way as the other session callbacks.
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onCount(count);
        }
    }

    public void onSetValue(int index, EventValue value) {
        throw null;
    }

    public void onText(String text) {
        throw null;
    }

    public void onIndexedValues(Session session, int index, int[] path, EventValue[] values) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onIndexedValues(session, index, path, values);
        }
    }

    public void onDescribed(int index, EventValue value, String first, String second, String third) {
        throw null;
    }

    @Override
    public void visitBoundedType(TermList termList) {
        this.payload = null;
    }

    public void onSession(Session session) {
        // Forwarding stops at the first node whose payload is null.
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSession(session);
        }
    }

    public void onSessionIndex(Session session, int index) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSessionIndex(session, index);
        }
    }

    public void onSessionRange(Session session, int start, int end) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSessionRange(session, start, end);
        }
    }

    public void onSessionTriple(Session session, int first, int second, int third) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSessionTriple(session, first, second, third);
        }
    }

    public void onSessionSpan(Session session, int first, int second, int third) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSessionSpan(session, first, second, third);
        }
    }

    public void accept(Object value) {
        // Overwrites payload with any value, replacing whatever state this kind held.
        this.payload = value;
    }

    public void addEdge(int first, int second) {
        // Grows the list so both indices exist, then records the edge both ways: addEdge(2, 5) on
        // three entries grows to six and adds 5 to set 2 and 2 to set 5.
        growTo(Math.max(first, second) + 1);
        ((IntSet) ((ArrayList) this.payload).get(first)).add(second);
        ((IntSet) ((ArrayList) this.payload).get(second)).add(first);
    }

    public void onBinding(EventValue value, EventValue other, EventValue[] values, String[] names) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onBinding(value, other, values, names);
        }
    }

    public void onSessionLabel(Session session, int start, int end, String label) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onSessionLabel(session, start, end, label);
        }
    }

    @Override
    public void visitUnbounded(WildcardTerm wildcardTerm) {
        this.payload = null;
    }

    public int incrementCounter(int index) {
        // Returns the value before incrementing, so the first call for each of the three kind-25
        // slots returns 1.
        return ((int[]) this.payload)[index]++;
    }

    public TagListViewModel getStore() {
        // Needs the kind-13 payload; the cast to TypeRef fails on other kinds.
        return (TagListViewModel) ((TypeRef) this.payload).getValue();
    }

    public void onProperty(String name, Object value) {
        throw null;
    }

    @Override
    public TaggedNode withAttribute(String name, String value) {
        throw null;
    }

    public TaggedNode withName(String name) {
        throw null;
    }

    public TaggedNode closeScope() {
        // Walks down the chain, calling closeScope on each next node until payload is null.
        TaggedNode next = (TaggedNode) this.payload;
        if (next == null) {
            return null;
        }
        return next.closeScope();
    }

    public void onValueChanged(Session session, int index, Object value) {
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            next.onValueChanged(session, index, value);
        }
    }

    public TaggedNode openScope() {
        // Same walk as closeScope, but calling openScope on each next node.
        TaggedNode next = (TaggedNode) this.payload;
        if (next != null) {
            return next.openScope();
        }
        return null;
    }

    /**
     * Holds 88 entries in seven back-to-back ranges, each read by one decodeName call with its own
     * key.
     */
    private static short[] encodedTable = new short[]{8474, 8462, 8477, 8475, 8465, 8473, 8466, 8456, 8509, 8479, 8456, 8469, 8458, 8469, 8456, 8453, 1848, 1812, 1806, 1815, 1823, 1813, 1884, 1807, 1883, 1821, 1810, 1813, 1823, 1883, 1816, 1815, 1818, 1800, 1800, 1883, 1823, 1822, 1821, 1857, 1883, 7655, 7660, 7675, 7660, 7587, 7649, 7660, 7651, 7658, 4871, 4876, 4891, 4876, 4931, 4865, 4876, 4867, 4874, 18817, 18861, 18860, 18865, 18870, 18851, 18860, 18870, 18834, 18861, 18861, 18862, 21667, 19046, 19009, 19015, 19034, 19035, 19026, 19063, 19034, 19021, 19022, 19011, 19028, 19033, 19008, 19024, 18952};
}
