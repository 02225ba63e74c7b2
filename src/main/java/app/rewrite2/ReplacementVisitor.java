/*
 * Visitor that prunes a tree by detaching nodes: pair nodes with an excluded label, attributes
 * with an excluded kind outside a SetNode, type nodes whose id is excluded or is static with empty
 * bounds, equality nodes meeting the exclusion or empty-body rules, and link nodes matched by
 * nonNullRule. Exclusion is decided by Root.isExcluded against the shared context. Kept nodes are
 * passed to the superclass methods or to visitChildren so traversal continues; link nodes have
 * their children visited before their own check.
 */
package app.rewrite2;

import html.select.EvalContext;
import html.select.CaptureThenEvaluator;
import app.types.Annotation;
import app.codec2.ConnectionState;
import app.types.BitFlags;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.MethodType;
import app.collect.ObjectUtils;
import app.collect.Filter;
import app.collect.Iterables;

import java.util.Objects;

import ast.Attribute;
import ast.Call;
import ast.Condition;
import ast.CompoundSelector;
import ast.ContextVisitor;
import ast.Equality;
import ast.ExprNode;
import ast.LinkNode;
import ast.Node;
import ast.Node2;
import ast.PairNode;
import ast.Root;
import ast.SetNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypeNode;
import ast.TypedChildren;
import ast.TypedNode;

public class ReplacementVisitor extends ContextVisitor<Void>
{
    /**
     * Pattern of one LinkNode wrapping a no-argument Call on a TypedNode, both built with -34;
     * evaluateSimple compares an equality's tail against it through matchesStandalone.
     */
    public static final CompoundSelector emptyRule;

    /**
     * Captures its call under a name decoded from entries 0 to 5; visitLinkNode reads a capture by
     * a name decoded from entries 6 to 11.
     */
    public static final Node2 nonNullRule;

    /**
     * Declared above the static block so it is assigned before that block's decode call runs,
     * since static initializers execute in textual order.
     */
    private static short[] encoded = {2437, 2448, 2435, 2454, 2452, 2437, 11324, 11305, 11322, 11311, 11309, 11324};

    static
    {
        Object selector = CompoundSelector.CHILDREN_KIND;
        Node[] nodes = new Node[1];
        TypedNode typedNode = new TypedNode(-34);
        Condition[] noArgs = new Condition[0];
        Call call = new Call(-34, typedNode, noArgs);
        nodes[0] = new LinkNode(call);
        emptyRule = new CompoundSelector(nodes);
        Condition target = new TypedNode(-34);
        Condition[] targetArgs = new Condition[0];
        int kind = target.position;
        Call targetCall = new Call(kind, target, targetArgs);
        String name = decode(0, 6, 2545);
        Condition pattern = new CaptureThenEvaluator(name, targetCall).asSequence();
        nonNullRule = new LinkNode(pattern);
    }

    public ReplacementVisitor(ConnectionState connectionState)
    {
        super(connectionState);
    }

