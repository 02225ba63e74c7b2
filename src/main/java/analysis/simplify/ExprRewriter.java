/*
 * Finds scoped terms, each a scope type applied to an inner expression, whose inner expression the
 * checks judge able to stand in their place without changing types, overload choice or values.
 * Simplifier is a BaseVisitor that reads each node's type from the nodeTypes mapper. At calls,
 * fields, list terms, operations, relations, groups, symbols and terms it tests candidates and
 * passes them to markChanged, which consults isProtected unless forced. A plain Simplifier only
 * sets the changed flag and does not descend through visitChildren; hasUsableTarget runs it that
 * way on one context node. RecordingSimplifier runs in report mode, walks the subtree and gathers
 * accepted terms in a set. The static helpers unwrap WrapperNode chains and move an inner
 * expression above its wrappers.
 */
package analysis.simplify;

import app.types.TypeVisitor;
import app.types.ContainerNode;
import app.types.NamedNode;
import app.types.StandardTypes;
import app.types.PrimitiveType;
import app.types.NumericKind;
import app.types.ErrorType;
import app.types.Attribute;
import app.types.CompoundType;
import app.types.NameFilter;
import app.types.TypeUtils;
import app.types.TypeNode;
import app.types.ClassData;
import app.types.SignatureParser;
import app.types.AbstractScopedResolver;
import app.types.Overloads;
import app.types.MethodSignature;
import app.types.Parameterized;
import app.types.MethodType;

import annotations.AnnotationValue;

import ast.BaseVisitor;

import app.collect.Strings;

import app.collect.Iterables;

import codec2.Checks;

import app.shadow.ShadowUtils;

import functional.Mapper;

import eval.EvalResult;

import ast.WrapperNode;
import ast.SymbolNode;
import ast.Conditional;
import ast.Terms;
import ast.Group;
import ast.Equality;
import ast.Call;
import ast.ExprResolver;
import ast.ConjunctionNode;
import ast.TypeKeys;
import ast.Clause;
import ast.RelationNode;
import ast.Condition;
import ast.Node2;
import ast.AttributeHolderNode;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import ast.PairNode;
import ast.NamedGroupNode;
import ast.MapNode;
import ast.PseudoSelector;
import ast.Operator;
import ast.ScopedNode;
import ast.NamedTerm;
import ast.ScopedTerm;
import ast.ListTerm;
import ast.TaggedPair;
import ast.FieldNode;
import ast.OperationNode;
import ast.BinaryNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds static tree helpers plus the two visitors; the outer class keeps no state of its own.
 */
public final class ExprRewriter {

    // Moves the inner expression of the term (looking through at most one wrapper)
    // up to the outermost wrapper that encloses the term.
    public static void hoistAboveWrapper(ScopedTerm w) {
        // An empty group has no inner expression to move, so nothing is inserted.
        if ((Object) w instanceof Group.Empty)
            return;
        // Only one wrapper level is peeled here, unlike skipWrappers, so a doubly wrapped operand
        // is moved with its second wrapper still around it.
        Node2 j = w.getInner();
        if (j instanceof WrapperNode) {
            j = ((WrapperNode) j).getInner();
        }
        // There is nothing to move when the operand is a null node.
        if (j.isNullNode())
            return;
        // target climbs while parents are wrappers; it ends at the outermost wrapper, or stays the
        // term itself when its parent is not a wrapper.
        Node2 target = w;
        for (
            Node2 p = w.parent;
            p instanceof WrapperNode;
            p = p.parent
        ) {
            target = p;
        }
        // The expression is inserted as a sibling before target; this method does not remove the
        // term or its wrappers.
        target.insertBefore(j);
    }

    /**
     * Unwraps any number of WrapperNode layers and returns the first node that is not a wrapper; a
     * non-wrapper argument comes back unchanged, and null comes back as null because instanceof is
     * false for null.
     */
    public static Condition skipWrappers(Condition node) {
        Condition q = node;
        while (q instanceof WrapperNode) {
            q = ((WrapperNode) q).getInner();
        }
        return q;
    }

    /**
     * Visitor that tests scoped terms for removal and reports each accepted one through
     * markChanged, so subclasses change what reporting means by overriding that single method.
     */
    public static class Simplifier extends BaseVisitor {

        /**
         * Gives the evaluated type and, for constants, the value of a node; typeOf and the
         * constant checks read it, and a missing result means an unknown type, which makes most
         * checks return or skip.
         */
        public final Mapper<Node2, EvalResult> nodeTypes;

        /**
         * Set by markChanged once at least one term passes; nothing here resets it, so one
         * instance answers for everything it has visited.
         */
        public boolean changed;

        /**
         * When true, visitChildren hands off to BaseVisitor and the walk continues into children;
         * when false, each visit method that relies on visitChildren stops at its own node.
         */
        public final boolean reportOnly;

        public Simplifier(Mapper<Node2, EvalResult> nodeTypes, boolean reportOnly) {
            super(6);
            this.reportOnly = reportOnly;
            this.nodeTypes = nodeTypes;
        }

