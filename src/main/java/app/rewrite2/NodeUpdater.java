/*
 * Rewrites a syntax tree with a context-aware visitor that, inside enum frames, removes certain
 * statements, calls and leading synthetic arguments, and merges flagged pairs with their rule
 * lists into new rule nodes. NodeUpdater.visit runs a new Pruner over the tree, built with the
 * connection state that NodeUpdater holds. While a block's children are visited, the Pruner
 * records flagged pairs and rule lists by simple name in per-block maps, along with a style type
 * found by matching a pattern against the block's members. After the visit, simplifyBlock joins
 * pairs and rules that share a name into RuleNode instances. The names the code compares against
 * are stored as XOR-masked short arrays and rebuilt at run time.
 */
package app.rewrite2;

import app.types.Annotation;
import app.types.AbstractClassType;
import app.types.AbstractScopedResolver;
import app.types.BitFlags;
import app.types.Edge;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.MethodType;
import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.util8.CoreUtils;
import html.select.CaptureThenEvaluator;
import html.select.AnyOfEvaluator;
import html.select.BaseEvaluator;
import html.select.BoundedEvaluator;
import html.select.CaptureEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TypeMatchEvaluator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ast.Attribute;
import ast.BinaryNode;
import ast.Call;
import ast.Clause;
import ast.CompoundSelector;
import ast.Condition;
import ast.ContextVisitor;
import ast.Conjunction;
import ast.EnumLiteral;
import ast.Equality;
import ast.ExprNode;
import ast.FieldNode;
import ast.ListTerm;
import ast.NamedGroupNode;
import ast.Node;
import ast.Node2;
import ast.OperationNode;
import ast.PairNode;
import ast.RefNode;
import ast.Root;
import ast.RuleNode;
import ast.ScopedNode;
import ast.ScopedTerm;
import ast.SymbolNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypeNode;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedNode;
import ast.UnaryNode;
import ast.ValueTerm;

/**
 * Entry visitor that hands its connection state to a new Pruner for each tree it visits.
 */
public class NodeUpdater implements NodeVisitor
{
    public static final class Pruner extends ContextVisitor
    {
        /**
         * Built once in the static block, this pattern matches a compound selector of three
         * statements: a typed node, then a call statement with one argument of any shape, captured
         * under a name, then anything. evaluateSimple uses it to find and detach a captured node
         * in an equality's tail.
         */
        public static final Evaluator pipeline;
        /**
         * Packed characters for the compared names; each caller of decodeString39 passes its own
         * slice bounds and XOR key.
         */
        private static short[] encodedNames =
                {(short)6090, (short)6092, (short)6089, (short)6108,
                        (short)6091, (short)6138, (short)6104, (short)6101, (short)6101, (short)1545, (short)1659, (short)1644,
                        (short)1633, (short)1656, (short)1640, (short)1662, (short)6177, (short)6186, (short)6193, (short)6185,
                        (short)6208, (short)6194, (short)6181, (short)6184, (short)6193, (short)6177, (short)6199, (short)5466,
                        (short)5468, (short)5465, (short)5452, (short)5467, (short)5482, (short)5448, (short)5445, (short)5445,
                        (short)1340, (short)1323, (short)1318, (short)1343, (short)1327, (short)1337, (short)7279, (short)7288,
                        (short)7285, (short)7276, (short)7292, (short)7254, (short)7295, (short)3582, (short)3573, (short)3554,
                        (short)3573, (short)3515, (short)3576, (short)3573, (short)3578, (short)3571, (short)3515, (short)3527,
                        (short)3552, (short)3558, (short)3581, (short)3578, (short)3571, (short)3464, (short)3487, (short)3474,
                        (short)3467, (short)3483, (short)3469, (short)52, (short)113, (short)126, (short)105, (short)52,
                        (short)10301, (short)10282, (short)10279, (short)10302, (short)10286, (short)10296, (short)10253,
                        (short)10274, (short)10286, (short)10279, (short)10287, (short)5961, (short)5958, (short)5957,
                        (short)5956, (short)5967};

