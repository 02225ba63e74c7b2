/*
 * Inlines calls to small static rule methods by substituting the call's arguments into a copy of
 * the rule body. visit first runs a MatchCollector over the tree, and this fills collected with
 * every static method that has a body and either matches one of six declaration templates or
 * forwards its parameters unchanged to a single call. Then the rewriter's own pass visits each
 * call. It finds the collected rule by owner and method name and pairs the rule's parameters with
 * the call's arguments. A ReplacementVisitor rebuilds a clone of the rule with those arguments,
 * and the result is inserted before the call. The templates are built once in the static
 * initializer, and visitedNames is shared by all collectors so each type declaration is walked at
 * most once.
 */
package app.rewrite2;

import app.codec.TypedKey;
import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.RunOnceCloseable;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.types.AbstractClassType;
import app.types.AbstractScopedResolver;
import app.types.Attribute;
import app.types.Annotation;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ast.Call;
import ast.Clause;
import ast.CompoundSelector;
import ast.Condition;
import ast.ContextVisitor;
import ast.EnumLiteral;
import ast.NamedPair;
import ast.LinkNode;
import ast.NamedGroupNode;
import ast.NamedTerm;
import ast.Node;
import ast.Node2;
import ast.OperationNode;
import ast.ExprNode;
import ast.RefNode;
import ast.ReplacementVisitor;
import ast.Root;
import ast.ScopedNode;
import ast.ScopedTerm;
import ast.SymbolNode;
import ast.Terms;
import ast.TypeKeys;
import ast.Parameterized;
import ast.TypedChildren;
import ast.ValueNode;
import ast.ValueTerm;

import html.select.AnyOfEvaluator;
import html.select.BaseEvaluator;
import html.select.CaptureEvaluator;
import html.select.CaptureThenEvaluator;
import html.select.ElementIndexEvaluator;
import html.select.NotAnyChildEvaluator;
import html.select.ReferenceEvaluator;
import html.select.SameAttributeEvaluator;
import html.select.Evaluator;
import html.select.TokenType;
import html.select.TrackingEvaluator;
import html.select.TypeMatchEvaluator;
import html.select.TypedEvaluator;

public class RuleRewriter extends ContextVisitor<Void> {

    /**
     * Character table read only through decode; each string constant of the class is a slice of
     * it.
     */
    private static short[] encoded = {
            2110, 2171, 2164, 2147, 2110, 10986, 11005, 10988, 10989, 10986, 10998,
            10956, 10977, 10984, 11005, 3759, 3770, 3753, 3772, 3774, 3759, 3727,
            3746, 3755, 3774, 4858, 4845, 4832, 4857, 4841, 5201, 5184, 5192,
            5205, 5235, 5188, 5207, 5196, 5188, 5191, 5193, 5184, 10295
    };
    /**
     * Produces end - start characters, each the table entry at start + i XORed with key; a range
     * such as 42 to 43 yields a one-character string.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(buf);
    }

    /**
     * Six templates set once in the static initializer: A to C are built directly, and D to F are
     * clones of them with RefNode-typed receivers and fewer parameters.
     */
    public static final ast.TypeNode ruleSetA;
    public static final ast.TypeNode ruleSetB;
    public static final ast.TypeNode ruleSetC;
    public static final ast.TypeNode ruleSetD;
    public static final ast.TypeNode ruleSetE;
    public static final ast.TypeNode ruleSetF;

    /**
     * The same key is built by the collector when storing a rule and by visitCall when looking one
     * up, so both sides must use this method; a second rule with the same owner and name replaces
     * the first.
     */
    public static String keyOf(MethodType type) {
        return type.getOwnerName() + decode(42, 43, 10253) + type.getName();
    }

    /**
     * Nodes listed here are detached only after both passes have finished, so the tree is not
     * changed under the traversal.
     */
    public final List<Node2> pending = new ArrayList<Node2>();

    public final Map<String, ast.TypeNode> collected = new HashMap<String, ast.TypeNode>();
    /**
     * Descriptors of type declarations already walked by any collector of this rewriter, including
     * collectors started from visitCall.
     */
    public final Set<String> visitedNames = new HashSet<String>();