    // Each char is the stored value XOR-ed with the given key.
    private static String decode(int i, int i2, int i3)
    {
        // Builds i2 - i chars from encoded[i] up to but not including encoded[i2], so decode(6,
        // 12, k) yields six chars.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++)
        {
cArr[i4] = (char)(encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Routes through visitSelectionRule, which ends in super.evaluateComposite, so kept nodes
     * reach the superclass without looping back into this override.
     */
    @Override
    public Void evaluateComposite(TypeNode typeNode, Void aVoid)
    {
        return visitSelectionRule(typeNode, aVoid);
    }

    @Override
    public Void evaluateWithReset(Attribute param, Void aVoid)
    {
        return visitInnerRule(param, aVoid);
    }

    @Override
    public Void visitTypeNode(TypeNode typeNode, Void obj)
    {
        return visitSelectionRule(typeNode, (Void) obj);
    }

    @Override
    public Void visitAttribute(Attribute param, Void obj)
    {
        return visitInnerRule(param, (Void) obj);
    }

    @Override
    public Void visitEquality(Equality equality, Void obj)
    {
        return evaluateSimple(equality, (Void) obj);
    }

    @Override
    public Void visitLinkNode(LinkNode linkNode, Void obj)
    {
        Void aVoid = (Void) obj;
        // Children are visited first, so nested nodes are pruned even when this link node is
        // detached afterwards.
        visitChildren(linkNode, aVoid);
        MethodType methodType = this.context.signature;
        boolean z = false;
        // Pruning is attempted only when the context's current signature exists and reports
        // isOtherReservedName.
        if (methodType != null && methodType.isOtherReservedName())
        {
            // Throws NullPointerException when the context has no print context, before any
            // matching.
            Objects.requireNonNull(this.context.printContext);
            EvalContext obtain = nonNullRule.contextFor(linkNode);
            if (obtain.hasStore())
            {
                // Reads the class value of the first captured node; the link node is detached only
                // when that value is also a MethodType reporting isOtherReservedName.
                Node2 exprNode = (Node2) Iterables.getFirst(obtain.lookup(decode(6, 12, 11336)));
                app.types.Attribute node = exprNode.getValue(TypeKeys.CLASS_KEY);
                if (node instanceof MethodType && ((MethodType) node).isOtherReservedName())
                {
z = true;
                }
                if (z)
                {
                    linkNode.detach();
                }
            }
        }
        return null;
    }

    @Override
    public Void visitPairNode(PairNode pairNode, Void obj)
    {
        Void aVoid = (Void) obj;
        Edge labelType = pairNode.getValue(TypeKeys.LABEL_KEY);
        // A missing label keeps and visits the node; an excluded label detaches it without
        // visiting its children.
        if (labelType == null || !Root.isExcluded(labelType, this.context))
        {
            visitChildren(pairNode, aVoid);
        } else
        {
pairNode.detach();
        }
        return null;
    }

    public Void visitInnerRule(Attribute param, Void aVoid)
    {
        Annotation classType;
        Node2 node = param.parent;
        boolean z = false;
        // Attributes directly under a SetNode skip the exclusion check and always go to the
        // superclass.
        if (node instanceof SetNode)
        {
return (Void) super.evaluateWithReset(param, aVoid);
        }
        classType = param.getValue(TypeKeys.KIND_KEY);
        if (classType != null && Root.isExcluded(classType, this.context))
        {
z = true;
        }
        if (z)
        {
            param.detach();
            return null;
        }
        return (Void) super.evaluateWithReset(param, aVoid);
    }

    public Void visitSelectionRule(TypeNode typeNode, Void aVoid)
    {
        MethodSignature tail;

        tail = typeNode.getValue(TypeKeys.ID_KEY);
        if (tail != null)
        {
            if (Root.isExcluded(tail, this.context))
            {
                typeNode.detach();
                return null;
            }
            // A static id is dropped only when the bounds have no children; a static id with
            // bounds is kept.
            if (tail.isStatic() && typeNode.getBounds().children().isEmpty())
            {
                typeNode.detach();
                return null;
            }
        }
        return (Void) super.evaluateComposite(typeNode, aVoid);
    }

    @Override
    public Void evaluateSimple(Equality equality, Void aVoid)
    {
        MethodSignature id;
        Annotation tail;

        id = equality.getValue(TypeKeys.ID_KEY);
        if (id != null)
        {
            tail = id.owner;
            if (tail != null)
            {
                if (Root.isExcluded(id, this.context))
                {
                    // An excluded id is kept only when its owner is both abstract and an interface
                    // and the tail has children; a non-interface owner always detaches.
                    if (!tail.isAbstract() || !tail.isInterface() || equality.getTail().children().isEmpty())
                    {
equality.detach();
return null;
                    }
                }
                else
                {
                    Objects.requireNonNull(this.context.printContext);
                    // All must hold: the low three visibility bits equal the low three owner flag
                    // bits (visibility 10 and flags 2 both give 2), and the right list, NAME2
                    // children, left list and attributes are all empty.
                    if (((id.getVisibility() & 7) == (BitFlags.flagBits(tail.flags) & 7) && equality.getRightList().isEmpty()) && new TypedChildren<>(equality, Terms.NAME2_KEY).isEmpty() && equality.getLeftList().isEmpty() && equality.getAttrs().isEmpty())
                    {
                        CompoundSelector rules = emptyRule;
                        CompoundSelector body = equality.getTail();
                        // The tail must also match emptyRule, and the owner may hold no other
                        // non-synthetic method reporting isOtherReservedName with a different
                        // signature; one such method keeps the equality.
                        if (((Node2) rules).matchesStandalone(body) && !Iterables.any(tail.methods, new Filter()
                        {
                            @Override
                            public boolean test(Object obj)
                            {
                                MethodSignature methodSignature = (MethodSignature) obj;
                                return methodSignature.isOtherReservedName() && !methodSignature.isSynthetic() && !ObjectUtils.equals(methodSignature.getSignature(), id.getSignature());
                            }
                        }))
                        {
equality.detach();
                            return null;
                        }
                    }
                }
            }
        }
        return (Void) super.evaluateSimple(equality, aVoid);
    }
}
