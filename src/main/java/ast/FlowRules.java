/*
 * Tree visitors that rewrite a body using the call arguments it was entered with, with all work
 * gated by the context signature's isOtherReservedName flag. CallSiteMatcher walks operations
 * whose right side names a parameter and fills the caller-supplied forwardMap, reverseMap,
 * matchedEntries and collected. ValueRewriter only reads those two maps: it inserts clones of
 * forwardMap entries before matching group nodes and sets reverseMap entries as the left child of
 * single-scope pair nodes, so the maps carry content only if filled beforehand, for example by a
 * CallSiteMatcher given the same instances. ReferenceResolver attaches a rendered type node to
 * value references whose class inherits from a target type. ScopeFlattener gathers the siblings
 * that precede a call's right term into a new unary node placed after an equality.
 */
package ast;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.node.ReferenceInfo;
import app.types.AbstractClassType;
import app.types.Annotation;
import app.types.Attribute;
import app.types.Edge;
import app.types.MethodType;
import app.types.NamedNode;
import app.types.ContainerNode;
import app.types.TypeUtils;
import app.util8.CoreUtils;

import java.util.List;
import java.util.Map;

public final class FlowRules {
    /**
     * Options are built with both flags false and wildcard bounds off (fourthOption false). They are passed to every render
     * in ReferenceResolver.
     */
    public static final Options defaultConfig;
    static {
        Options options = new Options(false, false);
        defaultConfig = options;
        options.fourthOption = false;
    }

    public static final class CallSiteMatcher extends ContextVisitor<Void> {
        /**
         * The whole 17-entry table becomes the message for the null check on arguments.
         */
        private static short[] encoded = {6966, 6955, 6960, 6974, 6960, 6967, 6968, 6965, 6936, 6955, 6974, 6956, 6964, 6972,
                6967, 6957, 6954};
        public final List<Condition> arguments;
        public final Map<String, Condition> forwardMap;
        public final List<NamedNode> matchedEntries;
        public final Map<String, Condition> reverseMap;
        public final List<Node2> collected;

        /**
         * Set by visitTypedNode, and saved, cleared and restored around each Equality by
         * evaluateSimple, so the two parameter paths in visitOperation that read it see only
         * TypedNodes met since the current Equality began.
         */
        public boolean sawCallFrame;

        public CallSiteMatcher(ConnectionState sig, List<Condition> arguments, Map<String, Condition> forwardMap,
                               Map<String, Condition> reverseMap, List<NamedNode> matchedEntries, List<Node2> collected) {
            super(sig);
            // Only arguments is null-checked; the other four references are stored as given and
            // used later.
            CoreUtils.checkNotNull(arguments, decode(0, 17, 7001));
            this.arguments = arguments;
            this.forwardMap = forwardMap;
            this.reverseMap = reverseMap;
            this.matchedEntries = matchedEntries;
            this.collected = collected;
        }

        // Decodes a string from the encoded table.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }

        @Override
        public Void visitChildren(Node2 ctx, Void step) {
            MethodType m = context.signature;
            // Outside a constructor, the whole subtree is skipped.
            if (m == null || m.isOtherReservedName()) {
                super.visitChildren(ctx, step);
            }
            return null;
        }

        @Override
        public Void evaluateSimple(Equality ctx, Void step) {
            // The finally block restores the outer flag even if the visit throws, so nested
            // equalities cannot leak their flag to the enclosing one.
            boolean prevFrame = sawCallFrame;
            sawCallFrame = false;
            try {
                return super.evaluateSimple(ctx, step);
            } finally {
                sawCallFrame = prevFrame;
            }
        }

        @Override
        public Void visitEquality(Equality ctx, Void step) {
            // Routing through evaluateSimple makes the flag save and restore apply to every
            // Equality.
            return evaluateSimple(ctx, step);
        }