        /**
         * Both maps belong to the block being visited: simplifyBlock swaps in fresh ones and
         * restores the outer ones afterwards, and insertion order fixes the order in which rule
         * nodes are built.
         */
        public Map<String, PairNode> pathsByName = new LinkedHashMap<>();
        public Map<String, ListTerm> rulesByName = new LinkedHashMap<>();
        /**
         * Type captured from the current block by simplifyBlock's pattern, or null when the block
         * has none; visitOperation removes statements whose type is the same as this one.
         */
        public app.types.Attribute pendingStyle;

        static
        {
            // Pattern: a typed node, then a captured call statement, then anything
            Object childrenKind = CompoundSelector.CHILDREN_KIND;
            Node[] parts = new Node[3];
            TypeMatchEvaluator typeMatch = new TypeMatchEvaluator(TypedNode.class);
            parts[0] = new BoundedEvaluator(typeMatch).asFilter();
            TypedNode callee = new TypedNode(-34);
            Condition[] callArgs = new Condition[1];
            CaptureEvaluator anyArg = new CaptureEvaluator();
            callArgs[0] = new BoundedEvaluator(anyArg).asSequence();
            Call call = new Call(-34, callee, callArgs);
            SymbolNode callStatement = new SymbolNode(call);
            // Capture name taken from slice 0 to 9 of encodedNames.
            String captureName = decodeString39(0, 9, 6073);
            parts[1] = new CaptureThenEvaluator(captureName, callStatement).asFilter();
            CaptureEvaluator anyRest = new CaptureEvaluator();
            parts[2] = new BoundedEvaluator(anyRest).asFilter();
            CompoundSelector sequence = new CompoundSelector(parts);
            pipeline = new BoundedEvaluator(sequence);
        }

        public Pruner(ConnectionState context)
        {
            super(context);
        }

        /**
         * In enum frames, trims the equality's leading values that stand for synthetic parameters,
         * drops the captured call from its tail, and removes or rewraps what is left, before the
         * normal visit runs.
         */
        @Override public Void evaluateSimple(Equality expr, Void p)
        {
            Annotation frame = this.context.annotation;
            MethodSignature sig = expr.getValue(TypeKeys.ID_KEY);
            if (frame != null && frame.isEnum())
            {
                List<ContainerNode> pardefs = sig.children;
                TypedChildren<ValueTerm> rightset = expr.getRightList();
                // Stops at the first non-synthetic parameter or when no values remain; for
                // example, with two synthetic parameters, then a real one, and three values, the
                // first two values are detached and the third is kept.
                for (int nr=0; nr<pardefs.size() && !rightset.isEmpty(); ++nr)
                {
                    ContainerNode pardef = pardefs.get(nr);
                    if (!pardef.isSynthetic())
                        break;
                    rightset.first().detach();
                }
                CompoundSelector tail = expr.getTail();
                // The cast to BaseEvaluator gives access to a match context for the tail.
                EvalContext match = ((BaseEvaluator) pipeline).contextFor(tail);
                final TypedChildren<Node> children =
                        tail.children();
                // Detaches the first node captured under the name from slice 27 to 36; this runs
                // before the emptiness test below, so it can leave the tail empty.
                if (match.hasStore())
                    ((Node) Iterables.getFirst(match.lookup(decodeString39(27, 36, 5417)))).detach();
                // The whole equality is removed only when both its tail and its value list are
                // empty.
                if (children.isEmpty())
                {
                    if (rightset.isEmpty())
                        expr.detach();
                }
                else if (frame.isAnonymous())
                {
                    // Wrap the compound-selector
                    UnaryNode wrapper =
                            new UnaryNode();
                    CompoundSelector sel =
                            new CompoundSelector();
                    // Each child is detached before it is appended to the new selector, which
                    // moves the tail's children rather than copying them.
                    TypedChildIterator it = new TypedChildIterator(children);
                    while (it.hasNext())
                    {
                        Node child = (Node) it.next();
                        child.detach();
                        sel.appendChild(child, CompoundSelector.CHILDREN_KIND);
                    }
                    wrapper.setChildOfType(Terms.TYPE_KEY, sel);
                    // The wrapper goes in front of the equality, which stays in the tree.
                    expr.insertBefore(wrapper);
                }
            }
            // Children are still visited through the parent class even after the equality is
            // detached.
            return (Void) super.evaluateSimple(expr, p);
        }

