/*
 * Merges the elements of a trailing group into a call's argument list when that yields the same
 * overload. The visitor works bottom-up: it finishes each call's children first, then examines the
 * call itself. It resolves the callee's candidate methods by name on the receiver type and the
 * argument types through one shared ExprResolver. It then runs Overloads.pickBest twice, once with
 * the arguments as written and once with the group's element types in place of the last argument.
 * Only when both picks name a candidate with the same descriptor is the tree changed.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.collect.Strings;
import eval.EvalResult;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NameFilter;
import app.types.Overloads;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ast.Call;
import ast.Conjunction;
import ast.Condition;
import ast.ContextVisitor;
import ast.ExprResolver;
import ast.Group;
import ast.NamedGroupNode;
import ast.Node2;
import ast.ScopedTerm;
import ast.TypeKeys;
import ast.TypedChildren;

public class CallRewriter extends ContextVisitor<Void> {

    /**
     * Built from the same ConnectionState as the visitor, so receiver and argument types are
     * resolved in the visitor's context.
     */
    public final ExprResolver resolver;

    public CallRewriter(ConnectionState no) {
        super(no);
        this.resolver = new ExprResolver(no);
    }

    @Override
    public Void visitCall(Call call, Void input) {
        Void flow = (Void) input;
        // Children are rewritten before this call is inspected, so nested calls already carry
        // their final argument lists.
        visitChildren(call, flow);
        TypedChildren<Condition> args = call.getArgs();
        // lastArg keeps the wrapper node; only cond is unwrapped, and it is the wrapper that is
        // later detached from the call.
        Node2 lastArg = (Condition) args.last();
        Node2 cond;
        if(lastArg instanceof ScopedTerm) {
            cond = ((ScopedTerm) lastArg).getInner();
        }
        else {
            cond = lastArg;
        }
        // All four tests must pass: a non-null, non-top-level Conjunction as the last argument and
        // a callee that is a NamedGroupNode with a base.
        if (cond != null && !cond.isTopLevel() && cond instanceof Conjunction && call.getCallee() instanceof NamedGroupNode) {
            Conjunction expIn = (Conjunction) cond;
            NamedGroupNode callee = (NamedGroupNode) call.getCallee();
            if (expIn.getElements().hasSingleMatch()) {
                MethodType mf = (MethodType) call.getValue(TypeKeys.CLASS_KEY);
                // A null method type or a null parameterized view leaves the call untouched.
                MethodSignature rootThis = mf != null ? mf.asParameterized() : null;
                if (rootThis != null && rootThis.isSuspend()) {
                    List<MethodType> vr;
                    Node2 query = callee.getBase();

                    TypeNode arg0;
                    // With no base, or a top-level one, candidates are looked up by name on the
                    // context annotation type instead of a resolved receiver type.
                    if (query == null || query.isTopLevel()) {
                        arg0 = this.context.annotation;
                        vr = TypeUtils.findMethods(arg0, new NameFilter(rootThis.methodName));
                    } else {
                        // Any node whose type cannot be resolved ends the visit for this call with
                        // the tree unchanged.
                        EvalResult result = this.resolver.apply(query);
                        if(result == null) {
                            return null;
                        }
                        arg0 = result.type;
                        if(arg0 == null) {
                            return null;
                        }
                        vr = TypeUtils.findMethods(arg0, new NameFilter(rootThis.methodName));
                    }

                    // One type per argument, in argument order, including the last argument
                    // itself.
                    ArrayList<TypeNode> xas = new ArrayList<TypeNode>();

                    TypedChildren.TypedChildIterator cls = new TypedChildren.TypedChildIterator(args);
                    while(cls.hasNext()) {
                        Condition ab = (Condition) cls.next();
                        EvalResult result = this.resolver.apply(ab);
                        if(result == null) {
                            return null;
                        }
                        arg0 = result.type;
                        if(arg0 == null) {
                            return null;
                        }
                        xas.add(arg0);
                    }

                    Overloads.Selection hi = Overloads.pickBest(vr, xas);
                    // The retry runs only when the first pick is non-empty but not found; a found
                    // match or an empty selection leaves the call as written.
                    if (!hi.isEmpty() && !hi.found) {
                        // Retry with the trailing group's elements in place of the last argument.
                        xas.remove(xas.size() - 1);
                        Group right = expIn.getRight();
                        Objects.requireNonNull(right);
                        // When the group is top-level or has no children, the retry list is just
                        // the arguments minus the last one.
                        boolean nge = !right.isTopLevel() && !right.getChildren().isEmpty();
                        if (nge) {
                            TypedChildren<Condition> stop = right.getChildren();
                            TypedChildren.TypedChildIterator stop1 = new TypedChildren.TypedChildIterator(stop);
                            while(stop1.hasNext()) {
                                Condition altern = (Condition) stop1.next();
                                EvalResult result = this.resolver.apply(altern);

                                if(result == null) {
                                    return null;
                                }
                                arg0 = result.type;
                                if(arg0 == null) {
                                    return null;
                                }
                                xas.add(arg0);
                            }
                        }
                        Overloads.Selection footNode = Overloads.pickBest(vr, xas);
                        if(!footNode.isEmpty() && !footNode.found) {
                            // The rewrite needs both picks to agree on the candidate's descriptor;
                            // a different overload on retry means no change.
                            if (Strings.equals(footNode.candidate.getDescriptor(), hi.candidate.getDescriptor())) {
                                // Same overload either way: pass the group's elements as plain arguments.
                                lastArg.detach();
                                if(!nge) {
                                    return null;
                                }
                                TypedChildren<Condition> moved = right.getChildren();
                                TypedChildren.TypedChildIterator movedIt = new TypedChildren.TypedChildIterator(moved);
                                while(movedIt.hasNext()) {
                                    Node2 element = (Condition) movedIt.next();
                                    element.detach();
                                    // Each element is appended with the argument list's own node
                                    // type, so the elements become trailing arguments in their
                                    // original order.
                                    args.owner.appendChild(element, args.nodeType);
                                }
                                return null;
                            }
                        }
                    }
                    return null;
                }

            }
        }
        return null;
    }
}
