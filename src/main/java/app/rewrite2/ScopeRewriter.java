/*
 * Takes the attributes listed as a type node's fields out of the type and puts each one back
 * inside the type's bounds selector, beside the child that refers to the attribute's kind. rewrite
 * detaches the fields and calls tryRewrite for each one. tryRewrite uses searchNext and
 * containsRef, and through them isRelated, to choose a target and queue a Pending record. Queued
 * records are inserted after each pass, and the pass repeats until every attribute is placed.
 * Nested rewriters share the ConnectionState context; its annotation and signature are cleared
 * around each attribute child and restored afterwards.
 */
package app.rewrite2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.location.TaggedNode;
import app.types.Annotation;
import app.types.ContainerNode;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.Parameterized;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.util8.CoreUtils;
import ast.Attribute;
import ast.AttributeHolderNode;
import ast.ComparableNode;
import ast.CompoundSelector;
import ast.ExprNode;
import ast.ExprResolver;
import ast.FieldNode;
import ast.FunctionNode;
import ast.ListNode;
import ast.NamedNode;
import ast.Node;
import ast.Node2;
import ast.NullnessAnalysis;
import ast.PairNode;
import ast.RefTerm;
import ast.Root;
import ast.ScopedNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedPairNode;

public class ScopeRewriter implements NodeVisitor
{
    /**
     * Encoded character data read by decode in this class; the constructor's null-check message is
     * built from its first seven entries.
     */
    private static short[] table={2004,2008,2009,1987,2002,1999,1987};

    /**
     * Queued placement: rule is the attribute to reinsert, target is the node it is inserted
     * beside, and scope is the kind read from the rule.
     */
    public static final class Pending {
        private static short[] table={20645,20616,20609,20628,20645,20638,20661,20628,20626,20637,20624,20611,20628,20618,20645,20616,20609,20628,20684,20608,20620,20709,20674,20703,20681,20702,20696,20677,20675,20674,20732,20675,20677,20674,20696,20625};

        public final Annotation scope;

        public final Node2 target;

        public final Attribute rule;

        public Pending(Attribute rule, Annotation scope, Node2 target,
                CompoundSelector x)
        {
            this.rule = rule;
            this.scope = scope;
            this.target = target;
        }

        @Override
        public String toString()
        {
            // Joins two decoded segments of table around the scope's descriptor text and the
            // target's own string form, then closes with a brace.
            StringBuilder s =
                new StringBuilder(decode(0,19,20721));

            s.append(scope.getDescriptorText())
                .append(decode(19,36,20652))
                .append(target)
                .append('}');

            return s.toString();
        }

        /**
         * Rebuilds a string by XOR-ing each table entry in [start, end) with codebyte, so the
         * length is end minus start; for example, (0, 19) yields 19 characters.
         */
        private static String decode(int start,int end,int codebyte) {

            char[] result;

            result=new char[end-start];

            for (int i=0; i<end-start; ++i) result[i]=(char)(table[start+i]^codebyte);

            return new String(result);
        }
    }

    public final ConnectionState context;

    public final Root root;

    // Stores in result the first child after start that refers to type; returns false when that
    // reference is ambiguous or nested in a way that makes placing a declaration there unsafe.
    public static boolean searchNext(TypeNode type, boolean deep,
            CompoundSelector container, TaggedNode result, Node2 start)
    {
        // Cleared first, because a null payload is how callers see that no child after start
        // refers to type; the method also returns true when nothing is found.
        result.payload = null;

        for (TypedChildIterator it = new TypedChildIterator(container.getChildren()); it.hasNext();)
        {
            Node2 child = (Node2) it.next();

            // Children up to and including start are skipped; once start is reached it is set to
            // null, so the children after it are examined.
            if (start != null)
            {
                if (child == start) {
                    start = null;
                }
                continue;
            }

            if (containsRef(child, type))
            {
                // A second referring child makes the placement ambiguous, and the first referring
                // child stays in payload.
                if (result.payload != null) return false;

                result.payload = child;

                // Unless deep is set, a phrasing child ends the search with false while remaining
                // in payload.
                if (!deep && Node.isPhrasingNode(child)) return false;

                // Each grandchild of the chosen child that refers to type and is not a nested
                // selector must be a scope. None of that scope's own non-selector children may
                // refer to type, so references are accepted only inside nested CompoundSelectors.
                for (Node2 grandchild = child.firstChild; grandchild != null; grandchild = grandchild.nextSibling)
                {
                    if (grandchild instanceof CompoundSelector || !containsRef(grandchild, type)) continue;

                    if (!isScope(grandchild)) return false;

                    for (Node2 test = grandchild.firstChild; test != null; test = test.nextSibling)
                    {
                        if (!(test instanceof CompoundSelector) && containsRef(test, type)) return false;
                    }
                }

                // Any later sibling that refers to type also gives false; otherwise the outer
                // iterator finds no further reference and the method ends with true and a single
                // target.
                for (child = child.nextSibling; child != null; child = child.nextSibling)
                {
                    if (containsRef(child, type)) return false;
                }
            }
        }

        // True both when exactly one child qualifies and when no child refers to type at all.
        return true;
    }