        /**
         * In enum frames, removes calls to static signatures that have flag bit 1 and match one of
         * two name-and-owner shapes.
         */
        public Void simplifyCall(TypeNode expr, Void p)
        {
            Annotation frame = this.context.annotation;
            if (frame != null && frame.isEnum())
            {
                // Throws NullPointerException when the context has no print context, before the
                // signature is looked at.
                Objects.requireNonNull(this.context.printContext);
                MethodSignature sig = expr.getValue(TypeKeys.ID_KEY);
                // Only signatures with flag bit 1 set that are also static are candidates for
                // removal.
                if (sig != null && BitFlags.hasFlag(sig.flags, 1L) && sig.isStatic())
                {
                    String name = sig.methodName;
                    // The first name is removed only when the signature has no parameters and its
                    // owner is equivalent to the frame's outer frame.
                    if (name.equals(decodeString39(36, 42, 1354)))
                    {
                        if (sig.children.isEmpty() && AbstractScopedResolver.equivalent(frame.getOuter(), sig.owner))
                            expr.detach();
                    }
                    else if (name.equals(decodeString39(42, 49, 7193)) && frame.equals(sig.owner)
                            && sig.children.size() == 1)
                    {
                        // The second name is removed only when the owner is the frame itself and
                        // the single parameter's qualified type name equals slice 49 to 65.
                        String other = sig.children.get(0).type.getQualifiedName();
                        if (decodeString39(49, 65, 3476).equals(other))
                            expr.detach();
                    }
                }
            }
            // Calls the parent's evaluateComposite, because this class's override routes straight
            // back to simplifyCall.
            return (Void) super.evaluateComposite(expr, p);
        }

