/*
 * Rewrites flow-graph fragments into switch expressions and bindings. ReductionVisitor walks a
 * subtree, turns CycleGuard nodes aimed at two reference items into the constants one and zero,
 * and records them per FlowNode key; CollectingVisitor also gathers FilterPlan nodes of the
 * default kind. SimplifyRule.collectStatement matches a KeyedRule whose sole value is a FieldStep
 * over a sequence led by a TreeStep. It then uses analyzeCondition and collectRewrites to build a
 * SwitchExpr inside a BindingNode and install it at that value's position. SolverSink swaps
 * FieldStep nodes for bindings chosen by statement id, holding one node in pending between calls.
 */
package app.rewrite4;

import analysis.Pair;
import analysis.PrioritizedItem;
import app.ast2.BaseNode;
import app.ast2.BindingNode;
import app.ast2.CycleGuard;
import app.ast2.FieldStep;
import app.ast2.FilterPlan;
import app.ast2.Replacement;
import app.ast2.ScanPlan;
import app.ast2.SequenceNode2;
import app.ast2.SequenceNode3;
import app.ast2.TreeStep;
import app.crypto3.TypeCache;
import analysis.Checks;
import java.util.Arrays;
import app.coverage.Coverage;
import delegation.DelegatingNode;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.ListWrapExpr;
import app.expr.SwitchExpr;
import app.expr.ValueExpr;
import app.expr.WrapperNode2;
import app.fold.Literal;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ClassInfo;
import app.matching.Visitor;
import app.model.ClassType;
import lists.ListAccess;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rewrite.NodeRewriter;
import app.rules2.KeyedRule;
import app.tree7.FlowNode;
import app.typemodel.Defaults;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.binding.StaticFieldRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphBuilder {
    public StaticFieldRef state = null;
    /**
     * Type given to every SwitchExpr and DelegatingNode that SimplifyRule builds; it is read at
     * build time, so reassigning it affects only later rewrites.
     */
    public TypeRef defaultType = new TypeRef(ColumnRef.BOOLEAN, 10);
    public final ClassInfo classInfo;
    public final boolean enabled;

    public GraphBuilder(ClassInfo classInfo, Resolver resolver) {
        this.classInfo = classInfo;
        // The option is read once, for this class's options, when the builder is created; later
        // option changes do not reach this instance.
        enabled = resolver.get(Option.DECODE_LAMBDAS, classInfo.options).booleanValue();
    }

    /**
     * Visitor that counts nodes lacking a replacement, turns guards aimed at trueValue or
     * falseValue into constant replacements, and sets done to halt on a guard aimed at some other
     * item or on any ScanPlan; it fills the replacements map it is given.
     */
    public static class ReductionVisitor implements Visitor {
        private ReductionVisitor(PrioritizedItem trueValue, PrioritizedItem falseValue, Map replacements) {
            super();

            this.trueValue = trueValue;
            this.falseValue = falseValue;
            this.replacements = replacements;
        }

        public PrioritizedItem trueValue;

        public PrioritizedItem falseValue;

        public Map<FlowNode, Replacement> replacements;
        /**
         * Nodes met with no entry in replacements; zero after a walk means every visited node
         * reduced to a known value.
         */
        public int unresolvedCount;
        /**
         * simplifiedCount counts guards aimed at trueValue and inlinedCount those aimed at
         * falseValue.
         */
        public int simplifiedCount = 0;
        public int inlinedCount = 0;
        /**
         * Last replacement value seen or set during the walk; callers use it as the case type only
         * when unresolvedCount is zero.
         */
        public ClassType result;
        public boolean done;

        @Override
        public Node visit(Node node, NodeStack stack) {
            // Once done is set, each later node is returned untouched, so nothing after the
            // stopping point is counted or reduced.
            if (this.done) {
                return node;
            }

            // Ready nodes are passed back without onNode or restoreContext.
            if (node.isReady()) {
                return node;
            }

            // Sequence nodes are containers and are neither counted nor looked up; every other
            // node either adds to unresolvedCount or sets result from its recorded replacement.
            if (!(node instanceof SequenceNode2)) {

                Replacement replacement = replacements.get(node.getKey());
                if (replacement == null) {
                    this.unresolvedCount++;
                } else {
                    this.result = replacement.value;
                }
            }

            if (node instanceof CycleGuard) {
                PrioritizedItem truePart = ((CycleGuard) node).target;
                int condition;

                // 1: true branch, 2: false branch, 4: found on the stack, 3: elsewhere
                if (truePart == trueValue) {
                    condition = 1;
                } else if (truePart == falseValue) {
                    condition = 2;
                } else {
                    condition = 3;
                    // Searches the nodes on the visit stack for one whose source is the guard's
                    // target; collectNodes must return an ArrayList or this cast fails.
                    Iterator iterator = ((ArrayList) stack.collectNodes()).iterator();
                    while (iterator.hasNext()) {
                        Node stackNode = (Node) iterator.next();
                        if (stackNode.getSource() == truePart) {
                            condition = 4;
                            break;
                        }
                    }
                }
                // Kind 0 is the true branch, 1 the false branch, 2 a target elsewhere, which stops
                // the walk, and 3 a target on the stack, which falls through to the ordinary
                // handling below like any other node.
                int kind = condition - 1;


                if (kind == 0) {
                    // Decrementing offsets the miss counted above for this guard's key, so a
                    // reduced guard does not count as unresolved.
                    --this.unresolvedCount;
                    ++this.simplifiedCount;
                    this.result = ConstantNode.ONE_INT;
                    // Recorded under the guard's key so collectRewrites can later write the
                    // constant into that position.
                    replacements.put(node.getKey(), new Replacement(Coverage.UNKNOWN, this.result));
                    return node;
                }

                if (kind == 1) {
                    --this.unresolvedCount;
                    ++this.inlinedCount;
                    this.result = ConstantNode.ZERO_INT;
                    replacements.put(node.getKey(), new Replacement(Coverage.UNKNOWN, this.result));
                    return node;
                }

                if (kind == 2) {
                    this.done = true;
                    return node;
                }
            }

            // A ScanPlan anywhere in the subtree stops the reduction, which makes callers treat
            // the whole subtree as not reducible.
            if (node instanceof ScanPlan) {
                this.done = true;
                return node;
            }

            // The hook runs before restoreContext hands the node back this visitor and the stack.
            this.onNode(node);
            node.restoreContext(this, stack);
            return node;

        }

        /**
         * No-op hook for nodes that reach the end of visit; CollectingVisitor overrides it.
         */
        public void onNode(Node node) {}
    }

    /**
     * Statement rewriter that replaces FieldStep statements with BindingNode values whose type
     * comes from the owner's cache, choosing the bound expression by the statement id.
     */
    public class SolverSink extends NodeRewriter {
        private static short[] encodedChars = new short[]{7164, 7137, 7162, 7164, 7145, 7149, 7152, 7158, 7159, 6051, 6065, 6065, 6131, 6131, 6113, 6113, 6051, 6129, 9145, 9131, 9131, 9193, 9146, 7887, 7901, 7901, 7836, 9724, 9712, 9713, 9723, 9718, 9707, 9718, 9712, 9713, 9645, 3094, 3076, 3076, 3141, 3075, 3103, 3077, 3096, 3072, 1021, 1007, 1007, 1011, 1010, 1008, 997, 2959, 2947, 2946, 2952, 2949, 2968, 2949, 2947, 2946};

        /**
         * Set by one statement id and required by another, which throws IllegalStateException if
         * it is still null; it is not cleared after use, so later calls reuse the same node.
         */
        public Node pending;

        public final TypeCache owner;

        public SolverSink(TypeCache owner) {
            super(9);
            this.owner = owner;
        }

        @Override
        public void collectStatement(String sysId, Node node) {
            // The bound type is the first child of the cached constructor ref, or null when that
            // list is empty.
            List<ClassType> types = this.owner.constructorRef(decodeString(0, 9, 7065)).cached.children;
            ClassType targetType;
            if (types.size() > 0) {
                targetType = types.get(0);
            } else {
                targetType = null;
            }

            // A ValueExpr of the default kind is unwrapped, so the binding is typed by its
            // operand.
            if (targetType != null && targetType instanceof ValueExpr && targetType.getDeclaredKind().getKind() == Defaults.DEFAULT_TYPE.getKind()) {
                targetType = ((ValueExpr) targetType).operand;
            }

            String firstId = decodeString(9, 13, 6082);
            boolean matchesFirst = sysId.equals(firstId);
            String secondId = decodeString(13, 18, 6034);
            FieldStep planHost;
            BindingNode binding;
            // Three ids share the else branch; the rest are tested one by one below, and an id
            // matching none returns without changing anything.
            if (!matchesFirst && !sysId.equals(decodeString(18, 23, 9176)) && !sysId.equals(secondId)) {
                if (sysId.equals(decodeString(23, 27, 7854))) {
                    if (this.pending == null) {
                        throw new IllegalStateException();
                    }

                    // The current node must be a FieldStep; its position receives a binding of the
                    // cached placeholder, or of a wrapped literal of index zero when the cache
                    // holds null.
                    FieldStep causePlan = (FieldStep) node;
                    Expression cached = this.owner.placeholder(decodeString(27, 37, 9631)).cached;
                    Expression expression = cached == null ? new WrapperNode2(new ConstantNode(Literal.ofIndex(0))) : cached;
                    BaseNode newNode = BindingNode.of(Coverage.ABSENT, expression, targetType);
                    FlowNode holder = causePlan.owner;
                    holder.payload = newNode;
                    newNode.owner = holder;
                    // The pending node's position then takes over the payload that followed this
                    // FieldStep, and setOwner points that payload back at its new position.
                    FlowNode pendingPos = this.pending.getKey();
                    (pendingPos.payload = causePlan.next.payload).setOwner(pendingPos);
                    return;
                }

                if (sysId.equals(decodeString(37, 46, 3191))) {
                    // Only remembered here; the later id that needs it does the rewrite.
                    this.pending = node;
                    return;
                }

                if (!sysId.equals(decodeString(46, 53, 924))) {
                    return;
                }

                planHost = (FieldStep) node;
                // This id binds the constant zero instead of a cached placeholder.
                binding = BindingNode.of(Coverage.ABSENT, new WrapperNode2(ConstantNode.ZERO_INT), targetType);
            } else {
                planHost = (FieldStep) node;
                Expression cached = this.owner.placeholder(decodeString(53, 62, 3052)).cached;
                // Two of the three shared ids wrap the cached placeholder in a ListWrapExpr; the
                // third binds it as it is.
                Expression expression = (sysId.equals(firstId) || sysId.equals(secondId) ? new ListWrapExpr(Coverage.ABSENT, cached) : cached);
                binding = BindingNode.of(Coverage.ABSENT, expression, targetType);
            }

            Node newNode = binding;
            FlowNode holder = planHost.owner;
            // Payload and owner are set as a pair so the position and the new binding point at
            // each other.
            holder.payload = newNode;
            ((BaseNode) newNode).owner = holder;
        }

        // Decodes an XOR-masked slice of the table.
        private static String decodeString(int start, int end, int key) {
            // The slice runs from start to end with end exclusive; each short is XORed with the
            // key to give one char.
            final char[] out = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                int n = encodedChars[start + i];
                out[i] = (char)(n ^ key);
            }
            return new String(out);
        }
    }

    /**
     * Statement rewriter that collapses a keyed rule over a tree step into a switch expression,
     * using ReductionVisitor to fold each case body to a constant or keep it as a delegating node.
     */
    public class SimplifyRule extends NodeRewriter {
        private static short[] encodedChars = new short[]{9769, 9780, 9775, 9769, 9788, 9784, 9765, 9763, 9762};

        public SimplifyRule() {
            super(9);
        }

        // Decodes an XOR-masked slice of the table.
        private static String decodeString(int start, int end, int key) {
            final char[] out = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                int n = encodedChars[start + i];
                out[i] = (char) (n ^ key);
            }
            return new String(out);
        }

        /**
         * Builds one case per item of sequence and returns false as soon as an item is not a
         * SequenceNode3 or its reduction stops, leaving out possibly part-filled; all items share
         * the rewrites map, so a guard reduced in one case stays reduced for later ones.
         */
        public final boolean collectRewrites(PrioritizedItem truePart, PrioritizedItem falsePart, SequenceNode2 sequence, List<SwitchExpr.Case> out, Map<FlowNode, Replacement> rewrites, boolean replaceInner) {
            Iterator<FlowNode> iterator = sequence.items.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next().payload;
                boolean isRecord = node instanceof SequenceNode3;
                SwitchExpr.Case entry = null;
                if (isRecord) {
                    SequenceNode3 record = (SequenceNode3) node;
                    ReductionVisitor visitor = new ReductionVisitor(truePart, falsePart, rewrites);
                    FlowNode inner = record.operand;
                    inner.applyVisitor(visitor, new NodeStack());
                    if (!visitor.done) {
                        // With replaceInner, a case body ending in something other than a
                        // Replacement gets a trailing constant-one Replacement appended, and that
                        // item counts as unresolved, so the case becomes a delegating node; this
                        // append happens even if a later item makes the method return false.
                        if (replaceInner) {
                            Node innerNode = inner.payload;
                            if (innerNode instanceof SequenceNode2) {
                                SequenceNode2 innerSeq = (SequenceNode2) innerNode;
                                FlowNode mappedNode = innerSeq.getLastUnwrapped();
                                Node localNode = rewrites.get(mappedNode);
                                if (localNode == null) {
                                    localNode = mappedNode.payload;
                                }
                                if (!(localNode instanceof Replacement)) {
                                    ++visitor.unresolvedCount;
                                    innerSeq.items.add(new FlowNode(new Replacement(Coverage.ABSENT,
                                            ConstantNode.ONE_INT)));
                                }
                            }
                        }

                        // Example: a case whose body is a single guard aimed at truePart leaves
                        // unresolvedCount at zero and result at the constant one, which becomes
                        // the case type.
                        ClassType caseType = visitor.unresolvedCount == 0 ? visitor.result : new DelegatingNode(GraphBuilder.this.defaultType, inner.payload);
                        entry = new SwitchExpr.Case(record.children, caseType);
                    }
                }

                if (entry == null) {
                    return false;
                }

                out.add(entry);
            }

            // Recorded replacements are written into the graph only once every item has produced a
            // case.
            for (Map.Entry<FlowNode, Replacement> rewrite : rewrites.entrySet()) {
                FlowNode pos = rewrite.getKey();
                Node payload = pos.payload;
                if (payload instanceof CycleGuard) {
                    CycleGuard guard = (CycleGuard) payload;
                    if (!guard.terminal) {
                        // A non-terminal guard being overwritten has its target's useCount
                        // decremented; terminal guards leave the count alone.
                        guard.target.useCount--;
                    }
                }
                (pos.payload = rewrite.getValue()).setOwner(pos);
            }

            return true;
        }

        /**
         * Compares node with a FilterPlan over a constructor ref from a fresh TypeCache. Returns
         * (false, null) when they differ or the ref has more than one child type, otherwise true
         * with the single child type, or null when there are none.
         */
        public final Pair<Boolean, ClassType> analyzeCondition(Node node) {
            TypeCache typeCache = new TypeCache();
            Type kind = Defaults.DEFAULT_TYPE;
            TypeCache.ConstructorRef ref = typeCache.constructorRefOf(decodeString(0, 9, 9804), kind);
            boolean matches = new FilterPlan(Coverage.ABSENT, ref).equals(node);
            ClassType single = null;
            if (!matches) {
                return new Pair<>(Boolean.FALSE, null);
            }

            List<ClassType> types = ref.cached.children;
            if (types.size() == 1) {
                single = types.get(0);
            } else if (types.size() > 1) {
                return new Pair<>(Boolean.FALSE, null);
            }

            return new Pair<>(Boolean.TRUE, single);
        }

        @Override
        public void collectStatement(String triggers, Node node) {
            if (!(node instanceof KeyedRule)) {
                return;
            }

            SequenceNode2 parent = ((KeyedRule) node).key;
            // When first is false, second holds the FlowNode of the rule's sole value, which is
            // both inspected and finally replaced.
            Pair sole = parent.findSoleValue();
            if ((Boolean) sole.first) {
                return;
            }

            Node childNode = ((FlowNode) sole.second).payload;
            if (!(childNode instanceof FieldStep)) {
                return;
            }

            FieldStep child = (FieldStep) childNode;
            Node payload = child.next.payload;
            // The class check is exact, so subclasses of SequenceNode2 are not rewritten.
            if (payload.getClass() != SequenceNode2.class) {
                return;
            }

            SequenceNode2 compound = (SequenceNode2) payload;
            List unwrapped = compound.getUnwrappedItems();
            ArrayList unwrappedItems = (ArrayList) unwrapped;
            if (unwrappedItems.isEmpty()) {
                return;
            }

            PrioritizedItem source = parent.getSource();
            // The first unwrapped item must be a TreeStep: its target is the false reference item,
            // its body holds the sequence of cases and its selector becomes the switch selector.
            Node skey = ((FlowNode) unwrappedItems.get(0)).payload;
            if (!(skey instanceof TreeStep)) {
                return;
            }

            TreeStep switchExpr = (TreeStep) skey;
            PrioritizedItem skeyPos = switchExpr.target;
            FlowNode keyPos = switchExpr.body;
            Node keyNode = keyPos.payload;
            if (!(keyNode instanceof SequenceNode2)) {
                return;
            }

            SequenceNode2 keySeq = (SequenceNode2) keyNode;
            // With more than two items, the trailing items are moved into the last case when the
            // first item reduces with no stop and no false-branch guard; example: items [T, a, b]
            // become [T], with a and b appended to the last case's body.
            if (unwrappedItems.size() > 2) {
                LinkedHashMap map = new LinkedHashMap<>();
                ReductionVisitor visitor = new ReductionVisitor(source, skeyPos, map);
                ((FlowNode) unwrappedItems.get(0)).applyVisitor(visitor, new NodeStack());
                if (!visitor.done && visitor.inlinedCount == 0) {
                    Node lastNode = ListAccess.getFromEnd(keySeq.getUnwrappedItems(), -1).payload;
                    if (lastNode instanceof SequenceNode3) {
                        FlowNode inner = ((SequenceNode3) lastNode).operand;
                        Node innerNode = inner.payload;
                        SequenceNode2 merged;
                        if (innerNode instanceof SequenceNode2) {
                            merged = (SequenceNode2) innerNode;
                        } else {
                            merged = new SequenceNode2(inner);
                        }
                        // Move the trailing items into the last case.
                        merged.flagged = true;
                        merged.items.addAll(unwrappedItems.subList(1, unwrappedItems.size()));
                        inner.payload = merged;
                        merged.setOwner(inner);
                        unwrapped = Arrays.asList(new FlowNode[]{(FlowNode) unwrappedItems.get(0)});
                    }
                }

                // Anything other than a single remaining item is left untouched; otherwise
                // compound is trimmed to that item.
                if (unwrapped.size() != 1) {
                    return;
                }

                compound.items.clear();
                compound.items.addAll(unwrapped);
            }

            int size = unwrapped.size();
            Node replacement;
            select:
            {
                if (size != 1) {
                    // Two items: the second must pass analyzeCondition, whose type types the
                    // binding, and the cases are reduced with a fresh map and no trailing
                    // constants.
                    if (size == 2) {
                        Pair condition = analyzeCondition(((FlowNode) unwrapped.get(1)).payload);
                        if ((Boolean) condition.first) {
                            ClassType classType = (ClassType) condition.second;
                            ArrayList<SwitchExpr.Case> cases = new ArrayList<>();
                            if (collectRewrites(source, skeyPos, keySeq, cases, new LinkedHashMap<>(), false)) {
                                Coverage coverage;
                                SwitchExpr switchNode = new SwitchExpr(coverage = Coverage.ABSENT, GraphBuilder.this.defaultType, switchExpr.selector, cases);
                                replacement = BindingNode.of(coverage, new WrapperNode2(switchNode), classType);
                            } else {
                                replacement = null;
                            }
                        } else {
                            replacement = null;
                        }
                    } else {
                        replacement = null;
                    }
                } else {
                    LinkedHashMap<FlowNode, Replacement> maps = new LinkedHashMap<>();
                    PrioritizedItem target = switchExpr.target;
                    // One item: the body is walked with target as trueValue and source as
                    // falseValue, and at most one default-kind FilterPlan may be found.
                    CollectingVisitor collector = new CollectingVisitor(target, source, maps);
                    keyPos.applyVisitor(collector, new NodeStack());
                    if (!collector.done && collector.collected.size() <= 1) {
                        // Replacements recorded by the collector walk are dropped; only the
                        // filter's zero replacement, if any, is carried into collectRewrites.
                        maps.clear();
                        ClassType classType;
                        if (collector.collected.size() == 1) {
                            Node only = collector.collected.get(0);
                            Pair condition = analyzeCondition(only);
                            if (!(Boolean) condition.first) {
                                replacement = null;
                                break select;
                            }
                            classType = (ClassType) condition.second;
                            maps.put(only.getKey(), new Replacement(Coverage.ABSENT, ConstantNode.ZERO_INT));
                        } else {
                            classType = null;
                        }

                        ArrayList<SwitchExpr.Case> cases = new ArrayList<>();
                        // Passing target as both reference items means any guard aimed at it
                        // reduces to the constant one, since trueValue is checked first.
                        if (collectRewrites(target, target, keySeq, cases, maps, true)) {
                            Coverage coverage;
                            SwitchExpr switchNode = new SwitchExpr(coverage = Coverage.ABSENT, GraphBuilder.this.defaultType, switchExpr.selector, cases);
                            replacement = BindingNode.of(coverage, new WrapperNode2(switchNode), classType);
                        } else {
                            replacement = null;
                        }
                    } else {
                        replacement = null;
                    }
                }
            }

            if (replacement != null) {
                // The binding takes the place of the rule's sole value; a null replacement leaves
                // the graph as it was.
                FlowNode replacedPos = (FlowNode) sole.second;
                replacedPos.payload = replacement;
                ((BaseNode) replacement).setOwner(replacedPos);
            }
        }
    }

    /**
     * Reduction walk that also collects, in visit order, the nodes reaching onNode; guards that
     * were reduced, ready nodes and nodes after a stop are never collected.
     */
    public static class CollectingVisitor extends ReductionVisitor {
        public CollectingVisitor(PrioritizedItem trueValue, PrioritizedItem falseValue, Map<FlowNode, Replacement> map) {
            super(trueValue, falseValue, map);
        }

        public List<Node> collected = new ArrayList<>();

        @Override
        public void onNode(Node node) {
            // Collects filter steps whose type has the default kind.
            if (node instanceof FilterPlan && ((FilterPlan) node).type.getDeclaredKind().getKind().equals(Defaults.DEFAULT_TYPE.getKind())) {
                collected.add(node);
            }
        }
    }

}