        /**
         * Returns true when one of the checks below finds that the term must stay; each check
         * returns as soon as it decides, and reaching the end means the term is removable.
         */
        public boolean isProtected(ScopedTerm term) {
            Condition innerExpr = term.getInner();
            // A term with a null operand is reported as unprotected.
            if (innerExpr.isNullNode())
                return false;

            Condition innerNW = term.getInner();
            boolean annotated;
            // Operands that are calls, list terms, or a named group whose parent is a call are
            // protected when hasSpecialOperand finds the annotation on them.
            if ((innerNW instanceof Call || innerNW instanceof NamedGroupNode && innerNW.parent instanceof Call || innerNW instanceof ListTerm)
                    && hasSpecialOperand(innerNW)) {
                annotated = true;
            } else if (term.getTokenType() == Terms.ITEM_KEY) {
                // look at the nearest enclosing node that is not a wrapper
                Node2 holder = term.parent;
                while (holder instanceof WrapperNode) {
                    holder = holder.parent;
                }
                // For an argument term, the annotation is looked up on the enclosing call-like
                // node instead of on the term's own operand.
                annotated = hasSpecialOperand(holder);
            } else {
                annotated = false;
            }

            if (annotated) {
                return true;
            }

            // Both types are needed by every later test; an unknown one makes the term count as
            // removable.
            TypeNode baseType = typeOf(innerExpr);
            final TypeNode targetHint = typeOf(term.getScope());

            if (baseType == null || targetHint == null) {
                return false;
            }

            // The relation checks look at the first non-wrapper ancestor, so wrappers around the
            // term do not hide an enclosing binary relation.
            Node2 parent = term.parent;
            while (parent instanceof WrapperNode) {
                parent = parent.parent;
            }
            // transfer keeps the promoted type of the operand without the term, for the
            // primitive-target test further down; it stays null unless the promotion branch runs.
            TypeNode transfer = null;
            if (parent instanceof MapNode) {
                MapNode p = (MapNode) parent;
                Operator relOp = p.scope;
                Node2 mapKey = p.getKeyCondition();
                Node2 mapVal = p.getValueCondition();
                // If either side of the relation is a null node, the relation checks are skipped
                // and transfer stays null.
                if (mapKey.isNullNode() || mapVal.isNullNode()) {
                } else {
                    // After this swap mapKey is the side that holds the term and mapVal is the
                    // other side, whichever side the term was on.
                    if (mapVal.isAncestorOf(term, p)) {
                        Node2 swap = mapVal;
                        mapVal = mapKey;
                        mapKey = swap;
                    }
                    TypeNode keyEff = typeOf(mapKey);
                    TypeNode valEff = typeOf(mapVal);
                    TypeNode innerEff = typeOf(innerExpr);
                    boolean outerNull;
                    boolean termNull;
                    // For EQUAL and NOT_EQUAL, outerNull and termNull record one property of the
                    // term's side with and without the term: isNullKind when the other side is not
                    // null-kind, otherwise whether the unboxed type is primitive; a difference
                    // protects the term.
                    if (relOp == Operator.EQUAL || relOp == Operator.NOT_EQUAL) {
                        if (!LiteralTypes.isNullKind(valEff)) {
                            outerNull = LiteralTypes.isNullKind(keyEff);
                            termNull = LiteralTypes.isNullKind(innerEff);
                        } else {
                            outerNull = keyEff != null && TypeUtils.unboxedType(keyEff).isPrimitive();
                            termNull = innerEff != null && TypeUtils.unboxedType(innerEff).isPrimitive();
                        }
                    } else {
                        // For other operators, outerNull says whether either side is primitive
                        // with the term, and termNull whether the operand or the term's side is
                        // primitive.
                        outerNull = keyEff != null && keyEff.isPrimitive() || valEff != null && valEff.isPrimitive();
                        termNull = innerEff != null && innerEff.isPrimitive() || keyEff != null && keyEff.isPrimitive();
                    }
                    if (outerNull ^ termNull) {
                        return true;
                    }
                    // When either side is primitive, the promotion of both sides is compared with
                    // the promotion the bare operand would get against the other side. Example: a
                    // long term over an int operand facing an int gives f long and transfer int
                    // under the usual numeric promotion, so the term is protected.
                    TypeNode keyNow = typeOf(mapKey);
                    TypeNode valNow = typeOf(mapVal);
                    if (keyNow != null && keyNow.isPrimitive() || valNow != null && valNow.isPrimitive()) {
                        TypeNode f = TypeUtils.binaryPromotion(normalizeType(keyNow), normalizeType(valNow));
                        transfer = TypeUtils.binaryPromotion(normalizeType(baseType), normalizeType(valNow));
                        if (AbstractScopedResolver.equivalent(f, transfer)) {
                        } else {
                            return true;
                        }
                    }
                }
            }

            // Primitive target over a primitive operand: a compareSign code accepted by
            // isConvertible, or code 5, lets the term go when its ordinal is 0 or 1 or the target
            // equals transfer; every other code protects it. A reference operand falls through to
            // the later checks.
            if (targetHint instanceof PrimitiveType) {
                if (baseType instanceof PrimitiveType) {
                    int sign = compareSign(targetHint, baseType, innerExpr);
                    boolean demote = Checks.isConvertible(sign)
                            || sign == 5;
                    if (demote) {
                        int magnitude = Checks.ordinalOf(sign);
                        if (magnitude == 0 || magnitude == 1) {
                            return false;
                        }
                        if (targetHint.equals(transfer)) {
                            return false;
                        }
                    }
                    return true;
                }
            } else if (targetHint instanceof Parameterized) {
                // A raw operand under a parameterized target, or the reverse, is protected unless
                // the operand is already a subtype of the target.
                if (TypeUtils.isRaw(baseType)) {
                    if (!TypeUtils.checkSubtype(baseType, targetHint, true)) {
                        return true;
                    }
                }
            } else if (TypeUtils.isRaw(targetHint)) {
                if (baseType instanceof Parameterized) {
                    if (!TypeUtils.checkSubtype(baseType, targetHint, true)) {
                        return true;
                    }
                }
            }

            // Relation and pseudo-selector operands get two more tests: a reference target equal
            // to the type parsed from encoded slice 50 to 72 is protected, and so is an
            // intersection target with no bound that is a subtype of its reference bound.
            if (innerExpr instanceof RelationNode || innerExpr instanceof PseudoSelector) {
                SignatureParser parser = new SignatureParser(TypeVisitor.EMPTY_VISITOR);
                TypeNode parsedType = parser.parseDescriptor(decodeString40(50, 72, 4678));
                if (!targetHint.isPrimitive() && TypeUtils.isSameType(targetHint, parsedType))
                    return true;
                if (targetHint instanceof CompoundType) {
                    CompoundType ct = (CompoundType) targetHint;
                    List<TypeNode> components = ct.bounds;
                    TypeNode base = ct.primaryBound;

                    // With no primaryBound the first bound becomes the reference and the scan
                    // starts at index 1; otherwise all bounds are scanned against primaryBound. A
                    // single bound and no primaryBound leaves is false, so that target is
                    // protected.
                    int i = 0;
                    TypeNode component = base;
                    if (component == null) {
                        i = 1;
                        component = Iterables.getFirstFromList(components);
                    }

                    boolean is = false;
                    for (; i < components.size(); i++) {
                        if (TypeUtils.checkSubtype(components.get(i), component, true)) {
                            is = true;
                            break;
                        }
                    }

                    if (!is) {
                        return true;
                    }
                }
            }

            // A primitive operand under a conditional whose type is not primitive is protected
            // when the conditional's resolved value type unboxes to a primitive.
            if (parent instanceof Conditional && baseType.isPrimitive() && !(typeOf(parent) instanceof PrimitiveType)) {
                TypeNode condValue = LiteralTypes.resolveValue(nodeTypes, (Condition) parent);
                if (condValue != null && normalizeType(condValue).isPrimitive()) return true;
            }

            return false;
        }