        /**
         * Finds a style type for an enum block, visits the block's children with fresh maps, then
         * replaces each pair that has a rule of the same name with a new RuleNode built from both.
         */
        public Void simplifyBlock(Attribute expr, Void p)
        {
            // The outer block's state is saved here and put back in the finally clause, so a
            // nested block cannot leak its maps or style.
            app.types.Attribute pendingStyle = this.pendingStyle;
            Map<String, PairNode> pathsByName = this.pathsByName;
            Map<String, ListTerm> rulesByName = this.rulesByName;
            Map<String, PairNode> newPathsByName = new LinkedHashMap<>();
            Map<String, ListTerm> newRulesByName = new LinkedHashMap<>();
            // The frame comes from the block's own KIND_KEY, not from the context annotation.
            Annotation frame = expr.getValue(TypeKeys.KIND_KEY);
            app.types.Attribute style = null;
            if (frame != null && frame.isEnum())
            {
                Root file = this.context.getValue(TypeKeys.OWNER_KEY);
                if (file != null)
                {
                    // Build a pattern that finds the captured member call through this frame or its outer frame
                    TypeNode base = new TypeNode();
                    // The pattern is a public static TypeNode under a fixed key, named by a
                    // reference to the outer frame, with a body of one statement.
                    base.setKey(decodeString39(65, 71, 3582));
                    ExprNode parent = file.referenceTo(frame.getOuter());
                    base.setChildOfType(Terms.NAME_KEY, parent);
                    base.getNodes().owner.appendChild(new EnumLiteral(Modifier2.PUBLIC),
                            base.getNodes().nodeType);
                    base.getNodes().owner.appendChild(new EnumLiteral(Modifier2.STATIC),
                            base.getNodes().nodeType);
                    Object childrenKind = CompoundSelector.CHILDREN_KIND;
                    Node[] statements = new Node[1];
                    Object symbolKind = SymbolNode.SYMBOL_TOKEN;
                    // The two alternatives are a call on a member reached through a direct
                    // reference to the frame, and the same call scoped under a reference to the
                    // outer frame; both capture the member access under the same name.
                    Evaluator[] alternatives = new Evaluator[2];
                    Condition selfRef = new RefNode(-34, file.referenceTo(frame));
                    String memberName = decodeString39(71, 76, 16);
                    NamedGroupNode member = new NamedGroupNode(selfRef.position, selfRef, memberName, new ExprNode[0]);
                    String captureName = decodeString39(76, 87, 10315);
                    Condition captured = new CaptureThenEvaluator(captureName, member).asSequence();
                    String callName = decodeString39(87, 92, 5930);
                    Condition callTarget = new NamedGroupNode(-34, captured, callName, new ExprNode[0]);
                    alternatives[0] = new Call(callTarget.position, callTarget, new Condition[0]);
                    ExprNode outer = file.referenceTo(frame.getOuter());
                    Condition outerSelfRef = new RefNode(-34, file.referenceTo(frame));
                    NamedGroupNode outerMember = new NamedGroupNode(outerSelfRef.position, outerSelfRef, memberName, new ExprNode[0]);
                    Condition outerCaptured = new CaptureThenEvaluator(captureName, outerMember).asSequence();
                    Condition outerCallTarget = new NamedGroupNode(-34, outerCaptured, callName, new ExprNode[0]);
                    Call outerCall = new Call(outerCallTarget.position, outerCallTarget, new Condition[0]);
                    alternatives[1] = new ScopedTerm(outer, outerCall);
                    Condition anyCall = new AnyOfEvaluator(alternatives).asSequence();
                    statements[0] = new SymbolNode(-34, anyCall);
                    CompoundSelector head = new CompoundSelector(statements);
                    base.setChildOfType(Terms.TYPE_KEY, head);
                    // Only TypeNode clauses are tried, and the first one that matches ends the
                    // search.
                    for (TypedChildIterator it = new TypedChildIterator(expr.getPlainChildren()); it.hasNext(); )
                    {
                        Clause clause = (Clause) it.next();
                        if (!(clause instanceof TypeNode))
                            continue;
                        EvalContext lookup = base.contextFor(clause);
                        if (lookup.hasStore())
                        {
                            // When nothing matches, style stays null and no statement is removed
                            // for sameness with it.
                            style = ((ScopedTerm) Iterables.getFirstOrNull(lookup.lookup(captureName))).getValue(TypeKeys.CLASS_KEY);
                            break;
                        }
                    }
                }
            }
            // Collect the pairs and rules of this block while its children are visited
            this.pendingStyle = style;
            this.pathsByName = newPathsByName;
            this.rulesByName = newRulesByName;
            try
            {
                // Calls the parent's version to avoid looping back here; during this visit,
                // visitPairNode and visitOperation fill the new maps.
                super.evaluateWithReset(expr, p);
            }
            finally
            {
                this.pendingStyle = pendingStyle;
                this.pathsByName = pathsByName;
                this.rulesByName = rulesByName;
            }
            // Merging needs at least one pair and equal counts of pairs and rules; with two pairs
            // and one rule, for example, the block is left as visited.
            if (newPathsByName.isEmpty() || newPathsByName.size() != newRulesByName.size())
                return null;
            TypeNode section = null;
            // The section is the nearest TypeNode above the first rule in insertion order; it is
            // checked for emptiness once all merges are done.
            for (Node2 c=Iterables.getFirst(newRulesByName.values()); c!=null; c=c.parent)
            {
                if (c instanceof TypeNode)
                {
                    section = (TypeNode) c;
                    break;
                }
            }
            for (String name : newPathsByName.keySet())
            {
                PairNode ann = newPathsByName.get(name);
                ListTerm list = newRulesByName.get(name);
                // The rule's CLASS_KEY value is cast to MethodType; its parameterized signature
                // may be null, and then no KIND_KEY is set.
                MethodType clazz = (MethodType) list.getValue(TypeKeys.CLASS_KEY);
                MethodSignature method = clazz.asParameterized();
                ast.RuleNode def =
                        new ast.RuleNode();
                // Detach the statement that holds the rule
                Node2 holder = list;
                // Climbs to the nearest Node above the list and detaches it, so the statement that
                // held the rule leaves the tree before its arguments are moved.
                while (holder != null && !(holder instanceof Node))
                    holder = holder.parent;
                holder.detach();
                def.setKey(name);
                // Label and class come from the pair, so the new node keeps the pair's identity.
                def.attributes.setValue(TypeKeys.LABEL_KEY, ann.getValue(TypeKeys.LABEL_KEY));
                def.attributes.setValue(TypeKeys.CLASS_KEY, ann.getValue(TypeKeys.CLASS_KEY));
                for (TypedChildIterator it = new TypedChildIterator(ann.getAttrs()); it.hasNext(); )
                {
                    BinaryNode attr = (BinaryNode) it.next();
                    attr.detach();
                    TypedChildren<BinaryNode> attrs = def.getAttrs();
                    attrs.owner.appendChild(attr, attrs.nodeType);
                }
                if (method != null)
                {
                    def.attributes.setValue(TypeKeys.KIND_KEY, method.owner);
                }
                int offset=0;
                // When the argument count equals the class's child count and the signature has
                // implicit arguments, the first two arguments are skipped; with three arguments,
                // only the third moves to the new node.
                if (list.getChildren().size() == clazz.getChildren().size())
                {
                    // The first two arguments are implicit and are not carried over
                    for (TypedChildIterator it=new TypedChildIterator(list.getChildren()); it.hasNext(); ++offset)
                    {
                        Condition arg = (Condition) it.next();
                        // The offset still grows on skipped arguments, because continue goes
                        // through the loop update.
                        if (method != null && method.hasImplicitArgs() && offset <2)
                            continue;
                        arg.detach();
                        TypedChildren<Condition> items = new TypedChildren<>(def, Terms.ITEM_KEY);
                        items.owner.appendChild(arg, items.nodeType);
                    }
                }
                else
                {
                    for (TypedChildIterator it=new TypedChildIterator(list.getChildren()); it.hasNext(); )
                    {
                        Condition child = (Condition) it.next();
                        child.detach();
                        TypedChildren<Condition> items = new TypedChildren<>(def, Terms.ITEM_KEY);
                        items.owner.appendChild(child, items.nodeType);
                    }
                }

                // For a field-backed rule, the plain children of its source become the new node's
                // body.
                if (list instanceof FieldNode)
                    for (TypedChildIterator it = new TypedChildIterator(((FieldNode) list).getSource().getPlainChildren()); it.hasNext(); )
                    {
                        Clause child = (Clause) it.next();
                        child.detach();
                        TypedChildren<Clause> body = def.getChildren();
                        body.owner.appendChild(child, body.nodeType);
                    }

                // The new def takes the place of the pair it was built from, which ends detached.
                ann.insertBefore(def);
            }
            // The section is removed only once its bounds have no children left.
            if (section != null && section.getBounds().getChildren().isEmpty())
                section.detach();
            return null;
        }

