/*
 * Rewrites and visits expression and flow-graph nodes, with the int mode fixed at construction
 * choosing the branch in each switch. Mode 1 lets Rewritable nodes process themselves, mode 2 runs
 * Handler nodes, and mode 3 collapses one QualifiedNode pattern into a SelectNode. Mode 7 of
 * processPayload collects references and emits bytecode, and the default branch folds comparisons
 * of BOOLEAN-typed operands against integer constants. Descent goes through withArguments and
 * withTypeArgs with this object passed in, so the same mode applies at every depth. Helpers for
 * casts and overload arguments (simplifyCast, stripIdentity, chooseCoercion, mergeAddends) consult
 * NameMapper and OverloadResolver, and log output goes to standard error as text built by
 * decodeChars.
 */
package math.expr;

import androidx.appcompat.widget.y_2;

import app.expr.ArgListExpr;
import app.expr.ChildListNode;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.ListWrapExpr;
import app.expr.NewObjectNode;
import app.expr.FunctionNode;
import app.expr.WrapperNode2;
import app.expr.ValueExpr;
import app.expr.ExprOp;
import app.expr.Accessor;

import app.ast2.CycleGuard;
import app.ast2.FieldStep;
import app.ast2.QualifiedNode;
import app.ast2.ScanPlan;
import app.ast2.SelectNode;
import app.ast2.SequenceNode2;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.typemodel.ColumnRef;
import app.typemodel.Repetition;
import app.typemodel.Substitution;
import app.typemodel.Type;

import app.coverage.Coverage;
import resolve.NameMapper;
import app.resolve.Option;
import app.emit.OverloadResolver;
import app.io.ResourceSource;
import codegen.BytecodeEmitter;
import codegen.ReferenceCollector;
import app.text.layout.OpcodeEmitter;
import app.fold.Literal;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.visit.Handler;
import app.visit.Rewritable;
import app.tree7.FlowNode;
import app.output.Edge;
import app.matching.Visitor;
import app.logging.NopLogger;
import app.tree7.ByteReader;
import analysis.ConstraintMap;
import analysis.PrioritizedItem;
import analysis.Pair;
import app.core.EntryCollector;
import holder.Holder;
import app.binding.Key;
import logapi.LoggerProvider;
import logapi.Logger2;
import app.typeref.TypeRef;
import lists.ListAccess;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.access.TypeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Most switches send an unlisted mode to their default branch; onEnd has no default, so it does
 * nothing outside mode 1.
 */
public class ExpressionRewriter implements AccessVisitor, Edge, TypeKey, Visitor, LoggerProvider {

    /**
     * Set once in the constructor and never changed, so one instance behaves the same for its
     * whole life.
     */
    public final int mode;

    /**
     * Read only through decodeChars; each caller takes its own slice of the table with its own XOR
     * key.
     */
    private static short[] charTable;

    static {
        charTable = new short[] {4070, 4059, 4051, 4038, 4032, 4055, 4042, 4045, 4036, 3971, 4042, 4045, 4055, 4038,
                4036, 4049, 4034, 4047, 3971, 4047, 4042, 4055, 4038, 4049, 4034, 4047, 9427, 9457, 9452, 9440, 9446, 9456,
                9456, 9450, 9453, 9444, 9379, 4174, 4166, 4123, 4125, 4107, 4174, 5201, 5125, 5150, 5201, 5122, 5144, 5149,
                5140, 5151, 5138, 5140, 5208, 8368, 8338, 8335, 8323, 8325, 8339, 8339, 8329, 8334, 8327, 8384, 6178, 6177,
                6191, 6186, 6187, 6204, 1506, 1518, 1510, 1505, 1478, 1505, 1531, 1514, 1533, 1505, 1518, 1507, 1499, 1526,
                1535, 1514, 1473, 1518, 1506, 1514, 3093, 3097, 3090, 3095, 3082, 3118, 3101, 3082, 3083, 3089, 3095, 3094,
                6921, 6917, 6940, 6952, 6925, 6922, 6913, 6954, 6929, 6921, 6918, 6913, 6934};
    }

    /**
     * Builds a string of len - offset characters, each being charTable[i] XOR xor for i from
     * offset to len - 1; for example (26, 37, k) yields 11 characters. Needs offset <= len <=
     * table length.
     */
    private static String decodeChars(int offset, int len, int xor)
    {
        int idx = 0;
        char[] r = new char[len - offset];
        for(int i=offset; i<len; i++)
        {
            r[idx++] = (char) (charTable[i] ^ xor);
        }
        return new String(r);
    }