        /**
         * Builds a string from encoded[start, end), XOR-ing each element with key and keeping the
         * low 16 bits as a char; start must not exceed end, and end must not exceed the array
         * length.
         */
        private static String decodeString40(
            int start, int end, int key
        ) {
            char[] d = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                d[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(d);
        }

        /**
         * Backing data for decodeString40; callers read slices 0 to 50, 50 to 72 and 72 to 88,
         * each with its own key, so editing an element changes only the text of its slice.
         */
        private static short[] encoded = {
            10457, 10450, 10437, 10450, 10397, 10463, 10450, 10461, 10452, 10397, 10458, 10461,
            10437, 10460, 10456, 10454, 10397, 10494, 10454, 10439, 10459, 10460, 10455, 10491, 10450, 10461, 10455,
            10463, 10454, 10397, 10467, 10460, 10463, 10442, 10462, 10460, 10433, 10435, 10459, 10458, 10448, 10464,
            10458, 10452, 10461, 10450, 10439, 10438, 10433, 10454, 4652, 4647, 4656, 4647, 4713, 4650, 4647, 4648,
            4641, 4713, 4629, 4643, 4660, 4655, 4647, 4650, 4655, 4668, 4647, 4644, 4650, 4643, 10331, 10320, 10311,
            10320, 10270, 10333, 10320, 10335, 10326, 10270, 10338, 10309, 10307, 10328, 10335, 10326
        };

        /**
         * For a call-like node, tries each scoped-term argument by putting its operand's type into
         * the argument list and rerunning overload selection, reporting the term when the same
         * method still wins and the term's type fits the chosen parameter; no ITEM_KEY children,
         * no MethodType descriptor or an untyped argument end it early.
         */
        public void simplifyArguments(Condition node) {
            TypedChildren<Condition> argChildren = new TypedChildren<Condition>(node, Terms.ITEM_KEY);
            if (argChildren.isEmpty()) {
                return;
            }
            // The descriptor sits on the node or, for a call wrapped in a NamedGroupNode, on that
            // parent, the same lookup hasSpecialOperand uses.
            Attribute descriptor = node.getValue(TypeKeys.CLASS_KEY);
            if (descriptor == null && node.parent instanceof NamedGroupNode) {
                descriptor = node.parent.getValue(TypeKeys.CLASS_KEY);
            }
            if (!(descriptor instanceof MethodType)) {
                return;
            }
            MethodType method = (MethodType) descriptor;
            // The receiver is the first RIGHT_KEY child, looked through one NamedGroupNode level.
            Condition owner = node.firstChildOfType(Terms.RIGHT_KEY);
            owner = owner instanceof NamedGroupNode ? owner.firstChildOfType(Terms.RIGHT_KEY) : owner;
            TypeNode preciseOwner = typeOf(owner);
            // Without a type for the receiver, the method's declaring type serves as the lookup
            // owner. A raw receiver is erased. Otherwise the declaring type is adapted through its
            // supertype view of the receiver when one exists (as TypeUtils.methodAsMemberOf does).
            if (preciseOwner == null) {
                preciseOwner = method.getOuter();
            } else if (!(preciseOwner instanceof ErrorType) && TypeUtils.isRaw(preciseOwner)) {
                preciseOwner = TypeUtils.erasure(preciseOwner);
            } else {
                TypeNode c = TypeUtils.findBoundMatch(method.getOuter(), preciseOwner);
                if (c != null) {
                    c = TypeUtils.asSubtype(method.getOuter(), c);
                }
                if (c != null) {
                    preciseOwner = c;
                }
            }
            // Candidates are the owner's methods with the same name as the called method; pickBest
            // chooses among them below.
            List<MethodType> candidates = TypeUtils.findMethods(preciseOwner, new NameFilter(method.getName()));
            MethodSignature sig = method.asParameterized();
            List<TypeNode> argTypes = new ArrayList<TypeNode>();
            List<ContainerNode> paramTypes = method.getChildren();
            Condition from = argChildren.last();
            // argTypes follows the layout of paramTypes: synthetic leading parameter types, one
            // type per actual argument, then synthetic trailing parameter types. Example: params
            // (synthetic S, int, long, synthetic T) with two arguments give fPrefix 1, fSuffix 1,
            // argTypes [S, t0, t1, T] and tPrefixEnd 3.
            int fPrefix = 0;
            for (ContainerNode pi : paramTypes) {
                if (!pi.isSynthetic()) {
                    break;
                }
                fPrefix++;
                argTypes.add(pi.type);
            }
            int fSuffix = 0;
            for (int i = paramTypes.size() - 1; i >= 0; i--) {
                if (paramTypes.get(i).isSynthetic()) {
                    fSuffix++;
                } else {
                    break;
                }
            }
            TypedChildIterator args = new TypedChildIterator(argChildren);
            while (args.hasNext()) {
                TypeNode a = typeOf((Condition) args.next());
                // One untyped argument stops the whole method before any argument is reported.
                if (a == null) {
                    return;
                }
                argTypes.add(a);
            }
            int tPrefixEnd = paramTypes.size() - fSuffix;
            for (int i = tPrefixEnd; i < paramTypes.size(); i++) {
                TypeNode pi = paramTypes.get(i).type;
                argTypes.add(pi);
            }
            // runIdx indexes paramTypes and argTypes, so it starts after the synthetic prefix and
            // stops before the synthetic suffix while cur steps through the actual arguments.
            int runIdx = fPrefix;
            List<TypeNode> simplified = null;
            Condition cur = argChildren.first();
            while (runIdx < tPrefixEnd) {
                if (cur == null || cur.isNullNode()) {
                    break;
                }
                Condition curNW = skipWrappers(cur);
                // the last argument of a varargs call is left alone
                boolean skip = cur == from && runIdx == paramTypes.size() - 1 && sig != null && sig.isSuspend(); // isSuspend reads the varargs bits (0x80)
                if (!skip && curNW instanceof ScopedTerm) {
                    ScopedTerm st = (ScopedTerm) curNW;
                    Condition prop = st.getInner();
                    TypeNode outer = typeOf(st);
                    TypeNode inner = typeOf(prop);
                    if (outer != null && inner != null) {
                        // The trial is skipped only when the term's type is primitive while both
                        // its operand and the parameter have reference types.
                        if (!outer.isPrimitive() || inner.isPrimitive() || paramTypes.get(runIdx).type.isPrimitive()) {
                            // simplified is refilled from argTypes each time, so every trial
                            // changes exactly one position and earlier trials do not carry over.
                            if (simplified == null) {
                                simplified = new ArrayList<TypeNode>(argTypes);
                            } else {
                                simplified.clear();
                                simplified.addAll(argTypes);
                            }
                            simplified.set(runIdx, inner);
                            Overloads.Selection sel = Overloads.pickBest(candidates, simplified);
                            // A chosen candidate with another qualified name means a different
                            // method would be picked, so the term stays; a found selection is not
                            // reported either.
                            if (!sel.isEmpty() && !sel.found
                                    && Strings.equals(method.getQualifiedName(), sel.candidate.getQualifiedName())) {
                                NamedNode from0 = sel.candidate.getChildren().get(runIdx);
                                // For a primitive term type, the chosen parameter's unboxed type
                                // must be equivalent to it, and in every case the term type must
                                // be a subtype of that parameter.
                                if (!outer.isPrimitive() || TypeUtils.isEquivalent(outer, normalizeType(from0.type))) {
                                    if (TypeUtils.checkSubtype(outer, from0.type, true)) {
                                        markChanged(st, false);
                                    }
                                }
                            }
                        }
                    }
                }
                runIdx++;
                cur = cur.nextSiblingOfType(Terms.ITEM_KEY);
            }
        }

        /**
         * Maps a type through TypeUtils.unboxedType and passes null through, so results of typeOf
         * can be fed in directly.
         */
        public static TypeNode normalizeType(TypeNode type) {
            return type != null ? TypeUtils.unboxedType(type) : null;
        }

        // force skips the protection check
        public void markChanged(ScopedTerm pTerm, boolean force) {
            // Every reporting path goes through here, which is why RecordingSimplifier overrides
            // this method to collect the term instead of setting changed.
            if (force || !isProtected(pTerm)) {
                changed = true;
            }
        }

        /**
         * Returns true when the node's CLASS_KEY attribute, or that of its NamedGroupNode parent,
         * has an annotation whose type descriptor equals the text of encoded slice 0 to 50; null
         * nodes and missing attributes give false.
         */
        public static boolean hasSpecialOperand(Node2 node) {
            if (node == null) return false;
            Attribute a = node.getValue(TypeKeys.CLASS_KEY);
            if (a == null && node.parent instanceof NamedGroupNode) {
                a = node.parent.getValue(TypeKeys.CLASS_KEY);
            }
            if (a != null) {
                for (AnnotationValue val : a.getAnnotationValues()) {
                    if (Strings.equals(val.type.getDescriptor(), decodeString40(0, 50, 10419))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Reports the term under node when its operand can serve where outer is expected: either
         * the operand's type converts to outer, or the operand is a constant whose value fits both
         * outer and the term's scope type, in which case the report is forced past isProtected.
         */
        public void tryMergeCast(Condition node, TypeNode outer) {
            if (outer == null) {
                return;
            }
            Condition term = skipWrappers(node);
            if (!(term instanceof ScopedTerm)) {
                return;
            }
            ScopedTerm st = (ScopedTerm) term;
            // The scope type is resolved from the scope node itself, not through nodeTypes.
            TypeNode staticType = st.getScope().resolveType();
            Condition prop = st.getInner();
            if (prop.isNullNode() || staticType == null) {
                return;
            }
            TypeNode propType = typeOf(prop);
            if (propType == null) {
                return;
            }
            if (TypeUtils.isConvertible(propType, outer, false)) {
                markChanged(st, false);
                return;
            }
            EvalResult result = nodeTypes.apply(prop);
            // Precondition: nodeTypes has a result for an operand whose type was found above;
            // requireNonNull throws otherwise. Only constants reach the value check.
            if (!(Objects.requireNonNull(result) instanceof ExprResolver.ConstantValue)) {
                return;
            }
            // Example: for outer byte, scope byte and constant 10 of type int, if isConvertible
            // rejects int to byte and isCompatibleValue accepts 10 for byte, the term is
            // force-reported.
            TypeNode f = normalizeType(staticType);
            boolean allow = LiteralTypes.isCompatibleValue(normalizeType(outer), result.getValue())
                    && LiteralTypes.isCompatibleValue(f, result.getValue());
            if (allow) {
                markChanged(st, true);
            }
        }

        /**
         * Delegates to traverseField so RecordingSimplifier can replace the traversal in one
         * place.
         */
        @Override
        public Object visitField(FieldNode fieldNode, Object o) {
            return traverseField(fieldNode, (Void) o);
        }

        /**
         * Visits the field's children explicitly, so they are reached even when visitChildren does
         * not descend, then checks the field's arguments and visits its source last.
         */
        public Void traverseField(FieldNode fieldNode, Void o) {
            TypedChildIterator iterator = new TypedChildIterator(fieldNode.getChildren());
            while (iterator.hasNext()) {
                ((Condition) iterator.next()).accept(this, o);
            }
            simplifyArguments(fieldNode);
            fieldNode.getSource().accept(this, o);
            return null;
        }

        /**
         * Children first, then the call's own arguments; in non-report mode visitChildren does
         * nothing, so only the arguments are checked.
         */
        @Override
        public Object visitCall(
                Call node,
                Object arg
        ) {
            visitChildren(
                node, (Void) arg
            );
            simplifyArguments(node);
            return null;
        }

        /**
         * Checks each scope child's operand against the type of the pair's source with
         * tryMergeCast; an unknown source type skips the checks, but children are still handed to
         * visitChildren.
         */
        @Override
        public Object visitPairNode(PairNode node, Object arg) {
            Void h = (Void) arg;
            TypeNode declared = typeOf(node.getSource());
            if (declared != null) {
                TypedChildren<NamedTerm> entries = node.scopeChildren();
                TypedChildIterator iterator = new TypedChildIterator(entries);
                while (iterator.hasNext()) {
                    tryMergeCast(((NamedTerm) iterator.next()).getInner(), declared);
                }
            }
            visitChildren(node, h);
            return null;
        }

        /**
         * Same pattern as visitPairNode, with the type of the node's owner as the expected type
         * for each child term.
         */
        @Override
        public Object visitScopedNode(ScopedNode node, Object arg) {
            Void h = (Void) arg;
            TypeNode declared = typeOf(node.getOwner());
            if (declared != null) {
                TypedChildren<NamedTerm> variables = node.childScope();
                TypedChildIterator iterator = new TypedChildIterator(variables);
                while (iterator.hasNext()) {
                    tryMergeCast(((NamedTerm) iterator.next()).getInner(), declared);
                }
            }
            visitChildren(node, h);
            return null;
        }

        /**
         * Elements are visited directly instead of through visitChildren, so they are reached in
         * both modes; the list's arguments are then checked as a call's would be.
         */
        @Override
        public Object visitListTerm(ListTerm node, Object arg) {
            Void h = (Void) arg;
            TypedChildren<Condition> elements = node.getChildren();
            TypedChildIterator iterator = new TypedChildIterator(elements);
            while (iterator.hasNext()) {
                ((Condition) iterator.next()).accept(this, h);
            }
            simplifyArguments(node);
            return null;
        }

        /**
         * The single point that decides descent: in report mode BaseVisitor walks the children,
         * otherwise nothing is visited; the result is null in both modes.
         */
        @Override
        public Object visitChildren(
                Node2 node2,
                Object arg
        ) {
            Void t = (Void) arg;
            if (reportOnly)
                super.visitChildren(
                    node2, t
                );
            return null;
        }

        /**
         * Uses the first ast.TypeNode child's source type as the expected type of the symbol's
         * target; without such a child, or with an empty group, the symbol only goes to
         * visitChildren.
         */
        @Override
        public Object visitSymbol(
                SymbolNode node,
                Object arg
        ) {
            Void t = (Void) arg;
            Clause sym = (ast.TypeNode) Iterables.getFirstOrNull(node.childrenOfType(ast.TypeNode.class));
            if (sym != null && !((Object) sym instanceof Group.Empty)) {
                Condition target = node.getTarget();
                TypeNode expected = typeOf(sym.getSource());
                if (expected != null && !target.isNullNode()) {
                    tryMergeCast(target, expected);
                }
            }
            visitChildren(node, t);
            return null;
        }

        @Override
        public Object visitMapNode(
                MapNode node,
                Object arg
        ) {
            Void h = (Void) arg;
            Operator relOp = node.scope;

            // these operators are typed as boolean
            boolean booleanResult;
            // Operator ordinals are used directly, so reordering the Operator constants changes
            // which operators fall into each case here and in propagateRelation.
            switch (relOp.ordinal()) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    booleanResult = true;
                    break;
                default:
                    booleanResult = false;
                    break;
            }
            final TypeNode resultType;
            if (booleanResult) {
                resultType = StandardTypes.BOOLEAN_TYPE;
            } else {
                resultType = typeOf(node);
            }

            Condition key = node.getKeyCondition(), value = node.getValueCondition();

            // The value side is passed first as the candidate term, so the right operand is tested
            // before the left one.
            propagateRelation(value, key, relOp, resultType);

            propagateRelation(key, value, relOp, resultType);

            visitChildren(node, h);

            return null;
        }

        /**
         * Reports key when it is a scoped term whose operand could stand in against value under
         * op: primitive operands must meet each operator's rank limits, and for non-comparison
         * operators accRank must equal the rank of outer. An unknown value type skips all tests
         * and reports the term.
         */
        public void propagateRelation(Condition key, Condition value, Operator op, TypeNode outer) {
            TypeNode typeroot = outer;
            if (!(key instanceof ScopedTerm)) {
                return;
            }
            ScopedTerm keyStatic = (ScopedTerm) key;
            Condition keyDyn = keyStatic.getInner();
            TypeNode keyStaticType = typeOf(keyStatic);
            TypeNode keyDynType = typeOf(keyDyn);
            TypeNode valueType = typeOf(value);
            if (keyStaticType == null || keyDynType == null) {
                return;
            }
            boolean accept = true;
            // Ordinals 6 to 11 produce a boolean, so typeroot is cleared and the result-rank test
            // below is skipped for them.
            switch (op.ordinal()) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    typeroot = null;
                    break;
                default:
                    break;
            }
            Map<NumericKind, Integer> orderedTypes = LiteralTypes.rankByKind;
            if (valueType != null) {
                // Ranks come from the possibly boxed types, while the primitive tests use the
                // unboxed f1 and f2.
                int left = LiteralTypes.getRank(keyDynType);
                int right = LiteralTypes.getRank(valueType);
                TypeNode f1 = TypeUtils.unboxedType(keyDynType);
                TypeNode f2 = TypeUtils.unboxedType(valueType);
                // Branches that never assign accRank keep 100, so with a non-null typeroot they
                // pass only if typeroot's rank is also 100.
                int accRank = 100;
                boolean match;
                switch (op.ordinal()) {
                    case 1:
                    case 2:
                    case 3:
                        if (f1.isPrimitive() && f2.isPrimitive()) {
                            // integral operands, or boolean ones (isNullKind tests for boolean)
                            match = (left <= 5 && right <= 5) || LiteralTypes.isNullKind(f1) || LiteralTypes.isNullKind(f2);
                            // accRank is 4 when left is at most 5 and 10 otherwise, the isNullKind
                            // case included.
                            accRank = left <= 5 ? 4 : 10;
                        } else {
                            match = false;
                        }
                        break;
                    case 4:
                    case 5:
                        if (f1.isPrimitive() && f2.isPrimitive()) {
                            // && and || take boolean operands
                            match = LiteralTypes.isNullKind(keyDynType) && LiteralTypes.isNullKind(valueType);
                            accRank = 10;
                        } else {
                            match = false;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (f1.isPrimitive() && f2.isPrimitive()) {
                            // Both ranks must be at most 7; accRank is set but has no effect here
                            // because typeroot is null for these ordinals.
                            match = left <= 7 && right <= 7;
                            accRank = 10;
                        } else {
                            match = false;
                        }
                        break;
                    case 10:
                    case 11:
                        // Two primitives match when both ranks are at most 7 or both equal 10;
                        // otherwise one type must be a subtype of the other, with a primitive side
                        // tested as the subtype.
                        if (f1.isPrimitive() && f2.isPrimitive() && (keyDynType.isPrimitive() || valueType.isPrimitive())) {
                            match = (left <= 7 && right <= 7) || (left == 10 && right == 10);
                        } else if (keyDynType.isPrimitive()) {
                            match = TypeUtils.checkSubtype(keyDynType, valueType, true);
                        } else if (valueType.isPrimitive()) {
                            match = TypeUtils.checkSubtype(valueType, keyDynType, true);
                        } else {
                            match = TypeUtils.checkSubtype(keyDynType, valueType, true) || TypeUtils.checkSubtype(valueType, keyDynType, true);
                        }
                        accRank = 10;
                        break;
                    case 12:
                        // The slice 72 to 88 holds a descriptor; if either side's descriptor
                        // equals it, any non-void partner matches, otherwise both sides must be
                        // primitives of rank at most 7 and accRank is the larger rank.
                        String name = decodeString40(72, 88, 10289);
                        // getDescriptor gives the internal name (package/Name) the table holds
                        if (Strings.equals(keyDynType.getDescriptor(), name)) {
                            match = !valueType.isVoid();
                        } else if (Strings.equals(valueType.getDescriptor(), name)) {
                            match = !keyDynType.isVoid();
                        } else {
                            if (f1.isPrimitive() && f2.isPrimitive()) {
                                accRank = Math.max(left, right);
                                match = left <= 7 && right <= 7;
                            } else {
                                match = false;
                            }
                        }
                        break;
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (f1.isPrimitive() && f2.isPrimitive()) {
                            // Example: left 3 and right 6 give accRank 6 and a match; a typeroot
                            // of rank 6 gets the term reported, one of rank 7 does not.
                            accRank = Math.max(left, right);
                            match = left <= 7 && right <= 7;
                        } else {
                            match = false;
                        }
                        break;
                    case 17:
                    case 18:
                    case 19:
                        if (f1.isPrimitive() && f2.isPrimitive()) {
                            // Both ranks must be at most 5, and accRank is fixed at 4.
                            match = left <= 5 && right <= 5;
                            accRank = 4;
                        } else {
                            match = false;
                        }
                        break;
                    default:
                        match = false;
                        break;
                }
                // accept becomes match, except that a match with a known result type also needs
                // accRank to equal the unboxed result's rank.
                if (match && typeroot != null) {
                    if (accRank != LiteralTypes.getRank(TypeUtils.unboxedType(typeroot))) {
                        accept = false;
                    }
                } else {
                    accept = match;
                }
            }
            if (accept) {
                markChanged(keyStatic, false);
            }
        }

        /**
         * Uses compareSign when both unboxed types have numeric kinds and
         * TypeUtils.compatibilityKind otherwise, so callers get one code for numeric and reference
         * pairs; both types must be non-null.
         */
        public final int compareAt(
                TypeNode left, TypeNode right,
                Condition node) {
            TypeNode t1 = normalizeType(left);
            TypeNode t2 = normalizeType(right);
            if (t1.getKind().isNumeric() &&
                    t2.getKind().isNumeric()) {
                return compareSign(left, right, node);
            }
            return TypeUtils.compatibilityKind(left, right);
        }

        /**
         * Decides whether this term, or a term directly inside it, can go. Nested terms are judged
         * by comparing the three types involved; a single term is judged against its context and
         * then against its nearest non-wrapper ancestor. Several early returns skip visitChildren,
         * leaving the subtree unvisited.
         */
        @Override
        public Object visitScopedTerm(
                ScopedTerm node,
                Object arg
        ) {
            Void h = (Void) arg;
            Condition expr = node.getInner();

            // A term without an operand or without a known type ends the visit, children included.
            if (expr.isNullNode()) return null;
            TypeNode outer = typeOf(node);
            if (outer == null) {
                return null;
            }

            Node2 expr_l = skipWrappers(expr);
            // Nested case: node is the outer term and c the inner one; outer, st and pt are the
            // outer type, the inner scope type and the innermost operand's type.
            if (expr_l instanceof ScopedTerm) {
                ScopedTerm c = (ScopedTerm) expr_l;
                TypeNode st = typeOf(c.getScope());
                if (st == null) {
                    return null;
                }
                Condition prop = c.getInner();
                TypeNode pt = typeOf(prop);
                TypeNode res = LiteralTypes.resolveValue(nodeTypes, node);

                // skipNumeric is set when the resolved value and innermost operand are references
                // but the inner scope type is primitive; the numeric comparison below is then
                // skipped.
                boolean skipNumeric = res != null &&
                        !res.isPrimitive() &&
                        pt != null && !pt.isPrimitive() &&
                        st.isPrimitive();

                // With a reference inner scope, c is reported when compatibilityKind classifies
                // outer against the innermost type as widening.
                if (!st.isPrimitive()) {
                    if (pt != null && Checks.isWidening(TypeUtils.compatibilityKind(outer, pt))) {
                        markChanged(c, false);
                    }
                } else if (!skipNumeric && pt != null) {
                    // Code 1 means prop's evaluated value fits both compared types. If it fits st
                    // and outer, c is force-reported and node is also offered when the value fits
                    // st and pt; if it fits only st and pt, c is force-reported; otherwise d
                    // decides together with code 2.
                    int a = compareSign(st, pt, prop);
                    int b = compareSign(st, outer, prop);
                    if (b == 1) {
                        if (a == 1) {
                            markChanged(node, false);
                        }
                        markChanged(c, true);
                    } else if (a == 1) {
                        markChanged(c, true);
                    } else {
                        int d = compareSign(outer, pt, prop);
                        if (b == 2 && Checks.isWidening(d)) {
                            markChanged(c, true);
                        } else if (a == 2 && Checks.isConvertible(d)) {
                            markChanged(c, true);
                        }
                    }
                }
            } else {
                // Single term: the context must allow the operand to stand alone, and each failed
                // check returns without visiting children.
                Node2 parent = node.parent;
                if (!(parent instanceof Conditional)) {
                    // Inside a ConjunctionNode a primitive operand keeps its term.
                    if (parent instanceof ConjunctionNode && typeOf(expr_l) instanceof PrimitiveType) {
                        return null;
                    } else if (expr_l instanceof RelationNode || expr_l instanceof PseudoSelector) {
                        // A relation or pseudo-selector operand keeps its term when it sits in a
                        // wrapper directly under a text node, or when its type, adapted toward
                        // outer or taken from the SCOPE_KEY class data, does not convert to outer.
                        if (parent instanceof WrapperNode) {
                            Node2 grand = parent.parent;
                            if (grand != null && grand.isTextNode()) {
                                return null;
                            }
                        }
                        TypeNode declared = typeOf(expr_l);
                        if (declared != null) {
                            TypeNode adapted = TypeUtils.asSubtype(declared, outer);
                            if (adapted != null) {
                                declared = adapted;
                            }
                        } else {
                            ClassData cv = expr_l.getValue(TypeKeys.SCOPE_KEY);
                            if (cv == null) return null;
                            declared = cv.visitor.getType();
                        }
                        if (!TypeUtils.isConvertible(declared, outer, false)) {
                            return null;
                        }
                    }
                } else {
                    // Under a conditional, st is the operand type and tt the conditional's type.
                    // If they differ, the term may only go when the other branch already has type
                    // tt and, for a conditional passed as a call argument, selection on a cloned
                    // call still picks the same method.
                    final TypeNode st = typeOf(expr);
                    final TypeNode tt = typeOf(parent);
                    if (!TypeUtils.checkSameType(st, tt, true)) {
                        final Node2 parent1 = parent.parent;
                        if (parent1 != null && parent.getTokenType() == Terms.ITEM_KEY) {
                            // the conditional is a call argument: the call must still pick the same overload
                            final TypeNode b1 = parent1 instanceof Call ? typeOf(((Call) parent1).getCallee()) : typeOf(parent1);
                            if (b1 == null) return null;
                            final List<TypeNode> argTypes = new ArrayList<>();
                            // The call is cloned so the operand can be moved up inside the copy
                            // without touching the real tree; an argument of the clone with no
                            // type in nodeTypes ends the visit.
                            final Condition before = (Condition) parent1.clone();
                            Objects.requireNonNull(before);
                            final TypedChildren<Condition> children = new TypedChildren<>(before, Terms.ITEM_KEY);
                            TypedChildIterator iterator = new TypedChildIterator(children);
                            while (iterator.hasNext()) {
                                final TypeNode f = typeOf((Condition) iterator.next());
                                if (f == null) return null;
                                argTypes.add(f);
                            }
                            if (!argTypes.isEmpty()) {
                                // The method descriptor is taken from the call or, failing that,
                                // from its parent.
                                Attribute desc = parent1.getValue(TypeKeys.CLASS_KEY);
                                if (!(desc instanceof MethodType)) {
                                    desc = parent1.parent == null ? null
                                            : parent1.parent.getValue(TypeKeys.CLASS_KEY);
                                }
                                if (!(desc instanceof MethodType)) return null;
                                final MethodSignature target = ((MethodType) desc).asParameterized();
                                if (target == null) return null;
                                // idx is the conditional's position among the real call's ITEM_KEY
                                // arguments; the same position is fetched from the clone's
                                // arguments, by list access when the children object is a List and
                                // by iteration otherwise, and a position out of range throws.
                                final int idx = Iterables.indexOf2(new TypedChildren<Condition>(parent1, Terms.ITEM_KEY), (Condition) parent);
                                Object element;
                                if (!((Object) children instanceof List)) {
                                    TypedChildIterator walker = new TypedChildIterator(children);
                                    int position = 0;
                                    while (true) {
                                        if (!walker.hasNext()) {
                                            throw ShadowUtils.indexOutOfBounds(idx);
                                        }
                                        element = walker.next();
                                        if (position == idx) {
                                            break;
                                        }
                                        position++;
                                    }
                                } else {
                                    List<?> list = (List<?>) (Object) children;
                                    if (idx >= list.size() || idx < 0) {
                                        throw ShadowUtils.indexOutOfBounds(idx);
                                    }
                                    element = list.get(idx);
                                }
                                final Condition bareP = (Condition) element;
                                // In the clone, the second branch's term, or failing that the
                                // third's, gets its operand inserted before it, and the
                                // conditional's type read back replaces that argument's type.
                                if (bareP instanceof Conditional) {
                                    final Conditional conditional = (Conditional) bareP;
                                    Node2 tc = conditional.getSecond();
                                    Node2 fc = conditional.getThird();
                                    if (tc instanceof ScopedTerm) {
                                        Condition tn = ((ScopedTerm) tc).getInner();
                                        if (typeOf(tn) != null) {
                                            tc.insertBefore(tn);
                                        }
                                    } else if (fc instanceof ScopedTerm) {
                                        Condition fn = ((ScopedTerm) fc).getInner();
                                        if (typeOf(fn) != null) {
                                            fc.insertBefore(fn);
                                        }
                                    }
                                    TypeNode rt = typeOf(bareP);
                                    if (rt == null) return null;
                                    argTypes.set(idx, rt);
                                }
                                // Selection is rerun over the callee type's methods with that
                                // name; the term stays when nothing is chosen, found is set, or
                                // the chosen qualified name differs from the target signature.
                                final String refactored = target.methodName;
                                final List<MethodType> candidates = TypeUtils.findMethods(b1, new NameFilter(refactored));
                                final Overloads.Selection sel = Overloads.pickBest(candidates, argTypes);
                                if (sel == null || sel.isEmpty() || sel.found
                                        || !Strings.equals(target.getSignature(), sel.candidate.getQualifiedName())) {
                                    return null;
                                }
                            }
                        }
                        // Comparing getSecond with node picks the other branch, whose type must
                        // equal tt for the term to go.
                        final Conditional choice = (Conditional) parent;
                        final TypeNode bt = typeOf(choice.getSecond() == node ? choice.getThird() : choice.getSecond());
                        if (bt == null || !TypeUtils.checkSameType(tt, bt, true)) return null;
                    } else {
                        // When the types agree, a primitive term over a reference operand is kept.
                        if (outer.isPrimitive() && !st.isPrimitive()) {
                            return null;
                        }
                    }
                }
                // Final check against the first non-wrapper ancestor it: runs for non-argument
                // terms or arguments of a TaggedPair, not under operations, symbols, other terms
                // or relations, and only when isProtected passes.
                Node2 it = node.parent;
                while (it instanceof WrapperNode) {
                    it = it.parent;
                }
                if (it != null && (node.getTokenType() != Terms.ITEM_KEY || it instanceof TaggedPair)
                        && !(it instanceof OperationNode) && !(it instanceof SymbolNode)
                        && !(it instanceof ScopedTerm) && !(it instanceof MapNode) && !isProtected(node)) {
                    TypeNode d1 = typeOf(node.getScope());
                    TypeNode d2 = typeOf(node.getInner());
                    if (d1 != null && d2 != null) {
                        check: {
                            // rv, the resolved value type, replaces the operand type d2; mixing
                            // char with a non-char type is allowed only when rv is known and
                            // primitive.
                            TypeNode rv = LiteralTypes.resolveValue(nodeTypes, node);
                            boolean charMix = d1 == StandardTypes.CHAR_TYPE ^ d2 == StandardTypes.CHAR_TYPE;
                            if (rv != null) {
                                if (charMix && !rv.isPrimitive()) break check;
                                d2 = rv;
                            } else if (charMix) {
                                break check;
                            }
                            // A primitive scope type over a String operand is not reported by this
                            // branch.
                            if (d2 != StandardTypes.STRING_TYPE || !d1.isPrimitive()) {
                                // Under a text node, a primitive operand with a reference scope
                                // type is kept, and so is a reference operand when the text node
                                // has a known type.
                                if (it.isTextNode()) {
                                    if (d2.isPrimitive() && !d1.isPrimitive()) {
                                        break check;
                                    }
                                    final TypeNode tt = typeOf(it);
                                    if (!d2.isPrimitive() && tt != null) {
                                        break check;
                                    }
                                }
                                // the enclosing operation's left operand is a tagged pair containing this node
                                final OperationNode operation = Iterables.getFirstOrNull(it.childrenOfType(OperationNode.class));
                                Node2 leftOperand;
                                boolean assignedTo = true;
                                // When the enclosing operation's left operand is a TaggedPair
                                // within this node's parent, the cast type must be assignable to
                                // the operand type with the same array depth. Otherwise the operand
                                // type must be assignable to the cast type.
                                if (operation == null || !(leftOperand = operation.getLeftOperand()).isAncestorOf(it, null)
                                        || !(leftOperand instanceof TaggedPair)) {
                                    assignedTo = false;
                                }
                                // Example: with assignedTo true, scope String[] over operand
                                // Object[] passes if isConvertible accepts String[] to Object[],
                                // as both have one dimension; with assignedTo false the operand
                                // type must convert to the scope type instead.
                                if (assignedTo ? TypeUtils.isConvertible(d1, d2, false)
                                        && TypeUtils.arrayDimensions(d2) == TypeUtils.arrayDimensions(d1)
                                        : TypeUtils.isConvertible(d2, d1, false)) {
                                    markChanged(node, false);
                                }
                            }
                        }
                    }
                }
            }

            // Children are visited only when none of the checks above returned early.
            visitChildren(node, h);
            return null;
        }

        /**
         * Checks the right operand against the left operand's type; an unknown left type makes
         * tryMergeCast return at once.
         */
        @Override
        public Object visitOperation(
                OperationNode node,
                Object arg
        ) {
            Void h = (Void) arg;
            tryMergeCast(node.getRightOperand(), typeOf(node.getLeftOperand()));
            visitChildren(node, h);
            return null;
        }

        /**
         * Returns null when nodeTypes has no result for the node; the checks in this class treat
         * null as an unknown type and return or skip.
         */
        public TypeNode typeOf(Node2 node) {
            final EvalResult result = nodeTypes.apply(node);
            if (result == null) return null;
            return result.type;
        }

        /**
         * For a group whose resolved value type is an array, each element that is a scoped term is
         * tested: element, term and operand types must convert in the three directions below, and
         * the term is reported when the term-to-operand code has ordinal 0 or 1.
         */
        @Override
        public Object visitGroup(Group node, Object arg) {
            Void h = (Void) arg;
            TypeNode sample = LiteralTypes.resolveValue(nodeTypes, node);
            if (sample != null && sample.isArray()) {
                TypeNode elType = sample.getComponentType();
                TypedChildIterator iterator = new TypedChildIterator(node.getChildren());
                while (iterator.hasNext()) {
                    Condition node1 = (Condition) iterator.next();
                    if (node1 instanceof ScopedTerm) {
                        ScopedTerm edge = ((ScopedTerm) node1);
                        Condition expr = edge.getInner();
                        TypeNode staticType = typeOf(node1);
                        TypeNode edgeType = typeOf(expr);
                        // Empty branches stand for failed tests; only when all three conversions
                        // are accepted does the final comparison run.
                        if (staticType == null || edgeType == null) {
                        } else if (!Checks.isConvertible(compareAt(elType, staticType, null))) {
                        } else if (!Checks.isConvertible(compareAt(elType, edgeType, expr))) {
                        } else if (!Checks.isConvertible(compareAt(edgeType, staticType, null))) {
                        } else {
                            int kd = compareAt(staticType, edgeType, expr);
                            if (Checks.isConvertible(kd)) {
                                int magnitude = Checks.ordinalOf(kd);
                                if (magnitude == 0 || magnitude == 1) {
                                    markChanged(edge, false);
                                }
                            }
                        }
                    }
                }
            }
            visitChildren(node, h);
            return null;
        }

        /**
         * Returns 1 when both unboxed kinds are numeric, neither is CHAR, and the value evaluated
         * for node fits both; otherwise conversionKind for such numeric pairs and 6 for pairs with
         * CHAR or a non-numeric kind. Example: byte and int with node evaluating to 5 give 1 if
         * isCompatibleValue accepts 5 for both. A null node skips the value test.
         */
        public final int compareSign(
                TypeNode a, TypeNode b,
                Condition node
        ) {
            TypeNode t1 = normalizeType(a);
            TypeNode t2 = normalizeType(b);

            final NumericKind numericKind = t2.getKind();
            final NumericKind numericKind1 = t1.getKind();

            if (numericKind != NumericKind.CHAR && numericKind.isNumeric()
                    && numericKind1 != NumericKind.CHAR && numericKind1.isNumeric()) {
                EvalResult result = node == null ? null : nodeTypes.apply(node);

                Object value = result == null ? null : result.getValue();

                boolean equal = (
                        value != null &&
                        LiteralTypes.isCompatibleValue(t1, value) &&
                        LiteralTypes.isCompatibleValue(t2, value)
                );

                if (equal)
                    return 1;

                // conversionKind receives the original, possibly boxed, types and not the unboxed
                // ones.
                return TypeUtils.conversionKind(a, b);
            }

            return 6;
        }
    }

    /**
     * Runs a fresh non-report Simplifier on the term's context and returns whether it reported
     * anything. The context is the first non-wrapper ancestor, moved one level up when that
     * ancestor is an argument or a text node; a term without a non-wrapper ancestor gives false.
     */
    public static boolean hasUsableTarget(Mapper<Node2, EvalResult> nodeTypes, ScopedTerm term) {
        Node2 target = term.parent;
        while (target instanceof WrapperNode) target = target.parent;
        if (target == null) return false;

        if (target.getTokenType() == Terms.ITEM_KEY || target.isTextNode()) {
            target = target.parent;
        }
        // reportOnly false keeps visitChildren from descending, so the visit stays at the context
        // node apart from visit methods that iterate their children themselves.
        Simplifier simplifier = new ExprRewriter.Simplifier(nodeTypes, false);
        target.accept(simplifier, null);
        return simplifier.changed;
    }

    /**
     * Report-mode variant that walks the whole subtree and collects each term that passes, instead
     * of setting changed; field nodes only have their children visited, and type, binary,
     * attribute-holder and equality nodes are not entered.
     */
    public static class RecordingSimplifier extends Simplifier {

        /**
         * Terms found so far; the set keeps each term once however many paths report it, and
         * changed stays false in this class.
         */
        public final Set<ScopedTerm> collected = new HashSet<>();

        public RecordingSimplifier(Mapper<Node2, EvalResult> nodeTypes) {
            super(nodeTypes, true);
        }

        /**
         * Unlike the base version, the field's arguments and its source are not checked or
         * visited.
         */
        @Override
        public Void traverseField(FieldNode fieldNode, Void o) {
            TypedChildIterator iterator = new TypedChildIterator(fieldNode.getChildren());
            while (iterator.hasNext()) {
                ((Condition) iterator.next()).accept(this, o);
            }

            return null;
        }

        @Override
        public Object visitField(
                FieldNode t,
                Object arg
        ) {
            traverseField(t, (Void) arg);
            return null;
        }

        @Override
        public Object visitTypeNode(ast.TypeNode typeNode, Object arg) {
            // Don't descend deeper.
            return null;
        }

        /**
         * Returning null without visiting leaves binary nodes and their subtrees unchecked.
         */
        @Override
        public Object visitBinary(BinaryNode a, Object arg) {
            return null;
        }

        @Override
        public void markChanged(ScopedTerm pTerm, boolean force) {
            // force bypasses isProtected, as in the base class.
            if (force || !isProtected(pTerm)) {
                collected.add(pTerm);
            }
        }

        /**
         * Attribute holders and their subtrees are not visited.
         */
        @Override
        public Object visitAttributeHolderNode(
                AttributeHolderNode n,
                Object arg
        ) {
            return null;
        }

        /**
         * Equality nodes and their subtrees are not visited.
         */
        @Override
        public Object visitEquality(Equality node, Object arg) {
            return null;
        }

    }
}