        @Override
        public Void visitOperation(OperationNode ctx, Void step) {
            // Children are visited first, so TypedNodes beneath this operation update sawCallFrame
            // before the checks below read it.
            visitChildren(ctx, step);

            MethodType m = context.signature;
            // Unlike visitChildren, a null signature ends the work here.
            if (m == null || !m.isOtherReservedName()) {
                return null;
            }

            Condition leftRaw = ctx.leftOperand();
            Node2 rightRaw = ctx.rightOperand();
            if (!(leftRaw instanceof NamedGroupNode)) {
                return null;
            }
            Node2 parentAssign;
            // Three cases follow: a NamedPair right side whose left type is sealed binds a call
            // argument; a NamedPair with a non-sealed type binds only after a call frame was seen;
            // a NamedGroupNode right side copies an existing forwardMap entry.
            if (rightRaw instanceof NamedPair) {
                ReferenceInfo refA = rightRaw.getValue(TypeKeys.NAME_KEY);
                if (refA == null || !refA.hasTarget()) {
                    return null;
                }
                NamedGroupNode left = (NamedGroupNode) leftRaw;
                Attribute ca = left.getValue(TypeKeys.CLASS_KEY);
                if (!(ca instanceof AbstractClassType) || !(left.getBase() instanceof ValueNode)) {
                    return null;
                }
                final Edge type = ((AbstractClassType) ca).toClassType();
                if (type != null && type.isSealed()) {
                    ContainerNode sp = refA.getTarget();
                    if (sp == null) {
                        return null;
                    }
                    // Example of the shift: an owner with 3 children, 2 arguments and sp.index 2
                    // gives idx 2 - (3 - 2) = 1.
                    int idx = sp.index;
                    // shift the index when the owner declares more parameters than were passed
                    if (sp.owner.getChildren().size() > arguments.size()) {
                        idx -= sp.owner.getChildren().size() - arguments.size();
                    }

                    // An index still out of range after the shift records nothing, but the sealed
                    // path still returns here.
                    if (idx >= 0 && idx < arguments.size()) {
                        Condition arg = arguments.get(idx);
                        if (arg == null) {
                            return null;
                        }

                        // The argument is collected even when it is a ValueNode, but only
                        // non-value arguments are mapped and added to matchedEntries.
                        collected.add(arg);

                        boolean isValue = arg instanceof ValueNode;
                        if (!isValue) {
                            matchedEntries.add(sp);
                            String name = ca.getName();
                            Map<String, Condition> target;
                            // The listed kinds go to forwardMap; any other argument also adds the
                            // type to context.sized and goes to reverseMap. Both maps are keyed by
                            // the class attribute's name, and a repeated name replaces the earlier
                            // entry.
                            if (arg instanceof NamedPair ||
                                    arg instanceof ConstantNode ||
                                    isValue ||
                                    arg instanceof TypedNode ||
                                    arg instanceof WildcardTerm ||
                                    arg instanceof UnaryTerm) {
                                target = this.forwardMap;
                            } else {
                                context.sized.add(type);
                                target = this.reverseMap;
                            }
                            target.put(name, arg);
                            Node2 parent = ctx.parent;
                            if (parent instanceof LinkNode) {
                                collected.add(parent);
                            }
                        }
                        // This runs for every argument that passed the range and null checks,
                        // value or not.
                        collectCallers(ctx, sp);
                    }
                    return null;
                }

                // The non-sealed path needs a call frame seen in the current equality and a
                // non-null class type.
                if (!sawCallFrame || type == null || !context.signature.isOtherReservedName()) {
                    return null;
                }
                if (context.signature.isAbstract()) {
                    return null;
                }
                Attribute lc = left.getValue(TypeKeys.CLASS_KEY);
                ReferenceInfo ref = rightRaw.getValue(TypeKeys.NAME_KEY);
                if (!ref.hasTarget()) {
                    return null;
                }
                NamedNode sp = refA.getTarget();
                if (sp == null) {
                    return null;
                }
                int idx = sp.index;
                // Unlike the sealed path, the index is not shifted, so the raw parameter index
                // must lie within the arguments.
                if (idx < 0 || idx >= arguments.size()) {
                    return null;
                }
                Condition arg = arguments.get(idx);
                // skip binding for a value argument in the first position of a local or anonymous owner
                if (idx == 0 && arg instanceof ValueNode) {
                    Annotation mv = context.annotation;
                    // A null annotation counts as neither local nor anonymous, so the binding goes
                    // ahead.
                    boolean referringExternalOwner = mv != null && (mv.isLocal() || mv.isAnonymous());
                    if (referringExternalOwner) {
                        return null;
                    }
                }
                Edge ct = ((AbstractClassType) lc).toClassType();
                if (ct == null || ct.isSealed()) {
                    return null;
                }

                matchedEntries.add(sp);
                // reverseMap is keyed by the edge's name, not the attribute's, and a repeated name
                // overwrites.
                reverseMap.put(
                        ct.getName(),
                        arg);

                parentAssign = ctx.parent;
                // The map entry above stays recorded even when the parent is not a LinkNode; only
                // the parent's collection is skipped.
                if (!(parentAssign instanceof LinkNode)) {
                    return null;
                }
            } else {
                if (!sawCallFrame || !(rightRaw instanceof NamedGroupNode)) {
                    return null;
                }
                NamedGroupNode left = (NamedGroupNode) leftRaw;
                Attribute lt = left.getValue(TypeKeys.CLASS_KEY);
                NamedGroupNode right = (NamedGroupNode) rightRaw;
                Attribute rt = right.getValue(TypeKeys.CLASS_KEY);
                // This path requires both sides to carry class types and the right side's base to
                // be a ValueNode.
                if (!(lt instanceof AbstractClassType) || !(rt instanceof AbstractClassType) || !(right.getBase() instanceof ValueNode)) {
                    return null;
                }

                Edge c1 = ((AbstractClassType) lt).toClassType();
                Edge c2 = ((AbstractClassType) rt).toClassType();
                // Proceeds only when the right type is sealed and the left type is not, moving a
                // binding from a sealed name onto a non-sealed one.
                if (c2 == null || c1 == null || !c2.isSealed() || c1.isSealed()) {
                    return null;
                }
                // The lookup uses the right attribute's name, while the put below uses the left
                // edge's name.
                Condition src = forwardMap.get(rt.getName());
                if (src == null) {
                    return null;
                }
                reverseMap.put(c1.getName(), src);
                parentAssign = ctx.parent;
                if (!(parentAssign instanceof LinkNode)) {
                    return null;
                }
            }
            // Reached only from the two non-sealed cases whose parent is a LinkNode.
            collected.add(parentAssign);
            return null;
        }