    @Override
    public void visit(Node2 tree) {

        // Collection runs over the whole tree before rewriting, so a rule declared after its call
        // site is still known when the call is visited.
        MatchCollector mc = new MatchCollector();
        tree.accept(mc, null);
        tree.accept(this, null);

        for (Node2 child : pending) {
            Node2 cop = child;
            cop.detach();
        }

    }

    // Inlines the body of a collected rule at a call site of the matching method.
    @Override
    public Void visitCall(Call call, Void input) {
        Void res = (Void) input;
        // Arguments are rewritten first, so inlined rules nested in arguments are expanded before
        // this call is matched.
        visitChildren(call, res);
        Condition callee = call.getCallee();
        TypedChildren<Condition> args = call.getArgs();
        if(!(callee instanceof NamedGroupNode)) {
            return null;
        }
        NamedGroupNode select = (NamedGroupNode)callee;
        // The callee's own class attribute wins; the call's attribute is used only when the callee
        // has none.
        Attribute match = select.getValue(TypeKeys.CLASS_KEY);
        if(match == null) {
            match = call.getValue(TypeKeys.CLASS_KEY);
        }
        if (match instanceof MethodType) {
            MethodType mt = (MethodType) match;

            TypeNode owner = mt.getOuter();
            // Handles an owner with the same descriptor as the current type that is still not
            // equivalent to it; the owner's declaration is then collected on demand.
            boolean sameBinaryName = Strings.equals(owner.getDescriptor(), this.context.annotation.getDescriptor());
            if(sameBinaryName && !AbstractScopedResolver.equivalent(this.context.annotation, owner)) {
                raw:
                if (!TypeUtils.isInheritedFrom(this.context.annotation, owner)) {
                    if(visitedNames.contains(owner.getDescriptor())) {
                        // An owner already in visitedNames has been collected, so the lookup is
                        // skipped.
                        break raw;
                    }
                    MethodSignature mm = mt.asParameterized();
                    // On-demand collection is limited to non-synthetic, package-private methods
                    // that have a body.
                    if (mm != null && mm.hasBody() && !mm.isSynthetic() && mm.isPackagePrivate()) {
                        Root root = this.context.getValue(TypeKeys.OWNER_KEY);
                        if (root != null) {
                            // The root stays acquired only while the owner's declaration is looked
                            // up and walked; the resource is closed on leaving the block.
                            try (RunOnceCloseable resource = (RunOnceCloseable) root.acquire()) {
                                Node2 down = root.lookup(mm.owner);
                                down.accept(new MatchCollector(), res);
                            }
                        }
                    }
                }
            }

            String sk = keyOf(mt);

            ast.TypeNode tn = this.collected.get(sk);
            if(tn != null) {
                MethodSignature md = (MethodSignature) tn.getValue(TypeKeys.ID_KEY);
                List<?> flags = md != null ? md.children : null;
                // Inlining needs one rule parameter per argument; with a different count the call
                // is kept. For two parameters p0, p1 and arguments x, y the map holds p0 to x and
                // p1 to y.
                if (md != null && flags.size() == args.size()) {
                    // Keys are the parameter nodes themselves, compared by identity rather than
                    // equals.
                    IdentityHashMap im = new IdentityHashMap();
                    TypedChildren.TypedChildIterator cmp2 = new TypedChildren.TypedChildIterator(args);
                    int index0 = 0;
                    while(cmp2.hasNext()) {
                        Condition b = (Condition) cmp2.next();
                        im.put(flags.get(index0++), b);
                    }
                    // The stored rule is cloned, so the collected declaration stays intact for
                    // other call sites.
                    ast.TypeNode ut = (ast.TypeNode) tn.clone();
                    // The receiver test runs only when both the rule's parameters and the call's
                    // arguments are non-empty, and it looks only at the first argument.
                    if(!(tn.getParams().isEmpty() || args.isEmpty())) {
                        boolean refTake = false;
                        Condition conditionIn = (Condition) Iterables.getFirst(args);
                        if(conditionIn != null && !conditionIn.isTopLevel()) {
                            // A ValueNode whose inner node is top-level counts as a receiver
                            // reference.
                            if(conditionIn instanceof ValueNode && ((ValueNode) conditionIn).getInner().isTopLevel()) {
                                refTake = true;
                            }
                            else if(conditionIn instanceof NamedGroupNode) {
                                NamedGroupNode named = (NamedGroupNode) conditionIn;
                                Attribute value = named.getValue(TypeKeys.CLASS_KEY);
                                if(value instanceof AbstractClassType) {
                                    AbstractClassType target = (AbstractClassType) value;
                                    Edge klass = target.toClassType();
                                    // A named group counts only if its class type is sealed, its
                                    // outer type has arguments, and the outer's own outer is the
                                    // same type as its container.
                                    if(klass != null && klass.isSealed() && klass.outer.hasArguments() && klass.outer.getOuter() != null && klass.outer.getOuter().isSameType(klass.container)) {
                                        refTake = true;
                                    }
                                }
                            }
                        }
                        if(refTake) {
                            // References through the rule's first parameter inside the cloned body
                            // are then qualified with their declaring type.
                            ReplaceVisitor vis = new ReplaceVisitor(((ValueTerm) ut.getParams().first()).getKey());
                            ut.getBounds().accept(vis, null);
                        }
                    }
                    // A fresh state whose annotation is the rule's owner, so names in the body are
                    // resolved where the rule was declared.
                    ConnectionState no = new ConnectionState();
                    MethodSignature mi = (MethodSignature) ut.getValue(TypeKeys.ID_KEY);
                    if(mi != null) {
                        no.annotation = mi.owner;
                    }
                    // Substitutes each parameter reference with its mapped argument; the rebuilt
                    // node is read from proj.result.
                    ReplacementVisitor proj = new ReplacementVisitor(no, im);
                    proj.visit(ut);
                    Node2 rte = proj.result;
                    // A result that is not a Condition must be a CompoundSelector with two or
                    // three children; any other shape aborts the inlining.
                    if(!(rte instanceof Condition)) {
                        if(!(rte instanceof CompoundSelector)) {
                            return null;
                        }
                        CompoundSelector cs = (CompoundSelector) rte;
                        // Two children: the first must be a LinkNode whose owner is an
                        // OperationNode, and that operation becomes the result.
                        if(cs.children().size() == 2) {
                            Node head = (Node) cs.children().first();
                            if (!(head instanceof LinkNode)) {
                                return null;
                            }
                            rte = ((LinkNode) head).getOwnerNode();
                            if (!(rte instanceof OperationNode)) {
                                return null;
                            }
                        } else {
                            // Three children: a ScopedNode, then a LinkNode to an OperationNode;
                            // the scoped value becomes the operation's right operand, so
                            // [scoped(v), link(op), symbol] collapses to op with right = v.
                            if(cs.children().size() != 3) {
                                return null;
                            }
                            Node a = (Node) cs.children().first();
                            Node b = (Node) Iterables.elementAt(cs.children(), 1);
                            if(!(a instanceof ScopedNode) || !(b instanceof LinkNode)) {
                                return null;
                            }
                            rte = ((LinkNode) b).getOwnerNode();
                            if(!(rte instanceof OperationNode)) {
                                return null;
                            }
                            Condition value = ((ScopedNode) a).childScope().first().getInner();
                            Node2 tailNode = (OperationNode) rte;
                            value.detach();
                            tailNode.setChildOfType(OperationNode.RIGHT_KEY, value);
                        }

                        // The operation is taken out of the compound so it can stand alone in the
                        // call's place.
                        rte.detach();

                    }
                    // The inlined node takes the call's place; the call ends detached.
                    call.insertBefore(rte);
                }
            }

        }
        return null;

    }