        /**
         * Inside a reserved-name signature in an enum frame, records flagged list bodies as rules,
         * or removes the statement around an assignment of a sealed type that matches the current
         * style or one of two fixed names.
         */
        @Override public Object visitOperation(OperationNode first, Object parm2)
        {
            Void p = (Void) parm2;
            Node2 node = first;
            Annotation frame = this.context.annotation;
            MethodType source = this.context.signature;
            if (frame != null && source != null && frame.isEnum() && source.isReservedName())
            {
                Node2 expr = first.leftOperand();
                Condition body = first.rightOperand();
                Object supertype = expr.getValue(TypeKeys.CLASS_KEY);
                if(supertype instanceof AbstractClassType)
                {
                    Edge type = ((AbstractClassType) supertype).toClassType();
                    if(type != null)
                    {
                        boolean group = (body instanceof ListTerm);
                        if (group || body instanceof Conjunction) {
                            String name = type.simpleName;
                            // Flag 16384 on a ListTerm body whose type's outer is equivalent to
                            // the frame marks a rule; a later rule with the same simple name
                            // replaces an earlier one.
                            if (BitFlags.hasFlag(type.flags, 16384L)
                                    && (group) && AbstractScopedResolver.equivalent(frame, type.outer)) {
                                this.rulesByName.put(name, (ListTerm) body);
                            } else if (type.isSealed()) {
                                Objects.requireNonNull(this.context.printContext);
                                // Needs a type that is the same as the pending style or has one of
                                // the names from slices 9 to 16 and 16 to 27, and an outer
                                // equivalent to the frame's outer frame.
                                if ((type.isSameType(this.pendingStyle)
                                        || Strings.equals(name, decodeString39(9, 16, 1581))
                                        || Strings.equals(name, decodeString39(16, 27, 6244)))
                                        && AbstractScopedResolver.equivalent(frame.getOuter(), type.outer)) {
                                    // Remove the nearest enclosing statement
                                    for (Node2 current = node; current != null; current = current.parent)
                                    {
                                        if (current instanceof Node)
                                        {
                                            ((Node) current).detach();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Children are still visited after the statement is detached.
            visitChildren(first, p);
            return null;
        }

        /**
         * Pairs whose label carries the same flag 16384 that marks rules are recorded by simple
         * name; a later pair with the same name replaces an earlier one.
         */
        @Override public Object visitPairNode(PairNode first, Object parm2)
        {
            // Remember flagged pairs by name so they can be merged with their rules
            Void p = (Void) parm2;
            Annotation frame = this.context.annotation;
            if (frame != null && frame.isEnum())
            {
                Edge pair = first.getValue(TypeKeys.LABEL_KEY);
                if (pair != null && BitFlags.hasFlag(pair.flags, 16384L))
                    this.pathsByName.put(pair.simpleName, first);
            }
            visitChildren(first, p);
            return null;
        }

        /**
         * XORs each short in the half-open range from start to end with the key and narrows it to
         * a char; an end before start throws NegativeArraySizeException, and an end past the array
         * throws ArrayIndexOutOfBoundsException.
         */
        private static String decodeString39(int start, int end, int key)
        {
            char[] chars = new char[end - start];

            for (int i = 0; i < end - start; i++)
            {
                chars[i] = ((char) (encodedNames[(start + i)] ^ key));
            }

            return new String(chars);
        }

        /**
         * Type nodes and composite evaluation both go through simplifyCall, and attributes and
         * reset evaluation both go through simplifyBlock, so each rewrite applies on every
         * visiting path.
         */
        @Override public Object visitTypeNode(TypeNode expr, Object p)
        {
            return simplifyCall(expr, (Void) p);
        }

        @Override public Object visitAttribute(Attribute expr, Object p)
        {
            simplifyBlock(expr, (Void) p);
            return null;
        }

        @Override public Object evaluateComposite(TypeNode expr, Void p)
        {
            return simplifyCall(expr, p);
        }

        @Override public Object evaluateWithReset(Attribute expr, Void p)
        {
            simplifyBlock(expr, p);
            return null;
        }

        @Override public Object visitEquality(Equality expr, Object p)
        {
            return evaluateSimple(expr, (Void) p);
        }
    }

    /**
     * Masked characters for the message that the constructor's null check uses.
     */
    private static short[] encodedChars =
            {(short)4071, (short)4075, (short)4074, (short)4080, 
            (short)4065, (short)4092, (short)4080};
    /**
     * Connection state handed to every Pruner that visit creates.
     */
    public final ConnectionState context;

    @Override
    public void visit(Node2 file)
    {
        // A new Pruner for each tree means the maps and the pending style start empty.
        file.accept(new Pruner(context), null);
    }

    public NodeUpdater(ConnectionState context)
    {
        // Rejects a null context, with a message rebuilt by decodeString.
        CoreUtils.checkNotNull(context, decodeString(0, 7, 3972));
        this.context = context;
    }

    /**
     * Same XOR scheme as decodeString39, applied to encodedChars.
     */
    private static String decodeString(int start, int end, int key)
    {
        char[] chars = new char[end - start];
        
        for (int i = 0; i < end - start; i++)
        {
            chars[i] = ((char) (encodedChars[(start + i)] ^ key));
        }
        
        return new String(chars);
    }
}
