/*
 * Rewrites an expression tree in one of three passes, chosen by the constructor's mode, with
 * helper holding the evaluator that pass needs. Mode 0 hoists each scoped term that a recording
 * simplifier, run over its nearest non-wrapper ancestor, collects. Mode 1 moves or drops the first
 * argument of a call or list term when that argument's evaluated type inherits from the node's
 * declared flag class. Mode 2 takes list terms whose head type passes isLinkedOperator and folds
 * the single arguments of a chain of matching named calls into one left-nested ADD expression. Any
 * other mode only walks children.
 */
package app.rewrite2;

import app.types.AbstractScopedResolver;
import app.types.Annotation;
import app.types.EmptyValue;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ast.Call;
import ast.Condition;
import ast.ContextVisitor;
import ast.ExprResolver;
import ast.TypedNode;
import ast.LinkNode;
import ast.ListTerm;
import ast.MapNode;
import ast.NamedGroupNode;
import ast.Node2;
import ast.Operator;
import ast.Parameterized;
import ast.ScopedTerm;
import ast.Terms;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.ValueNode;
import ast.WrapperNode;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import eval.EvalResult;
import app.util8.CoreUtils;
import analysis.simplify.ExprRewriter;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.PropertyMatchEvaluator;
import html.select.TrackingEvaluator;

public class RuleVisitor extends ContextVisitor<Void> {

    public final int mode;
    /**
     * The type depends on mode: a TrackingEvaluator in mode 2, an ExprResolver otherwise. Every
     * cast of helper below relies on this pairing, so changing the constructor's cases means
     * rechecking each cast.
     */
    public final Object helper;

    public RuleVisitor(ConnectionState context, int mode) {
        super(context);
        this.mode = mode;
        switch (mode) {
            case 2:
                TypeNode emptyType = EmptyValue.STRING;
                ExprResolver resolver = new ExprResolver(context);
                // The mode 2 evaluator is built from the first table slice, EmptyValue.STRING and
                // a fresh resolver, then wrapped in a TrackingEvaluator.
                String argument = decode(0, 13, 21);
                PropertyMatchEvaluator evaluator = new PropertyMatchEvaluator(argument, emptyType, resolver);
                this.helper = new TrackingEvaluator(evaluator);
                break;
            case 1:
                this.helper = new ExprResolver(context);
                break;
            default:
                this.helper = new ExprResolver(context);
                break;
        }
    }

    @Override
    public Void visitScopedTerm(ScopedTerm term, Void arg) {
        switch (mode) {
            case 0:
                // Children are visited first, so nested scoped terms are handled before this one
                // is tested.
                visitChildren(term, (Void) arg);
                ExprResolver resolver = (ExprResolver) helper;
                // Skip enclosing wrapper nodes.
                Node2 p = term.parent;
                while (p instanceof WrapperNode) {
                    p = p.parent;
                }
                CoreUtils.checkNotNull(resolver, decode(13, 21, 4986));
                List<?> targets;
                // With no non-wrapper ancestor there is nothing to simplify, so targets stays
                // empty and the term is not moved.
                if (p == null) {
                    targets = Collections.emptyList();
                } else {
                    // The simplifier walks the whole ancestor subtree and records what it
                    // collects; the term is hoisted only if List.contains finds it among those
                    // records.
                    ExprRewriter.RecordingSimplifier v = new ExprRewriter.RecordingSimplifier(resolver);
                    p.accept(v, null);
                    targets = new ArrayList<>(v.collected);
                }
                boolean shouldMove = targets.contains(term);
                if (shouldMove) {
                    ExprRewriter.hoistAboveWrapper(term);
                }
                return null;
            default:
                break;
        }
        visitChildren(term, (Void) arg);
        return null;
    }

    @Override
    public Void visitListTerm(ListTerm term, Void arg) {
        // Modes 1 and 2 both go through transformNode, which branches on mode again; other modes
        // just descend.
        switch (mode) {
            case 1:
                transformNode(term, (Void) arg);
                return null;
            case 2:
                transformNode(term, (Void) arg);
                return null;
            default:
                visitChildren(term, (Void) arg);
                return null;
        }
    }