    /**
     * Shares the given state with the base visitor; collected and visitedNames start empty for
     * each instance.
     */
    public RuleRewriter(ConnectionState no) {
        super(no);
    }

    static {
        // ref becomes template A and stable template B, and both use the same key and the same
        // STATIC modifier.
        ast.TypeNode ref = new ast.TypeNode();
        ast.TypeNode stable = new ast.TypeNode();
        String key = decode(0, 5, 2074);
        ref.setKey(key);
        TypedChildren tr = ref.getNodes();
        Modifier2 ruleFlag;
        // The modifier is kept in ruleFlag so that B gets a new EnumLiteral with the same value.
        EnumLiteral stableFlag = new EnumLiteral(ruleFlag = Modifier2.STATIC);
        tr.owner.appendChild(stableFlag, tr.nodeType);
        String nodeName = decode(5, 15, 10904);
        // A and B capture the method name under one shared capture name, which the bodies below
        // refer back to.
        ExprNode nameQuery = new CaptureEvaluator(nodeName).asQuery();
        TokenType nameKey = Terms.NAME_KEY;
        ref.setChildOfType(nameKey, nameQuery);
        stable.setKey(key);
        TypedChildren tr1 = stable.getNodes();
        tr1.owner.appendChild(new EnumLiteral(ruleFlag), tr1.nodeType);
        stable.setChildOfType(nameKey, new CaptureEvaluator(nodeName).asQuery());
        String paramName = decode(15, 25, 3803);
        ValueTerm lo = new ValueTerm(key, new CaptureEvaluator(paramName).asQuery());
        // Each parameter term is prepared with beforeModify and then marked matched before it is
        // attached.
        lo.beforeModify();
        lo.matched = true;
        TypedChildren someOrigin = ref.getParams();
        someOrigin.owner.appendChild(lo, someOrigin.nodeType);
        ValueTerm he = new ValueTerm(key, new CaptureEvaluator(paramName).asQuery());
        ValueTerm rest = new ValueTerm(key, new CaptureEvaluator().asQuery());
        he.beforeModify();
        he.matched = true;
        rest.beforeModify();
        rest.matched = true;
        TypedChildren tc = stable.getParams();
        tc.owner.appendChild(he, tc.nodeType);
        tc = stable.getParams();
        // B's second parameter wraps an unnamed capture in a TrackingEvaluator, so B declares two
        // parameters while A declares one.
        TrackingEvaluator tracking = new TrackingEvaluator(rest);
        int defaultFlag = ValueTerm.DEFAULT_FLAG;
        ValueTerm.WrappedValue wrapped = new ValueTerm.WrappedValue(tracking);
        tc.owner.appendChild(wrapped, tc.nodeType);
        // A's body is a single symbol statement that must not contain a class-typed group whose
        // base is element 0.
        CompoundSelector selection = new CompoundSelector(
                new SymbolNode(
                        -34,
                        new NotAnyChildEvaluator(new TypedEvaluator(
                                new NamedGroupNode(-34, new ElementIndexEvaluator(0).asSequence(), key),
                                AbstractClassType.class
                        )).asSequence()
                )
        );
        TokenType bodyKey = Terms.TYPE_KEY;
        ref.setChildOfType(bodyKey, selection);
        // C is cloned from B before B's body is set, so C keeps B's flag, name and two parameters
        // but gets its own body below.
        ast.TypeNode scoped = (ast.TypeNode) stable.clone();
        String elementName = decode(25, 30, 4748);
        // B's body accepts either of two shapes built around the same operation code 13: a link to
        // the operation followed by a symbol referencing the captured element, or one symbol
        // wrapping that operation.
        BaseEvaluator stableBody = new AnyOfEvaluator(
                new CompoundSelector(
                        new LinkNode(
                                new OperationNode(
                                        new TypedEvaluator(
                                                new NamedGroupNode(-34, new ElementIndexEvaluator(0).asSequence(), key),
                                                AbstractClassType.class
                                        ).asSequence(),
                                        13,
                                        new AnyOfEvaluator(
                                                new ElementIndexEvaluator(1, elementName),
                                                new ScopedTerm(
                                                        new ReferenceEvaluator(nodeName).asQuery(),
                                                        new ElementIndexEvaluator(1, elementName).asSequence()
                                                )
                                        ).asSequence()
                                )
                        ),
                        new SymbolNode(
                                -34,
                                new ReferenceEvaluator(elementName).asSequence()
                        )
                ),
                new CompoundSelector(
                        new SymbolNode(
                                -34,
                                new OperationNode(
                                        new TypedEvaluator(
                                                new NamedGroupNode(-34, new ElementIndexEvaluator(0).asSequence(), key),
                                                AbstractClassType.class
                                        ).asSequence(),
                                        13,
                                        new AnyOfEvaluator(
                                                new ElementIndexEvaluator(1, elementName),
                                                new ScopedTerm(
                                                        new ReferenceEvaluator(nodeName).asQuery(),
                                                        new ElementIndexEvaluator(1, elementName).asSequence()
                                                )
                                        ).asSequence()
                                )
                        )
                )
        );
        stable.setChildOfType(bodyKey, stableBody.asToken());

        // This scoped node is shared by C's and F's bodies; addUnique gives it the FINAL modifier
        // once.
        ScopedNode scopedNode = new ScopedNode(
                new CaptureEvaluator().asQuery(),
                key,
                -34,
                new CaptureEvaluator(elementName).asSequence()
        );
        Clause.addUnique(scopedNode, Modifier2.FINAL);
        String captureName = decode(30, 42, 5157);
        // C's body captures the scoped node, then requires an operation whose right side contains
        // nothing equal to that capture, then a symbol equal to it.
        scoped.setChildOfType(bodyKey, new CompoundSelector(
                new CaptureThenEvaluator(
                        captureName,
                        scopedNode
                ).asFilter(),
                new LinkNode(
                        new OperationNode(
                                new TypedEvaluator(
                                        new NamedGroupNode(-34, new ElementIndexEvaluator(0).asSequence(), key),
                                        AbstractClassType.class
                                ).asSequence(),
                                13,
                                new NotAnyChildEvaluator(new SameAttributeEvaluator(captureName)).asSequence()
                        )
                ),
                new SymbolNode(
                        -34,
                        new SameAttributeEvaluator(captureName).asSequence()
                )
        ));
        ruleSetA = ref;
        ruleSetB = stable;
        ruleSetC = scoped;

        // D to F are cloned only after A to C are complete, so they inherit finished flags, names
        // and parameters before their bodies are replaced.
        ast.TypeNode refTyped = (ast.TypeNode) ruleSetA.clone();
        ast.TypeNode stableTyped = (ast.TypeNode) ruleSetB.clone();
        ast.TypeNode scopedTyped = (ast.TypeNode) ruleSetC.clone();

        // D drops all its parameters, while E and F below drop only the first and keep the second.
        refTyped.getParams().clear();
        // In D to F the receiver is matched by RefNode type rather than by element index 0.
        CompoundSelector compoundSelector = new CompoundSelector(
                new SymbolNode(
                        -34,
                        new NotAnyChildEvaluator(new TypedEvaluator(
                                new NamedGroupNode(-34, new TypeMatchEvaluator(RefNode.class).asSequence(), key),
                                AbstractClassType.class
                        )).asSequence()
                )
        );
        refTyped.setChildOfType(bodyKey, compoundSelector);

        ((ValueTerm) stableTyped.getParams().first()).detach();

        // The element captured on the operation's right side must then reappear as the following
        // symbol.
        CompoundSelector cs1 = new CompoundSelector(
                new LinkNode(
                        new OperationNode(
                                new TypedEvaluator(
                                        new NamedGroupNode(-34, new TypeMatchEvaluator(RefNode.class).asSequence(), key),
                                        AbstractClassType.class
                                ).asSequence(),
                                13,
                                new CaptureThenEvaluator(
                                        elementName,
                                        new NotAnyChildEvaluator(new ElementIndexEvaluator(0))
                                ).asSequence()
                        )
                ),
                new SymbolNode(
                        -34,
                        new ReferenceEvaluator(elementName).asSequence()
                )
        );
        CompoundSelector cs2 = new CompoundSelector(
                new SymbolNode(
                        -34,
                        new OperationNode(
                                new TypedEvaluator(
                                        new NamedGroupNode(-34, new TypeMatchEvaluator(RefNode.class).asSequence(), key),
                                        AbstractClassType.class
                                ).asSequence(),
                                13,
                                new CaptureThenEvaluator(
                                        elementName,
                                        new NotAnyChildEvaluator(new ElementIndexEvaluator(0))
                                ).asSequence()
                        )
                )
        );
        stableTyped.setChildOfType(bodyKey, new AnyOfEvaluator(cs1, cs2).asToken());

        ((ValueTerm) scopedTyped.getParams().first()).detach();

        // Reuses the same scopedNode instance as C's body.
        CompoundSelector cm3 = new CompoundSelector(
                new CaptureThenEvaluator(captureName, scopedNode).asFilter(),
                new LinkNode(
                        new OperationNode(
                                new TypedEvaluator(
                                        new NamedGroupNode(-34, new TypeMatchEvaluator(RefNode.class).asSequence(), key),
                                        AbstractClassType.class
                                ).asSequence(),
                                13,
                                new NotAnyChildEvaluator(new SameAttributeEvaluator(captureName)).asSequence()
                        )
                ),
                new SymbolNode(
                        -34,
                        new SameAttributeEvaluator(captureName).asSequence()
                )
        );
        scopedTyped.setChildOfType(bodyKey, cm3);

        ruleSetD = refTyped;
        ruleSetE = stableTyped;
        ruleSetF = scopedTyped;
    }