    public ExpressionRewriter(int x)
    {
        mode = x;
    }

    @Override
    public ClassType rewriteExpression(ClassType n, ConstraintMap x, TypeMembers s, AccessMode m) {
        // Mode 1 lets a matching ProcessableNode handle itself and returns it without descending;
        // other modes send Expressions through transformExpression so comparison folding also applies.
        switch(mode) {
            case 1:
                if(n instanceof Rewritable) {
                    Rewritable pn = (Rewritable) n;
                    // When rewrite(this) returns false, control falls through to the ordinary
                    // child rewrite below.
                    if (pn.rewrite(this)) {
                        pn.process(this, x, s, m);
                        return n;
                    }
                }
                return n.withArguments(this, x, s, m);
            case 2:
                // Mode 2 calls the handler only for its side effect; the node is still rebuilt
                // from its children with this visitor.
                if (n instanceof Handler) {
                    ((Handler) n).handle(this);
                }
                return n.withArguments(this, x, s, m);
            default:
                // Expressions go through transformExpression, which itself rewrites the children
                // first, so only the comparison fold is added here.
                return n instanceof Expression ? transformExpression((Expression) n, x, s, m) : n.withArguments(this, x, s, m);
        }
    }

    /**
     * Sends onEvent(this) to each child returned by ByteReader.childrenOf; a null list and an
     * empty list both visit nothing.
     */
    public void visitChildren(FlowNode n)
    {
        List<Node> x = ByteReader.childrenOf(n);
        if(x == null)
        {
            return;
        }
        for(Node nn : x)
        {
            nn.onEvent(this);
        }
    }

    @Override
    public Node visit(Node node, NodeStack graph)
    {
        switch(mode) {
            // Mode 3 matches one shape: a QualifiedNode without qualifier whose operand sequence
            // starts with an unresolved FieldStep, whose next sequence holds exactly one item.
            // That item must be a CycleGuard for the alias name, or a ScanPlan while the node has
            // no collected dependencies. Any other shape is returned unchanged.
            case 3:
                // Context is restored before any matching, in every mode.
                node.restoreContext(this, graph);
                if (node instanceof QualifiedNode) {
                    QualifiedNode alias = (QualifiedNode) node;
                    if (alias.qualifier == null) {
                        FlowNode name = alias.operand;
                        PrioritizedItem aliased = alias.name;
                        // getOperands gives null for a non-sequence payload, so both null and
                        // empty lists end the match.
                        List<FlowNode> operands = getOperands(name);
                        if (operands != null && !operands.isEmpty()) {
                            FlowNode first = operands.get(0);
                            if (first.payload instanceof FieldStep) {
                                FieldStep ref2 = (FieldStep) first.payload;
                                if (ref2.resolved == null) {
                                    List<FlowNode> operands2 = getOperands(ref2.next);
                                    if (operands2 != null && operands2.size() == 1) {
                                        FlowNode first2 = operands2.get(0);
                                        Node ref = null;
                                        boolean useGlobal;
                                        if (first2.payload instanceof CycleGuard) {
                                            CycleGuard dr = (CycleGuard) first2.payload;
                                            // A guard whose target differs from the alias name
                                            // leaves the alias as it is.
                                            if (dr.target.equals(aliased)) {
                                                ref = dr;
                                                useGlobal = false;
                                            } else {
                                                return alias;
                                            }
                                        } else {
                                            if (first2.payload instanceof ScanPlan) {
                                                // The result is cast to HashSet, so
                                                // collectDependencies must return one here; only a
                                                // node with no dependencies is collapsed.
                                                Set<FlowNode> dr = (HashSet<FlowNode>) graph.collectDependencies(node);
                                                if (dr.isEmpty()) {
                                                    ref = (ScanPlan) first2.payload;
                                                    useGlobal = true;
                                                } else {
                                                    return alias;
                                                }
                                            } else {
                                                return alias;
                                            }
                                        }
                                        // Runs only after every check has passed. It removes the
                                        // FieldStep item in place from the live operand list, so
                                        // the name given to the SelectNode no longer starts with
                                        // it.
                                        operands.remove(0);
                                        Expression isVariable = ref2.expression.toListWrap();
                                        SelectNode simplifiedUse = new SelectNode(isVariable, name, aliased);
                                        // a scan plan stays in a sequence after the select, a matching guard is dropped
                                        return useGlobal ? SequenceNode2.of(false, simplifiedUse, ref) : simplifiedUse;
                                    }
                                }
                            }
                        }
                    }
                }
                // Mode 3 never sends onEvent to the node; nodes that do not match come back
                // unchanged.
                break;
            default:
                node.restoreContext(this, graph);
                node.onEvent(this);
                break;
        }
        return node;
    }