        @Override
        public Void visitTypedNode(TypedNode ctx, Void step) {
            visitChildren(ctx, step);

            MethodType m = context.signature;
            if (m != null && m.isOtherReservedName()) {
                // A TypedNode counts as a call frame only when its direct parent is a Call.
                if(ctx.parent instanceof Call){
                    sawCallFrame = true;
                }
            }

            return null;
        }

        public final void collectCallers(OperationNode ctx, NamedNode target) {
            // nearest enclosing equality
            Node2 c = ctx.parent;
            // Climbs parent links to the nearest Equality; with none, c ends as null and the cast
            // below yields null, so nothing is collected.
            for (; c != null; c = c.parent) {
                if (c instanceof Equality) {
                    break;
                }
            }

            // collect the right-hand term bound to the target
            Equality ee = (Equality) c;
            if (ee != null) {
                for (ValueTerm e : ee.getRightList()) {
                    // Matches by identity on TYPE_KEY, and only the first matching right-hand term
                    // is collected.
                    if (e.getValue(TypeKeys.TYPE_KEY) == target) {
                        collected.add(e);
                        break;
                    }
                }
            }

        }
    }

    public static class ReferenceResolver extends ContextVisitor<Void> {
        public final Annotation targetType;

        public ReferenceResolver(ConnectionState sig, Annotation targetType) {
            super(sig);
            this.targetType = targetType;
        }

        @Override
        public Void visitNamedGroupNode(NamedGroupNode ctx, Void ignored) {
            visitChildren(ctx, ignored);

            Condition base = ctx.getBase();
            if (!(base instanceof ValueNode)) {
                return null;
            }
            ValueNode valueNode = (ValueNode) base;
            // A ValueNode with no inner node, or with a top-level inner node, qualifies.
            if (valueNode.getInner() != null && !valueNode.getInner().isTopLevel()) {
                return null;
            }

            Attribute classAttr = ctx.getValue(TypeKeys.CLASS_KEY);
            // A group with no class attribute of its own falls back to the one on its parent Call.
            if (classAttr == null && ctx.parent instanceof Call) {
                Call call = (Call) ctx.parent;
                classAttr = call.getValue(TypeKeys.CLASS_KEY);
            }
            if (classAttr == null) {
                return null;
            }

            // Passes targetType first and the attribute's type second; when this check fails, the
            // node is left unchanged.
            if (!TypeUtils.isInheritedFrom(targetType, classAttr.getType())) {
                return null;
            }

            // Without an owner value in the context, the reference is left unchanged.
            Root renderer = context.getValue(TypeKeys.OWNER_KEY);
            if (renderer != null) {
                // The new RefNode reuses the value node's position and renders the class type with
                // defaultConfig.
                RefNode expr = new RefNode(valueNode.position, renderer.createNode(classAttr.getType(), defaultConfig));
                valueNode.setChildOfType(Terms.RIGHT_KEY, expr);
            }
            return null;
        }
    }