    // Collects rules that match one of the templates above, or whose body only forwards its parameters to a call.
    public class MatchCollector extends ContextVisitor<Void> {

        /**
         * Private, so collectors are made only by the enclosing rewriter; each shares its context.
         */
        private MatchCollector() {
            super(RuleRewriter.this.context);
        }

        /**
         * Only static methods with a body are considered; a template match is collected at once,
         * and any other method must pass the forwarding test.
         */
        public Void visitClauseRef(ast.TypeNode ref, Void v) {
            MethodSignature sig = ref.getValue(TypeKeys.ID_KEY);
            if (sig != null && sig.hasBody() && sig.isStatic()) {
                boolean known = ruleSetA.matches(ref) || ruleSetB.matches(ref) || ruleSetC.matches(ref)
                        || ruleSetD.matches(ref) || ruleSetE.matches(ref) || ruleSetF.matches(ref);
                if (!known) {
                    boolean forwards = false;
                    TypedChildren<Node> body = ref.getBounds().children();
                    // Forwarding needs exactly one body statement, either a link or a symbol,
                    // wrapping a Call with a resolved method.
                    if (body.hasSingleMatch()) {
                        Node stmt = body.first();
                        MethodSignature target = null;
                        Call inner;
                        if (stmt instanceof LinkNode) {
                            LinkNode link = (LinkNode) stmt;
                            if (!(link.getOwnerNode() instanceof Call)) {
                                inner = null;
                            } else {
                                inner = (Call) link.getOwnerNode();
                            }
                        } else if (!(stmt instanceof SymbolNode)) {
                            inner = null;
                        } else {
                            SymbolNode symbol = (SymbolNode) stmt;
                            if (!(symbol.getTarget() instanceof Call)) {
                                inner = null;
                            } else {
                                inner = (Call) symbol.getTarget();
                            }
                        }
                        if (inner != null) {
                            MethodType mt = (MethodType) inner.getValue(TypeKeys.CLASS_KEY);
                            if (mt != null) {
                                target = mt.asParameterized();
                            }
                            if (target != null) {
                                // A non-static target consumes the first rule parameter as the
                                // receiver. For a rule (r, a, b) whose body calls r.m(a, b),
                                // offset is 1 and the two arguments match the three parameters
                                // minus one.
                                int offset = !target.isStatic() ? 1 : 0;
                                ArrayList params = (ArrayList) Iterables.toList(ref.getParams());
                                ArrayList callArgs = (ArrayList) Iterables.toList(inner.getArgs());
                                if (callArgs.size() == params.size() - offset && (target.isStatic() || inner.getCallee() instanceof NamedGroupNode
                                        && ((NamedGroupNode) inner.getCallee()).getBase().matches(new NamedPair(-34, ((ValueTerm) params.get(0)).getKey())))) {
                                    int argIndex = 0;
                                    int paramIndex = offset;
                                    // Pairs parameter offset + i with argument i; each argument
                                    // must be that parameter's name, bare or as the second part of
                                    // a scoped term.
                                    while (true) {
                                        if (paramIndex >= params.size() || argIndex >= callArgs.size()) {
                                            // Reached only after every pair matched, since a
                                            // mismatch breaks out before this check.
                                            if (paramIndex == argIndex + offset) {
                                                forwards = true;
                                            }
                                            break;
                                        }
                                        if (!new AnyOfEvaluator(new ScopedTerm(new CaptureEvaluator().asQuery(),
                                                new NamedPair(-34, ((ValueTerm) params.get(paramIndex)).getKey())),
                                                new NamedPair(-34, ((ValueTerm) params.get(paramIndex)).getKey())).asSequence()
                                                .matches((Evaluator) callArgs.get(argIndex))) {
                                            break;
                                        }
                                        paramIndex++;
                                        argIndex++;
                                    }
                                }
                            }
                        }
                    }
                    if (forwards) {
                        RuleRewriter.this.collected.put(RuleRewriter.keyOf(sig), ref);
                    }
                } else {
                    RuleRewriter.this.collected.put(RuleRewriter.keyOf(sig), ref);
                }
            }
            // Descends through the base visitor's composite handling so nested declarations are
            // collected too.
            return super.evaluateComposite(ref, v);
        }