    public void applyVisitor(FlowNode root)
    {
        switch(mode) {
            case 3:
                // Both branches start from a new empty NodeStack, so no stack state carries from
                // one traversal to the next.
                root.applyVisitor(this, new NodeStack());
                break;
            default:
                root.applyVisitor(this, new NodeStack());
                break;
        }
    }

    /**
     * Keys pass through unchanged in every mode.
     */
    @Override
    public Key transformKey(Key k, ConstraintMap a, TypeMembers x, AccessMode v) {
        return k;
    }

    public ClassType lowerCast(ClassType n)
    {
        // Only an ArgListExpr is replaced, by the node that NameMapper.chooseTarget picks; every
        // other node is returned as the same object.
        if(n instanceof ArgListExpr) {
            return NameMapper.chooseTarget((ArgListExpr) n);
        }
        return n;
    }

    @Override
    public Logger2 getLogger(String name) {
        // Every name gets the one shared NopLogger instance.
        return NopLogger.INSTANCE;
    }

    @Override
    public void onEnd(TypeMembers x) {
        switch(mode) {
            case 1:
                // In mode 1 x must be a FlowNode, or the cast throws ClassCastException; the
                // boolean from rewrite is ignored here.
                Node n = ((FlowNode) x).payload;
                if(n instanceof Rewritable) {
                    ((Rewritable) n).rewrite(this);
                }
                break;
        }
    }

    @Override
    public void log(String x) {
        // Prints x framed by three table slices, with the key of Option.SILENT placed between the
        // last two.
        System.err.println(decodeChars(26, 37, 9347) + x + decodeChars(37, 43, 4206) + Option.SILENT.key + decodeChars(43, 55, 5233));
    }

    @Override
    public void logSource(Type x) {
        // Prints one table slice followed by the type's qualified name.
        System.err.println(decodeChars(55, 66, 8416) + x.getQualifiedName());
    }

    /**
     * Returns the items field of a SequenceNode2 payload itself, so a caller that removes from it,
     * as visit does, changes that sequence; any other payload gives null.
     */
    public List<FlowNode> getOperands(FlowNode xx)
    {
        Node x = xx.payload;
        if(!(x instanceof SequenceNode2))
        {
            return null;
        }
        return ((SequenceNode2) x).items;
    }

    public void moveTo(float heading, float length, float scale, BlockNode node)
    {
        node.lineTo(heading, 0);
    }

    /**
     * Mode 7 expects a Holder in i and three entries in the map h, replaces i with the emitted
     * code and stores the maximum level back into h; other modes expect a list of layout fragments in i.
     */
    public void processPayload(y_2 input)
    {
        switch(mode) {
            case 7:
            {
                // h must hold a ResourceSource, a String and an Integer under these three keys; if
                // the Integer is missing, unboxing it throws NullPointerException.
                ResourceSource injector = (ResourceSource) ((HashMap) input.h).get(decodeChars(66, 72, 6222));
                String path = (String) ((HashMap) input.h).get(decodeChars(72, 92, 1423));
                int pagePolicy = (Integer) ((HashMap) input.h).get(decodeChars(92, 104, 3192));
                Holder h = (Holder) input.i;
                ReferenceCollector collector = new ReferenceCollector(injector, path);
                // The holder is registered before the counts and maxLevel are read and before the
                // emitter is built from them.
                collector.register(h);
                // all three counters start at the number of collected entries
                EntryCollector refCounts = collector.refCounts;
                int size = refCounts.entries.size();
                refCounts.max = size;
                refCounts.initial = size;
                refCounts.value = size;
                // maxLevel is put back into h under a fourth key, so the caller can read it after
                // this call.
                Integer maxLvl = collector.maxLevel;
                ((HashMap) input.h).put(decodeChars(104, 117, 7012), maxLvl);
                // The emitter gets the same refCounts object whose three counters were just set to
                // the entry count.
                BytecodeEmitter emitter = new BytecodeEmitter(injector, path, pagePolicy, collector.refCounts);
                emitter.writeFile(h);
                // i now holds the emitter's buffer in place of the Holder, so the caller must read
                // it as output.
                input.i = emitter.buffer;
                break;
            }
            default:
            {
                List<app.core.Visitor> list = (List<app.core.Visitor>) input.i;
                // The writer is built with list.size() * 3, e.g. 12 for four entries; each entry
                // then writes into the one writer in list order.
                OpcodeEmitter writer = new OpcodeEmitter(list.size() * 3);
                for (app.core.Visitor v : list) {
                    v.visit(writer);
                }
                // The list in i is replaced by the writer's output.
                input.i = writer.output;
                break;
            }
        }
    }