    @Override
    public Void visitTypedNode(TypedNode term, Void arg) {
        switch (mode) {
            case 1:
                // Children first, then the parent call is examined.
                visitChildren(term, (Void) arg);
                Node2 parent = term.parent;
                if (parent instanceof Call) {
                    Call call = (Call) parent;
                    // Only a call with at least one argument is examined. A null typing result, a
                    // missing flag type or a missing value type leaves the call unchanged.
                    if (!call.getArgs().isEmpty()) {
                        Condition first = call.getArgs().first();
                        EvalResult valueType = ((ExprResolver) helper).apply(first);
                        if (valueType != null) {
                            TypeNode flagType = (TypeNode) term.getValue(TypeKeys.FLAG_KEY);
                            TypeNode type = valueType.type;
                            if (flagType != null && type != null) {
                                Annotation flag = flagType.getClassData();
                                // The flag class must be declared, must not be an error type, and
                                // must pass isInheritedFrom against the first argument's type.
                                if (flag != null && flag.isDeclared() && !flag.isError()
                                        && TypeUtils.isInheritedFrom(flag, type)) {
                                    // The first argument always leaves the call here: a ValueNode
                                    // argument is dropped, and any other becomes this term's
                                    // RIGHT_KEY child.
                                    first.detach();
                                    if (!(first instanceof ValueNode)) {
                                        term.setChildOfType(Terms.RIGHT_KEY, first);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            default:
                visitChildren(term, (Void) arg);
                return null;
        }
    }

    /**
     * True as soon as any node's evaluated type is a supertype of EmptyValue.STRING. An empty list, or
     * nodes with no type, give false. Each node gets its own EvalVisitor.
     */
    public boolean containsTargetRun(List<Condition> nodes) {
        ConnectionState ctx = context;
        CoreUtils.checkNotNull(ctx, decode(21, 28, 3085));
        for (int i = 0; i < nodes.size(); i++) {
            EvalResult typed = (EvalResult) ((Node2) nodes.get(i)).accept(new ExprResolver.EvalVisitor(ctx), null);
            if (typed != null) {
                TypeNode targetType = typed.type;
                if (targetType != null && TypeUtils.checkSubtype(EmptyValue.STRING, targetType, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void visit(Node2 term) {
        // Mode 0 needs context.printContext set before any traversal, or requireNonNull throws
        // NullPointerException; every mode then dispatches the term to this visitor.
        switch (mode) {
            case 0:
                Objects.requireNonNull(context.printContext);
                term.accept(this, null);
                return;
            default:
                term.accept(this, null);
                return;
        }
    }

    /**
     * Returns at once unless term has both a parent and a grandparent. collected starts with
     * rawTarget when given, then gains one argument per matching named call on the way up. The
     * values are replaced by their ADD fold only when all of these hold: there are at least two
     * values, the first two pass containsTargetRun, and the climb ends at a named group with the
     * second expected name over an argument-less call that is not inside a LinkNode.
     */
    public void regroupSiblings(ListTerm term, Condition rawTarget) {
        Operator operator = Operator.ADD;
        Node2 node = term.parent;
        if (node == null || node.parent == null) {
            return;
        }
        ArrayList<Condition> collected = new ArrayList<>();
        if (rawTarget != null) {
            collected.add(rawTarget);
        }
        Node2 cur = term.parent;
        Node2 next;
        boolean isNamedGroup;
        // Collect the single arguments of a chain of matching named calls.
        while (true) {
            next = cur.parent;
            isNamedGroup = cur instanceof NamedGroupNode;
            // The climb stops at the first node that is not a named group, whose parent is not a
            // call, or whose call has no parent; next and isNamedGroup keep the values from that
            // last test for the check after the loop.
            if (!isNamedGroup || !(next instanceof Call) || next.parent == null) {
                break;
            }
            String simpleName = ((NamedGroupNode) cur).getGroupName();
            TypedChildren<Condition> args = ((Call) next).getArgs();
            if (!Strings.equals(simpleName, decode(28, 34, 1059)) || args.size() != 1) {
                break;
            }
            collected.add(args.first());
            // Each matched pair moves the climb two levels up, past the call to its parent.
            cur = next.parent;
        }
        // Example: rawTarget r plus two matching calls with arguments a and b give [r, a, b]. If r
        // or a types as a supertype of EmptyValue.STRING and the end test passes, the result is
        // ((r + a) + b).
        if (collected.size() > 1) {
            int i = 2;
            // The conjuncts run left to right, so cur is cast only after isNamedGroup has
            // confirmed its type.
            if (containsTargetRun(collected.subList(0, 2)) && isNamedGroup && next instanceof Call
                    && !(next.parent instanceof LinkNode)
                    && Strings.equals(((NamedGroupNode) cur).getGroupName(), decode(34, 42, 11922))
                    && ((Call) next).getArgs().isEmpty()) {
                for (Condition val : collected) {
                    val.detach();
                }
                // Left fold with ADD (string concatenation): [a, b, c] gives ((a + b) + c). All items are detached
                // first so each has one parent.
                MapNode acc = new MapNode(collected.get(0), operator, collected.get(1));
                for (; i < collected.size(); i++) {
                    acc = new MapNode(acc, operator, collected.get(i));
                }
                // The fold goes before the call that ended the climb.
                next.insertBefore(acc);
            }
        }
    }

    /**
     * A static current method, or a static method enclosing a local type met on the way out, gives
     * false. Otherwise true once the current type or an outer type is equivalent to target.
     * Reaching the outermost type gives false.
     */
    public boolean isInRestrictedScope(TypeNode target) {
        MethodType method = context.signature;
        if (method != null) {
            MethodSignature signature = method.asParameterized();
            if (signature != null && signature.isStatic()) {
                return false;
            }
        }
        // The equivalence test comes before the local-type test, so reaching the target type
        // itself returns true even if that type is local to a static method.
        for (TypeNode cur = context.annotation; cur != null; cur = cur.getOuter()) {
            if (AbstractScopedResolver.equivalent(cur, target)) {
                return true;
            }
            Annotation annotation = cur.getClassData();
            if (annotation != null && annotation.isLocal()) {
                MethodType enclosing = annotation.ownerMethod;
                if (enclosing != null) {
                    MethodSignature enclosingSignature = enclosing.asParameterized();
                    if (enclosingSignature != null && enclosingSignature.isStatic()) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the descriptor equals the first stored name. The second stored name also counts,
     * but only while a current annotation exists and the upper 16 bits of its flags, (flags >>>
     * 16), are below 49.
     */
    public boolean isLinkedOperator(TypeNode type) {
        // compared by internal name (getDescriptor), as the table holds it
        boolean sameName = Strings.equals(type.getDescriptor(), decode(42, 65, 1852));
        if (sameName) {
            return true;
        }
        Annotation current = context.annotation;
        if (current != null && current.flags >>> 16 < 49) {
            return Strings.equals(type.getDescriptor(), decode(65, 87, 1096));
        }
        return false;
    }

    public Void transformNode(ListTerm term, Void arg) {
        switch (mode) {
            case 1:
                // Children first, as in visitTypedNode.
                visitChildren(term, arg);
                TypedChildren<Condition> childrenView = term.getChildren();
                if (!childrenView.isEmpty()) {
                    Condition arg1 = childrenView.first();
                    EvalResult valueType = ((ExprResolver) helper).apply(arg1);
                    if (valueType != null) {
                        Node2 head = term.getHead();
                        TypeNode flagType = (TypeNode) head.getValue(TypeKeys.FLAG_KEY);
                        TypeNode valueType2 = valueType.type;
                        if (flagType != null && valueType2 != null) {
                            Annotation flag = flagType.getClassData();
                            if (flag != null && flag.isDeclared() && !flag.isError()
                                    && TypeUtils.isInheritedFrom(flag, valueType2)) {
                                // Inside a restricted scope with a ValueNode first child, that
                                // child is removed only when the child count equals the CLASS_KEY
                                // method's child count, e.g. three against three; otherwise
                                // nothing changes. Every other case moves the child to RIGHT_KEY
                                // and inserts a new identifier before the head.
                                if (isInRestrictedScope(valueType2) && arg1 instanceof ValueNode) {
                                    MethodType cls = (MethodType) term.getValue(TypeKeys.CLASS_KEY);
                                    if (cls != null && childrenView.size() == cls.getChildren().size()) {
                                        arg1.detach();
                                    }
                                } else {
                                    arg1.detach();
                                    term.setChildOfType(Terms.RIGHT_KEY, arg1);
                                    // The new identifier is named after the flag and carries the
                                    // flag class itself under FLAG_KEY.
                                    Parameterized newId = new Parameterized(flag.getDisplayName());
                                    newId.attributes.setValue(TypeKeys.FLAG_KEY, flag);
                                    term.getHead().insertBefore(newId);
                                }
                            }
                        }
                    }
                }
                return null;
            default:
                break;
        }
        // Reached in mode 2 through visitListTerm. Only a term with no children, or with a single
        // match, is considered for regrouping; other terms just descend.
        TypedChildren<Condition> children = term.getChildren();
        if (children.isEmpty() || children.hasSingleMatch()) {
            Condition rawTarget;
            if (children.hasSingleMatch()) {
                // A single match looks up the first child's EvalContext. Without a store the term
                // is only descended and regrouping is skipped; otherwise rawTarget is the first
                // lookup result, or null when there is none.
                EvalContext r = ((Evaluator) helper).contextFor(children.first());
                if (!r.hasStore()) {
                    visitChildren(term, arg);
                    return null;
                }
                rawTarget = Iterables.getFirstOrNull(r.lookup(decode(87, 100, 5189)));
            } else {
                rawTarget = null;
            }
            // Here regrouping runs before the children are visited, the reverse of mode 1's order.
            TypeNode targetType = term.getHead().getTypeValue();
            if (targetType != null && isLinkedOperator(targetType)) {
                regroupSiblings(term, rawTarget);
            }
        }
        visitChildren(term, arg);
        return null;
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int a, int b, int c) {
        // The result has b - a chars, from index a inclusive to b exclusive, each XORed with the
        // same key c. b below a throws NegativeArraySizeException, and a slice past the table end
        // throws ArrayIndexOutOfBoundsException.
        char[] buffer = new char[b - a];
        for (int i = 0; i < b - a; i++) {
            buffer[i] = (char) (encodedChars[a + i] ^ c);
        }
        return new String(buffer);
    }

    /**
     * Callers read back-to-back slices at fixed offsets, each with its own key, so editing one
     * entry or offset changes the text that caller receives.
     */
    private static short[] encodedChars = new short[] { 115, 124, 103, 102, 97, 84, 103, 114, 96, 120, 112, 123, 97, 4872, 4895, 4873, 4885, 4886, 4876, 4895, 4872, 3182, 3170, 3171, 3193, 3176, 3189, 3193, 1090, 1107, 1107, 1094, 1101, 1095, 12006, 12029, 11969, 12006, 12000, 12027, 12028, 12021, 1878, 1885, 1866, 1885, 1811, 1872, 1885, 1874, 1883, 1811, 1903, 1864, 1870, 1877, 1874, 1883, 1918, 1865, 1877, 1872, 1880, 1881, 1870, 1058, 1065, 1086, 1065, 1127, 1060, 1065, 1062, 1071, 1127, 1051, 1084, 1082, 1057, 1062, 1071, 1034, 1085, 1070, 1070, 1069, 1082, 5155, 5164, 5175, 5174, 5169, 5124, 5175, 5154, 5168, 5160, 5152, 5163, 5169 };
}