        public Void visitClassNode(ast.Attribute node, Void v) {
            Annotation info = node.getValue(TypeKeys.KIND_KEY);
            // add returns false for a descriptor already present, so each type is walked once;
            // nodes without a kind value are always walked.
            if (info != null && !RuleRewriter.this.visitedNames.add(info.getDescriptor())) {
                return null;
            }
            return super.evaluateWithReset(node, v);
        }

        /**
         * Routes both the typed visit hooks and the composite hooks to the two handlers above.
         */
        @Override
        public Void visitTypeNode(ast.TypeNode ref, Void input) {
            return visitClauseRef(ref, input);
        }

        @Override
        public Void visitAttribute(ast.Attribute node, Void input) {
            return visitClassNode(node, input);
        }

        @Override
        public Void evaluateComposite(ast.TypeNode ref, Void v) {
            return visitClauseRef(ref, v);
        }

        @Override
        public Void evaluateWithReset(ast.Attribute node, Void v) {
            return visitClassNode(node, v);
        }
    }

    // Qualifies references to the given parameter with the declaring type when it differs from the current one.
    public class ReplaceVisitor extends ContextVisitor<Void> {
        /**
         * Matches a group's base when it names the rule's receiver parameter.
         */
        public final NamedPair target;

        private ReplaceVisitor(String key) {
            super(RuleRewriter.this.context);
            target = new NamedPair(-34, key);
        }