    @Override
    public Expression transformExpression(Expression y, ConstraintMap x, TypeMembers a, AccessMode m) {
        switch(mode) {
            case 1:
                if (y instanceof Rewritable) {
                    Rewritable pn = (Rewritable) y;
                    if (pn.rewrite(this)) {
                        pn.process(this, x, a, m);
                        return y;
                    }
                }
                return (Expression) y.withArguments(this, x, a, m);
            case 2:
                // Mode 2 only rebuilds children here; unlike rewriteExpression it does not call
                // Handler nodes.
                return (Expression) y.withArguments(this, x, a, m);
            default:
                // Local alias for NOT_EQUALS, compared by identity below.
                ExprOp negated = ExprOp.NOT_EQUALS;
                // Children are rewritten first, so the fold sees operands that are already folded.
                y = (Expression) y.withArguments(this, x, a, m);
                if(y instanceof Accessor) {
                    Accessor w = (Accessor) y;
                    ClassType lhs = w.left;
                    ClassType rhs = w.right;
                    ExprOp op = w.operator;
                    // comparing such an operand with a 0/1 constant reduces to the operand or its wrapped form
                    if (lhs.getDeclaredKind().getType() == ColumnRef.BOOLEAN && rhs.getDeclaredKind().getType() == ColumnRef.BOOLEAN && (op == ExprOp.EQUALS || op == negated) && rhs instanceof ConstantNode) {
                        // The fold is limited to a right-hand constant; a constant on the left
                        // side is not folded.
                        Literal v = ((ConstantNode) rhs).value;
                        if(v.kind != 1) {
                            // A literal of any kind other than 1 stops the rewrite with an
                            // IllegalStateException.
                            throw new IllegalStateException(decodeChars(0, 26, 4003));
                        }
                        // Kind 1 literals must carry an Integer value, or this cast throws
                        // ClassCastException.
                        int k = (Integer) v.value;
                        boolean l = k != 0;
                        // Trace: x == 0 gives false and so the wrapped form, x != 0 flips to true
                        // and returns x, x == 1 returns x, and x != 1 gives the wrapped form.
                        if (op == negated) {
                            l = !l;
                        }
                        // A left side that is not an Expression is wrapped in a WrapperNode2 so
                        // that an Expression can be returned.
                        Expression out = lhs instanceof Expression ? (Expression) lhs : new WrapperNode2(lhs);
                        if (!l) {
                            return new ListWrapExpr(Coverage.ABSENT, out);
                        }
                        return out;
                    }
                }
        }
        // Any other shape is returned after its children were rewritten; in modes 1 and 2 this
        // line is never reached.
        return y;
    }

    @Override
    public MemberType visitMember(MemberType expr, ConstraintMap x, TypeMembers s, AccessMode m) {
        switch(mode)
        {
            default:
                // Only modes other than 1 and 2 descend into type arguments; those two return the
                // member unchanged.
                return expr.withTypeArgs(this, x, s, m);
            case 2:
                return expr;
            case 1:
                return expr;
        }
    }

    /**
     * True only for a numeric (convertible) ColumnRef type, and never for a FunctionNode.
     */
    public boolean isSignFlagged(ClassType test)
    {
        // The type is checked before the FunctionNode test; either check failing gives false.
        Type kind = test.getDeclaredKind().getType();
        if(!(kind instanceof ColumnRef)) {
            return false;
        }
        if(test instanceof FunctionNode) {
            return false;
        }
        boolean should = ((ColumnRef) kind).convertible;
        return should;
    }