    /**
     * Follows relatedness only through a: it checks a's name, then its upper bound, bound, type
     * arguments or annotations, recursively. Example: if a is parameterized with an argument that
     * has b's name, the argument loop returns true. The isSameType checks skip a component equal
     * to a itself, which would otherwise recurse on a again.
     */
    public static boolean isRelated(TypeNode a, TypeNode b)
    {
        if (a == null || b == null) return false;

        // Captured types are replaced by what they capture until a non-captured type is reached,
        // so names are compared on the underlying types.
        for (; a.isCaptured(); a= a.getCaptured());
        for (; b.isCaptured(); b= b.getCaptured());

        if (Strings.equals(a.getName(), b.getName())) return true;

        if (a.isUpperBounded())
        {
            TypeNode x = a.getUpper();

            if (!x.isError() && !TypeUtils.isSameType(x, a) && isRelated(x, b)) return true;
        }

        if (a.hasBound())
        {
            TypeNode x = a.getBound();

            if (!x.isError() && !TypeUtils.isSameType(x, a) && isRelated(x, b)) return true;
        }

        if (a.hasAnnotations())
        {
            // A parameterized type is compared through its arguments; any other annotated type is
            // compared through getAnnotations.
            if (a instanceof Parameterized)
            {
                for (TypeNode arg: ((Parameterized) a).getArguments())
                {
                    if (!TypeUtils.isSameType(arg, a) && isRelated(arg, b)) return true;
                }
            }

            else
            {
                for (TypeNode arg: a.getAnnotations())
                {
                    if (!TypeUtils.isSameType(arg, a) && isRelated(arg, b)) return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares the type stored under FLAG_KEY on the expression; a null node gives false, and so
     * does a missing stored type, because isRelated rejects null.
     */
    public static boolean refersTo(ExprNode node, TypeNode var)
    {
        return node != null && isRelated(node.getValue(TypeKeys.FLAG_KEY), var);
    }

    /**
     * Dispatches on the node's kind. Field nodes, attribute holders, attributes and plain
     * expressions return a final answer. List, function, comparable and reference nodes check
     * their extra parts first and then fall through to the walk over direct children that every
     * other node gets.
     */
    public static boolean containsRef(Node2 node, TypeNode var)
    {
        if (node instanceof FieldNode)
        {
            for (TypedChildIterator it = new TypedChildIterator(((FieldNode) node).getChildren()); it.hasNext();)
            {
                if (containsRef((Node2) it.next(), var)) return true;
            }

            return false;
        }

        if (node instanceof AttributeHolderNode)
        {
            return containsRef(((AttributeHolderNode) node).getAttributeNode(), var);
        }

        if (node instanceof Attribute)
        {
            Attribute attr = (Attribute) node;

            ExprNode target = attr.getTargetNode();

            // A top-level target is ignored; only a nested target's type counts.
            if (target != null && !target.isTopLevel() && refersTo(target, var))
            {
                return true;
            }

            for (TypedChildIterator it = new TypedChildIterator(attr.getListChildren()); it.hasNext();)
            {
                if (refersTo((ExprNode) it.next(), var)) return true;
            }

            for (PairNode pair : Iterables.filterInstances(attr.getPlainChildren(), PairNode.class))
            {
                // A pair matches when its label edge's container has var's name; only the first of
                // the pair's scope children is searched.
                Edge pot = pair.getValue(TypeKeys.LABEL_KEY);

                if (pot != null && Strings.equals(pot.container.getName(), var.getName()))
                {
                    return true;
                }

                if (!pair.scopeChildren().isEmpty() && containsRef(Iterables.getFirst(pair.scopeChildren()), var))
                {
                    return true;
                }
            }

            for (ast.TypeNode pot : Iterables.filterInstances(attr.getPlainChildren(), ast.TypeNode.class))
            {
                // For a nested type node, a signature under ID_KEY matches when its return type or
                // any parameter type has var's name. Here matching is by name only, without the
                // capture and bound handling of isRelated.
                MethodSignature sig = pot.getValue(TypeKeys.ID_KEY);

                if (sig != null)
                {
                    if (Strings.equals(sig.returnType.getName(), var.getName()))
                    {
                        return true;
                    }

                    for (ContainerNode param : sig.children)
                    {
                        if (Strings.equals(param.type.getName(), var.getName()))
                        {
                            return true;
                        }
                    }
                }

                if (containsRef(pot.getBounds(), var))
                {
                    return true;
                }
            }

            return false;
        }

        // Expressions return immediately, so their children are never walked.
        if (node instanceof ExprNode)
        {
            return refersTo((ExprNode) node, var);
        }

        if (node instanceof ListNode)
        {
            for (TypedChildIterator it = new TypedChildIterator(((ListNode) node).items()); it.hasNext();)
            {
                Node2 left = (Node2) it.next();

                if (left instanceof ScopedNode && refersTo(((ScopedNode) left).getOwner(), var))
                {
                    return true;
                }
            }
        }

        if (node instanceof FunctionNode)
        {
            if (refersTo(((FunctionNode) node).getCallee(), var))
            {
                return true;
            }
        }

        if (node instanceof ComparableNode)
        {
            for (TypedChildIterator it = new TypedChildIterator(((ComparableNode) node).getExtras()); it.hasNext();)
            {
                if (refersTo(((ScopedNode) it.next()).getOwner(), var))
                {
                    return true;
                }
            }
        }

        if (node instanceof RefTerm)
        {
            for (TypedChildIterator it = new TypedChildIterator(((RefTerm) node).getScope()); it.hasNext();)
            {
                if (refersTo((ExprNode) it.next(), var))
                {
                    return true;
                }
            }
        }

        // Generic fallback: node is reused as the cursor over its own direct children, and each
        // child is searched recursively.
        for (node = node.firstChild; node != null; node = node.nextSibling)
        {
            if (containsRef(node, var))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * firstChildOfType returning null simply fails the instanceof test; searchNext and tryRewrite
     * look inside nodes accepted here for nested selectors.
     */
    public static boolean isScope(Node2 node)
    {
        return node.firstChildOfType(Terms.TYPE_KEY) instanceof CompoundSelector
            || node instanceof ComparableNode
            || node instanceof RefTerm
            || node instanceof TypedPairNode;
    }

    private static String decode(int start,int end,int codebyte) {

        char[] result;

        result=new char[end-start];

        for (int i=0; i<end-start; ++i) result[i]=(char)(table[start+i]^codebyte);

        return new String(result);
    }

    @Override
    public void visit(ast.Node2 node)
    {
        // Without a root from the context, nothing is rewritten.
        if (this.root == null) return;

        rewrite(node, null);
    }

    /**
     * Chooses where target goes inside aSrc and queues that choice in list; returns false when no
     * child of aSrc refers to target's kind. When searchNext reports a single safe reference,
     * selectors nested under that child, directly or inside a scope grandchild, are tried first,
     * so the deepest selector that accepts takes the placement. When the reference is ambiguous,
     * the first referring child is used as it is.
     */
    public final boolean tryRewrite(CompoundSelector aSrc, Attribute target, boolean keepScope, Set<Pending> list)
    {
        TaggedNode result = new TaggedNode(9, null);

        Annotation src = target.getValue(TypeKeys.KIND_KEY);
            
        boolean conservative = searchNext(src, keepScope, aSrc, result, null);

        Object sibling = result.payload;

        // No child of aSrc refers to src, so this attribute cannot be placed here.
        if (sibling == null) return false;

        Pending pending;

        if (conservative)
        {
            for (TypedChildIterator it = new TypedChildIterator(aSrc.getChildren());;)
            {
                if (!it.hasNext()) return false;

                Node2 child = (Node2) it.next();

                if (!containsRef(child, src)) continue;

                Node2 next;

                // Nested selectors are tried first; a success there returns true, and the
                // recursive call has already queued its own Pending.
                for (Node2 grandchild = child.firstChild; grandchild != null; grandchild = next)
                {
                    if (grandchild == null) throw new NoSuchElementException();

                    next = grandchild.nextSibling;

                    if (grandchild instanceof CompoundSelector) {
                        if (tryRewrite((CompoundSelector) grandchild, target, keepScope, list)) return true;
                    }

                    else if (isScope(grandchild))
                    {
                        Node2 nextTest;

                        for (Node2 test = grandchild.firstChild; test != null; test = nextTest)
                        {
                            if (test == null) throw new NoSuchElementException();

                            nextTest = test.nextSibling;

                            if (test instanceof CompoundSelector && tryRewrite((CompoundSelector)test, target, keepScope, list)) return true;
                        }
                    }
                }

                // Searches the children after child; if that returns false with a payload, that
                // later referring child becomes the target instead of child.
                if (!searchNext(src, keepScope, aSrc, result, child))
                {
                    Object test = result.payload;

                    if (test != null)
                    {
                        pending = new Pending(target, src, (Node2) test, aSrc);

                        break;
                    }
                }

                pending = new Pending(target, src, child, aSrc);

                break;
            }
        }

        else pending = new Pending(target, src, (Node2) sibling, aSrc);

        // Nothing is inserted here; rewrite inserts each queued Pending after it finishes a pass
        // over the attributes.
        list.add(pending);

        return true;
    }

    /**
     * Fails at once on a null state, with a message decoded from table using key 1975. It caches
     * the root stored under OWNER_KEY, which may be null and which disables visit.
     */
    public ScopeRewriter(ConnectionState state)
    {
        CoreUtils.checkNotNull(state, decode(0,7,1975));

        this.context = state;
        
        root = state.getValue(TypeKeys.OWNER_KEY);
    }

    /**
     * Handles this node and then recurses over its children. instance is passed down to
     * non-attribute children and is created from the type's bounds on the first type node that has
     * fields.
     */
    public final void rewrite(ast.Node2 node, NullnessAnalysis instance)
    {
        if (node instanceof ast.TypeNode)
        {
            ast.TypeNode type = (ast.TypeNode) node;

            ArrayList<Attribute> scoped = new ArrayList<Attribute>();
            
            for (TypedChildIterator it = new TypedChildIterator(type.getFields()); it.hasNext();)
            {
                scoped.add((Attribute) it.next());
            }

            if (!scoped.isEmpty())
            {
                // Each attribute is removed from the type before placement, so it reappears only
                // at the position chosen for it.
                for (Attribute attr: scoped) {
                    attr.detach();
                }

                if (instance == null)
                {
                    instance = new NullnessAnalysis(type.getBounds(), new ExprResolver(this.context));
                }

                Set<Pending> list = new LinkedHashSet<Pending>();

                boolean flag;

                // Each pass tries every remaining attribute with keepScope true, and a placed
                // attribute leaves scoped. The fallback below sets flag whenever attributes
                // remain, so each pass removes at least one and the loop ends only when scoped is
                // empty. Example: with three attributes of which only the second is placed in pass
                // one, pass two retries the first and third; if neither fits, the first is placed
                // by the fallback, and pass three retries the third.
                do
                {
                    flag = false;

                    for (Iterator<Attribute> it = scoped.iterator(); it.hasNext();)
                    {
                        final Attribute target = it.next();

                        if (tryRewrite(type.getBounds(), target, true, list))
                        {
                            it.remove();

                            flag = true;
                        }
                    }

                    // No attribute could be placed: put the first one at the start of the body.
                    if (!flag && !scoped.isEmpty())
                    {
                        Attribute target = (Attribute) Iterables.getFirstFromList(scoped);

                        type.getBounds().insertAfter(type.getBounds().firstChild, new AttributeHolderNode(-34, target), CompoundSelector.CHILDREN_KIND);

                        scoped.remove(0);

                        flag = true;
                    }

                    // Applies this pass's queued placements by wrapping each rule in an
                    // AttributeHolderNode and inserting it into the target's parent selector; a
                    // target with no parent is skipped.
                    for (Pending pending : list)
                    {
                        Node2 sibling = pending.target;

                        CompoundSelector container = (CompoundSelector) sibling.parent;

                        if (container == null) continue;

                        // Steps back over a run of named nodes right before the target, so the
                        // insertion lands before that run (directly before the target if none).
                        while (sibling.prevSibling instanceof NamedNode) {
                            sibling = sibling.prevSibling;
                        }

                        container.insertAfter(sibling, new AttributeHolderNode(-34, pending.rule), CompoundSelector.CHILDREN_KIND);
                    }

                    // Cleared so the next pass does not insert the same placements again.
                    list.clear();
                }

                while (flag && !scoped.isEmpty());
            }
        }

        // Children are read from node after any placement above has changed the tree.
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling)
        {
            if (child instanceof Attribute)
            {
                // The shared context's annotation and signature are cleared for the nested rewrite
                // and restored in finally, even if it throws, so the caller's state is unchanged
                // afterwards.
                Annotation save1 = this.context.annotation;

                MethodSignature save2 = this.context.signature;

                this.context.annotation = null;
                this.context.signature = null;

                try
                {
                    Annotation type = child.getValue(TypeKeys.KIND_KEY);

                    // Only attributes whose kind is absent or not local are rewritten: a local type is
                    // placed by the method that declares it.
                    if (type == null || !type.isLocal())
                    {
                        // A fresh rewriter on the same context handles the attribute's subtree,
                        // starting with no NullnessAnalysis.
                        ScopeRewriter filter = new ScopeRewriter(this.context);

                        if (filter.root != null) {
                            filter.rewrite(child, null);
                        }
                    }
                }

                finally
                {
                    this.context.annotation = save1;
                    this.context.signature = save2;
                }
            }

            else {
                rewrite(child, instance);
            }
        }
    }
}