        @Override
        public Void visitNamedGroupNode(NamedGroupNode node, Void input) {
            // Children are handled first, so nested groups are qualified before their parent.
            visitChildren(node, (Void) input);
            if (this.target.matches(node.getBase())) {
                Attribute attr = node.getValue(TypeKeys.CLASS_KEY);
                // Groups that carry no class attribute are left as they are.
                if (attr != null) {
                    TypeNode owner = attr.getOuter();
                    if (!AbstractScopedResolver.equivalent(owner, context.annotation)) {
                        // Inserts, before the base and at its position, a node qualified by a
                        // reference to the owner's source name. Both new nodes carry the owner as the declaring
                        // type.
                        Node2 qualified = new ValueNode(node.getBase().position, node.getBase().firstLeafPosition());
                        Parameterized typeName = new Parameterized(owner.getSourceName());
                        TypedKey typeKey = TypeKeys.FLAG_KEY;
                        qualified.attributes.setValue(typeKey, owner);
                        typeName.attributes.setValue(typeKey, owner);
                        // The type reference shares the base's position and becomes the right
                        // child of the qualified node.
                        RefNode typeRef = new RefNode(node.getBase().position, typeName);
                        qualified.setChildOfType(Terms.RIGHT_KEY, typeRef);
                        node.getBase().insertBefore(qualified);
                    }
                }
            }
            return null;
        }
    }

}