    public void mergeAddends(OverloadResolver scope, app.typemodel.Expression x, List<ClassType> args, Substitution a)
    {
        // Runs only for a variadic target, when the argument count equals its declared parameter
        // count and is not zero.
        if(!x.variadic)
        {
            return;
        }
        if(args.size() != x.arguments.size() || args.isEmpty())
        {
            return;
        }
        int idx = args.size() - 1;
        ClassType second = ListAccess.getFromEnd(args, -1);
        if(!(second instanceof ChildListNode))
        {
            return;
        }
        // The candidate list drops the element at index size - 1 and then appends the children of
        // second at its end.
        List<ClassType> newArity = new ArrayList<>(args);
        newArity.remove(idx);
        ChildListNode ae = (ChildListNode) second;
        List<ClassType> aggregateProperty = ae.children;
        // A list with one child keeps args unchanged when that child equals a null constant or has
        // a Repetition type; lists with zero or several children skip these checks.
        if(aggregateProperty.size() == 1)
        {
            ConstantNode newTag = new ConstantNode(Literal.ofNull());
            ClassType tag = aggregateProperty.get(0);
            if(tag.equals(newTag))
            {
                return;
            }
            if(tag.getDeclaredKind().getType() instanceof Repetition)
            {
                return;
            }
        }
        newArity.addAll(((ChildListNode) second).children);
        // args is changed in place only when the resolver judges the spread list best; otherwise
        // the caller's list stays as it was.
        if(scope.targetIsBest(newArity, a))
        {
            args.clear();
            args.addAll(newArity);
        }
    }

    /**
     * Replaces x with an inner node, the operand of an unwrappable ValueExpr or NameMapper's
     * choice for ArgListExpr and NewObjectNode. It keeps x unless the candidate differs and its
     * type is both a subtype of x's type and compatible with to.
     */
    public ClassType simplifyCast(ClassType x, Type to)
    {
        boolean shouldReorder = false;
        ClassType newGoal = x;
        if(x instanceof ValueExpr && ((ValueExpr) x).canUnwrap(null))
        {
            ValueExpr ne = (ValueExpr) x;
            newGoal = ne.operand;
            // A null-constant operand is unwrapped only toward a reference target; for any other
            // target the cast stays.
            if(ConstantNode.NULL_VALUE.equals(newGoal))
            {
                if(!to.isReference())
                {
                    return x;
                }
            }
            if(to.isReference())
            {
                Set<Pair<String, String>> pairs = NameMapper.knownPairs;
                boolean unboxes = ColumnRef.forType(to) != null;
                // When to is a reference type that ColumnRef.forType does not map, a cast between
                // two distinct primitive types is kept.
                if(!unboxes && x.getDeclaredKind().getType().getTypeKind() == app.typemodel.Kind.PRIMITIVE && newGoal.getDeclaredKind().getType().getTypeKind() == app.typemodel.Kind.PRIMITIVE && newGoal.getDeclaredKind().getType() != x.getDeclaredKind().getType())
                {
                    return x;
                }
            }
            // Only a target type that is not a ColumnRef may need the cast put back after the
            // recursion.
            shouldReorder = !(to instanceof ColumnRef);
        }
        else if(x instanceof ArgListExpr)
        {
            newGoal = NameMapper.chooseTarget((ArgListExpr) x);
        }
        else if(x instanceof NewObjectNode)
        {
            newGoal = NameMapper.chooseNode((NewObjectNode) x);
        }
        // Compared by identity, which also ends the recursion below once no further candidate
        // differs.
        if(newGoal == x)
        {
            return x;
        }
        if(!newGoal.getDeclaredKind().getType().isSubtypeOf(x.getDeclaredKind().getType(), null))
        {
            return x;
        }
        if(!newGoal.getDeclaredKind().getType().isCompatibleWith(to, null))
        {
            return x;
        }
        // Recurses toward the same target, so chains of casts and choices are reduced step by
        // step.
        ClassType reordered = simplifyCast(newGoal, to);
        if(shouldReorder)
        {
            ValueExpr home = (ValueExpr) x;
            // An implicit cast to a ColumnRef type is put back around a class-typed result; an
            // explicit cast is not put back.
            if (!home.explicit && home.info.getType() instanceof ColumnRef && reordered.getDeclaredKind().getType() instanceof app.typemodel.ClassType) {
                reordered = new ValueExpr(Coverage.UNKNOWN, home.info, reordered);
            }
        }
        return reordered;
    }