    public static final class ValueRewriter extends ContextVisitor<Void> {
        public final Map<String, Condition> forwardMap;
        public final Map<String, Condition> reverseMap;

        public ValueRewriter(ConnectionState sig, Map<String, Condition> forwardMap, Map<String, Condition> reverseMap) {
            super(sig);
            this.forwardMap = forwardMap;
            this.reverseMap = reverseMap;
        }

        @Override
        public Void visitNamedGroupNode(NamedGroupNode ctx, Void step) {
            visitChildren(ctx, step);

            // The left operand of an operation is not rewritten.
            if (ctx.parent instanceof OperationNode && ctx.getTokenType() == OperationNode.LEFT_KEY) {
                return null;
            }
            Attribute ct = ctx.getValue(TypeKeys.CLASS_KEY);
            if (!(ct instanceof AbstractClassType)) {
                return null;
            }
            Condition replacement = forwardMap.get(ct.getName());
            if (replacement == null) {
                return null;
            }
            // Each site gets its own clone, so one map entry can be inserted at many places; the
            // original node stays after the inserted copy.
            Condition newTerm = replacement.clone();
            ctx.insertBefore(newTerm);
            return null;
        }

        @Override
        public Void visitPairNode(PairNode ctx, Void step) {
            visitChildren(ctx, step);

            Attribute ct = (Edge) ctx.getValue(TypeKeys.LABEL_KEY);
            if (ct == null) {
                return null;
            }

            // Rewrites only when reverseMap is non-empty and the pair has exactly one scope child
            // whose inner node is top-level.
            if (reverseMap.isEmpty() || ctx.scopeChildren().size() != 1 ||
                    !ctx.scopeChildren().first().getInner().isTopLevel()) {
                return null;
            }

            Condition replacement = reverseMap.get(ct.getName());
            if (replacement == null) {
                return null;
            }
            ctx.scopeChildren().first().setChildOfType(Terms.LEFT_KEY, replacement.clone());
            return null;
        }
    }

    public final static class ScopeFlattener extends ContextVisitor<Void> {
        public ScopeFlattener(ConnectionState sig) {
            super(sig);
        }

        @Override
        public Void visitTypedNode(TypedNode ctx, Void p) {
            visitChildren(ctx, p);

            MethodType m = context.signature;
            // Applies only to the RIGHT slot of a call inside a constructor whose owner is an
            // anonymous class.
            if (m != null && m.isOtherReservedName() && context.signature.owner.isAnonymous() && ctx.parent instanceof Call &&
                    ctx.getTokenType() == Terms.RIGHT_KEY) {
                // right is the first Node child and eq the first Equality child; without both, or
                // when eq has no parent, nothing moves.
                Node right = Iterables.getFirstOrNull(ctx.childrenOfType(Node.class));
                Node2 eq = Iterables.getFirstOrNull(ctx.childrenOfType(Equality.class));

                if (right != null && eq != null && eq.parent != null) {
                    if (right.previousNode() != null) {
                        Node cur = right.previousNode();
                        UnaryNode un = new UnaryNode();
                        CompoundSelector cs = new CompoundSelector();
                        // The walk runs backwards from the node just before right, so children A,
                        // B, right put B then A into cs.
                        for (; cur != null; ) {
                            // The previous node is captured before detaching, so the walk does not
                            // rely on cur's links once it leaves the tree.
                            Node next = cur.previousNode();
                            cur.detach();
                            // Each moved node keeps its own token type as its slot in cs.
                            cs.appendChild(cur, cur.getTokenType());
                            cur = next;
                        }
                        un.setChildOfType(Terms.TYPE_KEY, cs);
                        // The new unary node, with cs as its TYPE child, goes right after eq in
                        // eq's parent under MARK_KEY.
                        eq.parent.insertAfterOrAppend(eq, un, Terms.MARK_KEY);
                    }
                }
            }
            return null;
        }
    }
}