    /**
     * Removes implicit ValueExpr layers whose declared type equals their operand's type, recursing
     * through each layer; an explicit cast or a change of type stops it. Example: implicit T over
     * implicit T over y of type T gives y.
     */
    public ClassType stripIdentity(ClassType x)
    {
        ClassType newOne = x;
        if(x instanceof ValueExpr)
        {
            ValueExpr va = (ValueExpr) x;
            if(va.explicit)
            {
                return x;
            }
            if(x.getDeclaredKind().getType().equals(va.operand.getDeclaredKind().getType()))
            {
                newOne = stripIdentity(va.operand);
            }
        }
        return newOne;
    }

    public void stripIdentities(List<ClassType> list)
    {
        // Elements are replaced in place, and the list's length stays the same.
        int size = list.size();
        for(int i = 0; i < size; i++)
        {
            list.set(i, stripIdentity(list.get(i)));
        }
    }

    /**
     * minPriority is used as the parameter index for x.arguments and for scope.targetApplies.
     * Nested implicit casts are unwrapped, ArgListExpr and NewObjectNode are replaced by
     * NameMapper's choice, and the result is checked with the resolver. When that check fails, the
     * code tries the result re-cast to the original type, then the deepest unwrapped node, and
     * finally returns available.
     */
    public ClassType chooseCoercion(ClassType available, int minPriority, OverloadResolver scope, Substitution a, app.typemodel.Expression x)
    {
        ClassType newGoal = available;
        TypeRef baseKind = null;
        ClassType fallback;
        if(available instanceof ValueExpr)
        {
            boolean isForm = true;
            if(x != null)
            {
                List<Type> params = x.arguments;
                // An index past the last parameter, or a null x, keeps isForm true.
                if(minPriority <= params.size() - 1)
                {
                    isForm = params.get(minPriority) instanceof ColumnRef;
                }
            }
            baseKind = available.getDeclaredKind();
            Type availableKind = available.getDeclaredKind().getType();
            while(newGoal instanceof ValueExpr)
            {
                ValueExpr ne = (ValueExpr) newGoal;
                // unwrap casts only while the inner type still fits the outer one
                if(!ne.canUnwrap(a) || ne.explicit || !ne.operand.getDeclaredKind().getType().isSubtypeOf(availableKind, a))
                {
                    break;
                }
                ClassType inner = ne.operand;
                // When the parameter is not a ColumnRef, unwrapping stops before it would leave a
                // ColumnRef-typed cast for an inner node of another type.
                if (!isForm) {
                    boolean cast = newGoal.getDeclaredKind().getType() instanceof ColumnRef;
                    boolean ntt = inner.getDeclaredKind().getType() instanceof ColumnRef;
                    if (cast && !ntt) {
                        break;
                    }
                }
                newGoal = inner;
            }
            // The deepest node reached is kept, so it can be offered again if the converted node
            // is rejected.
            fallback = newGoal;
        }
        else
        {
            fallback = null;
        }
        ClassType converted = newGoal;
        if(newGoal instanceof ArgListExpr)
        {
            converted = NameMapper.chooseTarget((ArgListExpr) newGoal);
        }
        else if(newGoal instanceof NewObjectNode)
        {
            converted = NameMapper.chooseNode((NewObjectNode) newGoal);
        }
        // Identity check: with nothing unwrapped or chosen, the argument comes back unchanged.
        if(converted == available)
        {
            return available;
        }
        if(!scope.targetApplies(converted, minPriority, a))
        {
            if(baseKind != null && converted.getDeclaredKind().getType().isCompatibleWith(baseKind.getType(), a))
            {
                // The converted node is wrapped in a new implicit cast to the argument's original
                // declared kind, as a second candidate.
                ValueExpr virtualCast = new ValueExpr(Coverage.UNKNOWN, baseKind, converted);
                if(scope.targetApplies(virtualCast, minPriority, a))
                {
                    return virtualCast;
                }
            }
            if(fallback != null && scope.targetApplies(fallback, minPriority, a))
            {
                return fallback;
            }
            return available;
        }
        return converted;
    }
}
