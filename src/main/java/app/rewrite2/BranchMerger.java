/*
 * Regroups a scope's direct children after the base ContextVisitor has handled a TypeNode or an
 * Equality, pairing each NamedNode with the TagSelector siblings that carry the same name. For
 * each complete group it builds one ancestor stack per member, reaching up to the nearest
 * TypeNode, and trims those stacks from the root end. This finds the deepest shared Node and the
 * deepest shared CompoundSelector. Depending on what those are, it folds a lone branch into the
 * head inside a ComparisonExpression, marks branches and wraps a phrasing parent in a
 * WrapperMapper, or gathers the siblings spanning the group into a new CompoundSelector placed
 * under a PathNode or PairTerm. All work mutates the tree in place, and the four visit overrides
 * run it right after the superclass step.
 */
package app.rewrite2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import ast.ComparisonExpression;
import ast.CompoundSelector;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.Equality;
import ast.ListNode;
import ast.NamedNode;
import ast.NamedNode2;
import ast.Node;
import ast.Node2;
import ast.PairTerm;
import ast.PathNode;
import ast.SiblingChain;
import ast.StringLiteralNode;
import ast.TagSelector;
import ast.Terms;
import ast.TypeNode;
import ast.TypedChildren;
import ast.TypedPairNode;
import app.codec2.ConnectionState;
import collect.ChildList;
import collect.ChildList.ChildIterator;
import app.collect.Iterables;
import app.collect.Strings;

/**
 * Holds no state of its own between calls apart from what ContextVisitor keeps; every grouping map
 * and stack is local to one mergeSiblingGroups call.
 */
public final class BranchMerger extends ContextVisitor {

    public BranchMerger(ConnectionState connectionState) {
        super(connectionState);
    }

    /**
     * Input to decodeString, which XORs each element with a key to produce one char; it is read
     * when naming the NamedFunction wrapper.
     */
    private static short[] encodedChars = {11726, 11742, 11748, 11749, 11764, 11747};

    @Override
    public Object visitTypeNode(TypeNode t, Object data) {
        // Calls the superclass's evaluateComposite rather than this class's override, so the merge
        // below runs once per node instead of twice. The cast requires data to be null, since no
        // Void instance exists and any other object throws ClassCastException.
        super.evaluateComposite(t, (Void) data);
        mergeSiblingGroups(t);
        return null;
    }

    @Override
    public Object evaluateComposite(TypeNode t, Void data) {
        // Lets the superclass handle the node first, then regroups its direct children in place.
        super.evaluateComposite(t, data);
        mergeSiblingGroups(t);
        return null;
    }

    @Override
    public Object evaluateSimple(Equality t, Void data) {
        // Same order as for TypeNode: superclass evaluation first, then the sibling merge on the
        // Equality's children.
        super.evaluateSimple(t, data);
        mergeSiblingGroups(t);
        return null;
    }

    @Override
    public Object visitEquality(Equality t, Object data) {
        // Goes to the superclass's evaluateSimple directly so the merge is not repeated through
        // this class's override; data must be null for the Void cast.
        super.evaluateSimple(t, (Void) data);
        mergeSiblingGroups(t);
        return null;
    }

    // Collects the node and its ancestors up to the nearest TypeNode; the node itself ends up at the bottom.
    public final Stack<Node2> ancestorStack(Node2 t) {
        Stack<Node2> stack = new Stack<Node2>();
        // firstElement of the result is always t, and the top holds the nearest TypeNode, or the
        // root when no ancestor is one; the searches in mergeSiblingGroups pop from that top end,
        // so paths are compared root first.
        stack.push(t);
        for (Node2 p = t; p != null; p = p.parent) {
            stack.push(p);
            if (p instanceof TypeNode) {
                break;
            }
        }
        return stack;
    }

    /**
     * Gathers, under one name, the NamedNode acting as head and the TagSelector siblings whose
     * name() matches; a group is rewritten only when both sides are present.
     */
    public final static class BranchGroup {
        public final String key;
        public final List<TagSelector> branches = new ArrayList<TagSelector>();
        /**
         * Null when the group was started by a TagSelector and no NamedNode of that name has
         * appeared yet.
         */
        public NamedNode head;

        public BranchGroup(String key) {
            this.key = key;
        }

        public BranchGroup(NamedNode head) {
            this.head = head;
            this.key = head.getName();
        }
    }

    public final void mergeSiblingGroups(Node2 scope) {
        // LinkedHashMap keeps groups in the order their name first appears among the children, so
        // groups are rewritten in document order.
        Map<String, BranchGroup> mergeGroups = new LinkedHashMap<String, BranchGroup>();

        // Only direct children of scope are grouped; deeper nodes are reached later through the
        // ancestor stacks.
        for (ChildIterator it = new ChildIterator((ChildList) scope.childNodes()); it.hasNext();) {
            Node2 child = (Node2) it.next();
            if (child instanceof NamedNode) {
                NamedNode named = (NamedNode) child;
                BranchGroup group = mergeGroups.get(named.getName());
                if (group == null) {
                    mergeGroups.put(named.getName(), new BranchGroup(named));
                } else {
                    // A later NamedNode with a name already seen replaces the head, so the last
                    // one wins. Example: children NamedNode x, TagSelector x, NamedNode x give one
                    // group whose head is the second NamedNode and whose branches hold the one
                    // tag.
                    group.head = named;
                }
            } else if (child instanceof TagSelector) {
                TagSelector tag = (TagSelector) child;
                BranchGroup group = mergeGroups.get(tag.name());
                // A group may start from a tag before its head is seen; the head is filled in if a
                // NamedNode of the same name follows.
                if (group == null) {
                    String key = tag.name();
                    BranchGroup created = new BranchGroup(tag.name());
                    mergeGroups.put(key, created);
                    group = created;
                }
                group.branches.add(tag);
            }
        }

        for (BranchGroup group : mergeGroups.values()) {
            // Groups with only a head or only branches are left untouched.
            if (group.head != null && !group.branches.isEmpty()) {
                // One stack per branch in branch order, then the head's stack last, so index 0
                // always belongs to the first branch.
                ArrayList<Stack<Node2>> ancestorStacks = new ArrayList<Stack<Node2>>();
                for (TagSelector branch : group.branches) {
                    Stack<Node2> stack = ancestorStack(branch);
                    ancestorStacks.add(stack);
                }
                Stack<Node2> headStack = ancestorStack(group.head);
                ancestorStacks.add(headStack);

                // Deepest Node shared by the head and all branches.
                Node2 commonAncestor = null;
                {
                    // Pops shared root-side nodes off all stacks while every top is the same
                    // object. A shared Node becomes commonAncestor and clears items, while a
                    // shared non-Node is parked in items. On the first mismatch or empty stack,
                    // parked nodes are pushed back onto every stack deepest first, so each stack
                    // again starts just below commonAncestor. Example: tops T,T then X,X then a,b
                    // pop T and X; if X is not a Node it is restored.
                    Node2 common = null;
                    Stack<Node2> items = new Stack<Node2>();
                    LOOP:
                    while (true) {
                        find_common:
                        {
                            for (Stack<Node2> stack : ancestorStacks) {
                                if (stack.isEmpty()) {
                                    break find_common;
                                }
                                // The first stack's top sets the candidate; every other stack must
                                // hold that same object, compared by identity.
                                if (common == null) {
                                    common = stack.peek();
                                } else if (stack.peek() == common) {
                                    continue;
                                } else {
                                    break find_common;
                                }
                            }
                            for (Stack<Node2> stack : ancestorStacks) {
                                stack.pop();
                            }
                            if (common instanceof Node) {
                                commonAncestor = (Node) common;
                                items.clear();
                            } else {
                                items.push(common);
                            }
                            common = null;
                            continue;
                        }
                        for (; !items.isEmpty();) {
                            for (int i = 0, n = ancestorStacks.size(); i < n; ++i) {
                                ancestorStacks.get(i).push(items.peek());
                            }
                            items.pop();
                        }
                        break LOOP;
                    }
                }

                // Special case: the deepest shared Node is a comparison and the group has exactly
                // one branch. It applies only when head and branch each sit in a CompoundSelector
                // whose TypedPairNode is a direct child of that comparison.
                if ((commonAncestor instanceof ComparisonExpression) && group.branches.size() == 1) {
                    Node2 headSelector = group.head.parent;
                    Node2 headPairNode = headSelector.parent;
                    Node2 branch = group.branches.get(0);
                    Node2 branchSelector = branch.parent;
                    boolean tryCommonParent = headSelector instanceof CompoundSelector && branchSelector instanceof CompoundSelector
                            && headPairNode instanceof TypedPairNode && headPairNode.parent == commonAncestor;

                    if (tryCommonParent) {
                        {
                            // The head side was checked above; this confirms the branch side has
                            // the same shape.
                            Node2 branchPairNode = branchSelector.parent;
                            if (!(branchPairNode instanceof TypedPairNode && branchPairNode.parent == commonAncestor)) {
                                tryCommonParent = false;
                            }
                        }
                    }

                    if (tryCommonParent) {
                        ComparisonExpression comparison = (ComparisonExpression) commonAncestor;
                        TypedPairNode headPair = (TypedPairNode) headSelector.parent;
                        CompoundSelector branchCompound = (CompoundSelector) branchSelector;
                        TypedPairNode branchPair = (TypedPairNode) branchCompound.parent;

                        // Join the nodes.
                        if (branchPair.nextSibling != headPair) {
                            // Detaching first lets the comparison's right side reinsert branchPair
                            // through moveChild with headPair as reference; when branchPair
                            // already sits right before headPair nothing moves.
                            branchPair.detach();
                            ((TypedChildren) comparison.getRight()).moveChild(headPair, branchPair);
                        }

                        // Remove, merge.
                        CompoundSelector headCompound = (CompoundSelector) headSelector;
                        // Both the tag and the head are removed outright, and a selector left with
                        // no children is dropped too, so neither pair keeps an empty
                        // CompoundSelector.
                        branch.detach();
                        group.head.detach();
                        if (branchCompound.children().isEmpty()) {
                            branchCompound.detach();
                        }
                        if (headCompound.children().isEmpty()) {
                            headCompound.detach();
                        }
                        // Skips the general merge for this group.
                        continue;
                    }
                }

                // The search above popped the stacks down to below commonAncestor, so they are
                // rebuilt before the second search.
                ancestorStacks.clear();
                for (TagSelector branch : group.branches) {
                    Stack<Node2> stack = ancestorStack(branch);
                    ancestorStacks.add(stack);
                }
                ancestorStacks.add(ancestorStack(group.head));

                // Deepest CompoundSelector shared by the head and all branches.
                CompoundSelector commonAncestorSelector = null;
                {
                    // Same trimming as before, but only a CompoundSelector updates the result.
                    // Shared nodes below the last one found are restored, so afterward each
                    // stack's top is the node directly beneath commonAncestorSelector on that
                    // path.
                    Node2 common = null;
                    Stack<Node2> items = new Stack<Node2>();
                    LOOP2:
                    while (true) {
                        find_common:
                        {
                            for (Stack<Node2> stack : ancestorStacks) {
                                if (stack.isEmpty()) {
                                    break find_common;
                                }
                                if (common == null) {
                                    common = stack.peek();
                                } else if (stack.peek() == common) {
                                    continue;
                                } else {
                                    break find_common;
                                }
                            }
                            for (Stack<Node2> stack : ancestorStacks) {
                                stack.pop();
                            }
                            if (common instanceof CompoundSelector) {
                                commonAncestorSelector = (CompoundSelector) common;
                                items.clear();
                            } else {
                                items.push(common);
                            }
                            common = null;
                            continue;
                        }
                        for (; !items.isEmpty();) {
                            for (int i = 0, n = ancestorStacks.size(); i < n; ++i) {
                                ancestorStacks.get(i).push(items.peek());
                            }
                            items.pop();
                        }
                        break LOOP2;
                    }
                }

                // Without a shared CompoundSelector the group is left as is.
                if (commonAncestorSelector != null) {

                    // When the shared selector sits inside a phrasing node, the head is removed
                    // and branches get string literals instead of a new selector being built.
                    if (Node2.isPhrasingNode(commonAncestorSelector.parent)) {
                        Node2 selectorParent = commonAncestorSelector.parent;
                        // next is what follows selectorParent: its next sibling or, when it is
                        // last, whatever followingNode returns for its parent.
                        Node2 next = selectorParent.nextSibling;
                        if (next == null && selectorParent.parent != null) {
                            next = selectorParent.parent.followingNode();
                        }
                        // First node after the head, climbing up until a next sibling exists.
                        Node2 walk = group.head;
                        Node2 following;
                        while (true) {
                            following = walk.nextSibling;
                            if (following != null) {
                                break;
                            }
                            walk = walk.parent;
                        }
                        // Proceeds only when the head is followed by whatever comes after
                        // selectorParent, or by an update child of the same for loop (ListNode).
                        if (following == next || (selectorParent instanceof ListNode && following.getTokenType() == ListNode.REST_TYPE && following.parent == selectorParent)) {
                            // opt turns true when selectorParent already holds a string literal or
                            // NamedNode2 whose text equals the group key, or later when a branch
                            // lies under another phrasing node below selectorParent; it decides
                            // whether selectorParent is wrapped.
                            boolean opt = false;
                            for (ChildIterator it2 = new ChildIterator((ChildList) selectorParent.childNodes()); it2.hasNext();) {
                                Node2 v = (Node2) it2.next();
                                if ((v instanceof StringLiteralNode && Strings.equals(((StringLiteralNode) v).stringValue(), group.key)) || (v instanceof NamedNode2 && Strings.equals(((NamedNode2) v).getText(), group.key))) {
                                    opt = true;
                                }
                            }
                            // firstElement of each stack is the node the stack was built from, so
                            // this acts on the branches and passes over the head's stack.
                            for (Stack<Node2> stack : ancestorStacks) {
                                Node2 v = stack.firstElement();
                                if (v instanceof TagSelector) {
                                    boolean reject = false;
                                    Node2 var = v;
                                    // Climbs from the branch toward selectorParent; meeting
                                    // another phrasing node first marks the branch as rejected. A
                                    // climb that reaches null without meeting either leaves it
                                    // unrejected.
                                    while (var != null) {
                                        if (var == selectorParent) {
                                            break;
                                        }
                                        if (Node2.isPhrasingNode(var)) {
                                            reject = true;
                                            opt = true;
                                            break;
                                        }
                                        var = var.parent;
                                    }
                                    int kind = ((TagSelector) v).kind;
                                    // A rejected branch gets a literal holding the group key, any
                                    // other an empty literal; both keep the branch's kind, and the
                                    // branch itself stays in place.
                                    v.insertBefore(reject ? new StringLiteralNode(kind, group.key) : new StringLiteralNode(kind));
                                }
                            }
                            group.head.detach();
                            if (opt) {
                                // The replacement receives this visitor and the whole group.
                                selectorParent.replaceWith(new WrapperMapper(this, group));
                            }
                            continue;
                        }
                    }

                    // pending holds the distinct top nodes, one per path, directly under
                    // commonAncestorSelector; shared tops collapse into one entry. The loop below
                    // grows a run of siblings until every pending node is covered.
                    Set<Node2> pending = new LinkedHashSet<Node2>();
                    LinkedList<Node2> out = new LinkedList<Node2>();
                    // first is the top of the first branch's stack, the point the run grows from.
                    Node2 first = ancestorStacks.get(0).peek();
                    // An emptied stack means a path ends at the shared selector itself; such a
                    // group is skipped.
                    boolean complete = true;
                    for (Stack<Node2> item : ancestorStacks) {
                        if (item.isEmpty()) {
                            complete = false;
                            break;
                        }
                        pending.add(item.peek());
                    }
                    if (!complete) {
                        continue;
                    }

                    // The run grows forward first: while a pending node still lies at or after
                    // forward, the loop at the bottom walks on, adding Node siblings to the end of
                    // out. Once none lies ahead, the run grows backward from before first in the
                    // same way, adding to the front.
                    Node2 forward = first;
                    while (true) {
                        boolean pendingAhead = false;
                        for (Node2 probe = forward; probe != null && !pending.isEmpty(); probe = probe.nextSibling) {
                            if (pending.contains(probe)) {
                                pendingAhead = true;
                                break;
                            }
                        }

                        if (!pendingAhead) {
                            if (!pending.isEmpty()) {
                                Node2 backward = first.prevSibling;
                                while (true) {
                                    boolean pendingBehind = false;
                                    for (Node2 probe = backward; probe != null && !pending.isEmpty(); probe = probe.prevSibling) {
                                        if (pending.contains(probe)) {
                                            pendingBehind = true;
                                            break;
                                        }
                                    }
                                    if (!pendingBehind) {
                                        break;
                                    }
                                    for (; backward != null && !pending.isEmpty(); backward = backward.prevSibling) {
                                        if (backward instanceof Node) {
                                            out.addFirst(backward);
                                        }
                                        if (pending.remove(backward)) {
                                            break;
                                        }
                                    }
                                }
                            }

                            // A pending node found in neither direction is not a sibling of first,
                            // so the group is abandoned; this break leaves the loop and moves to
                            // the next group.
                            if (!pending.isEmpty()) {
                                break;
                            }

                            // next and prev are the neighbours just outside the collected run and
                            // serve as anchors for placing the new node.
                            Node2 next = out.getLast().nextSibling;
                            Node2 prev = out.getFirst().prevSibling;
                            CompoundSelector newSelf = new CompoundSelector();
                            TypedChildren newChildren = newSelf.children();

                            // tailTagSet is every branch of the group; the two bound sets are
                            // filled from commonAncestor's direct children below.
                            Set<TagSelector> tailTagSet = new HashSet<TagSelector>(group.branches);
                            Set<TagSelector> tailTagsBound = new HashSet<TagSelector>();
                            Set<StringLiteralNode> tailEmptyBound = new HashSet<StringLiteralNode>();

                            boolean hasCustomTags = false;
                            // hasCustomTags becomes true when any stack not built from the head
                            // contains a node matching NodePredicate; the first hit ends the
                            // search.
                            for (Stack<Node2> item : ancestorStacks) {
                                if (Iterables.getFirstOrNull(item) != group.head) {
                                    hasCustomTags = Iterables.any(item, new NodePredicate(this));
                                    if (hasCustomTags) {
                                        break;
                                    }
                                }
                            }

                            {
                                // state turns true at the head, so only branches after the head
                                // among commonAncestor's children count as tail-bound, while null
                                // or empty string literals are collected wherever they stand.
                                // Example: children branch a, head, branch b and an empty literal
                                // give tailTagsBound {b} and tailEmptyBound {that literal}.
                                boolean state = false;
                                for (ChildIterator it3 = new ChildIterator((ChildList) commonAncestor.childNodes()); it3.hasNext();) {
                                    Node2 v = (Node2) it3.next();
                                    if (v == group.head) {
                                        state = true;
                                    } else if (state && v instanceof TagSelector && tailTagSet.contains(v)) {
                                        tailTagsBound.add((TagSelector) v);
                                    } else if (v instanceof StringLiteralNode) {
                                        StringLiteralNode constant = (StringLiteralNode) v;
                                        if (Strings.isNullOrEmpty(constant.stringValue())) {
                                            tailEmptyBound.add(constant);
                                        }
                                    }
                                }
                            }
                            boolean hasCustomSelector = !tailTagsBound.isEmpty();
                            // Moves each collected node out of its place into the new selector,
                            // keeping document order.
                            for (Node2 item : out) {
                                item.detach();
                                newChildren.owner.appendChild((Node) item, newChildren.nodeType);
                            }
                            group.head.detach();

                            Node newTypeSelector;
                            // With tail-bound branches the selector becomes the predicate of a
                            // PairTerm over a true constant, with a NamedNode2 appended unless the
                            // last child is a block node. It is wrapped in a PathNode named after
                            // the head only when custom tags were found.
                            if (hasCustomSelector) {
                                PairTerm pair = new PairTerm(new ConstantNode(-34, Boolean.TRUE));
                                pair.setChildOfType(Terms.PREDICATE_KEY, newSelf);
                                if (!Node2.isBlockNode(Iterables.getLastOrNull(newSelf.children()))) {
                                    TypedChildren selfChildren = newSelf.children();
                                    selfChildren.owner.appendChild(new NamedNode2(-34), selfChildren.nodeType);
                                }
                                if (hasCustomTags) {
                                    newTypeSelector = new PathNode(group.head.getName(), pair);
                                } else {
                                    newTypeSelector = pair;
                                }
                            } else if (newSelf.children().hasSingleMatch() && Node2.isPhrasingNode(newSelf.children().first())) {
                                Node text = (Node) newSelf.children().first();
                                text.detach();
                                newTypeSelector = new PathNode(group.head.getName(), text);
                            } else {
                                newTypeSelector = new PathNode(group.head.getName(), newSelf);
                            }

                            // Placement: under a selector held by a NamedNode, the new node is
                            // appended to the CompoundSelector reached by descending; otherwise it
                            // goes by next, then prev, else it is appended to the shared selector.
                            Node2 anch = commonAncestorSelector;
                            if (anch.parent instanceof NamedNode) {
                                // Descend through selectors held by named nodes to the innermost one.
                                while (anch != null) {
                                    if (!(anch.parent instanceof NamedNode)) {
                                        break;
                                    }
                                    anch = Iterables.getFirstOrNull(anch.childrenOfType(CompoundSelector.class));
                                }
                                // With no CompoundSelector to descend to, the loop ends here. The
                                // run has already been moved and the head detached, but neither
                                // the new node nor the branch markers are placed.
                                if (anch == null) {
                                    break;
                                }
                                anch.appendChild(newTypeSelector, CompoundSelector.CHILDREN_KIND);
                            } else if (next != null) {
                                anch.insertAfter(next, newTypeSelector, CompoundSelector.CHILDREN_KIND);
                            } else if (prev != null) {
                                anch.insertAfterOrAppend(prev, newTypeSelector, CompoundSelector.CHILDREN_KIND);
                            } else {
                                TypedChildren selectorChildren = commonAncestorSelector.children();
                                selectorChildren.owner.appendChild(newTypeSelector, selectorChildren.nodeType);
                            }

                            // A marker takes each branch's place. A tail-bound branch gets
                            // a string literal that carries the branch name only when custom tags
                            // were found; any other branch gets a NamedNode2 with its name.
                            for (TagSelector branch : group.branches) {
                                Node branchSelector;
                                if (tailTagsBound.contains(branch)) {
                                    StringLiteralNode constant = new StringLiteralNode(-34);
                                    branchSelector = constant;
                                    if (hasCustomTags) {
                                        constant.setStringValue(branch.name());
                                    }
                                } else {
                                    NamedNode2 tn = new NamedNode2(-34);
                                    branchSelector = tn;
                                    tn.setText(branch.name());
                                }
                                // Each branch stays in the tree; its marker is inserted in front
                                // of it.
                                branch.insertBefore(branchSelector);
                            }

                            // Only for the PairTerm form with empty literals: a NamedFunction
                            // replaces the first TypeMatchPredicate match along the siblings
                            // starting at newTypeSelector.
                            if (hasCustomSelector && !tailEmptyBound.isEmpty()) {
                                Node2 target = Iterables.find(new SiblingChain(newTypeSelector), new TypeMatchPredicate(this));
                                if (target != null) {
                                    // The name is the head name followed by a fixed suffix decoded
                                    // from encodedChars, and every empty literal collected earlier
                                    // is given this same name.
                                    String key2 = group.head.getName() + decodeString(0, 6, 11665);
                                    target.replaceWith(new NamedFunction(this, key2, target));
                                    for (StringLiteralNode literal : tailEmptyBound) {
                                        literal.setStringValue(key2);
                                    }
                                }
                            }

                            // One rewrite per group; the break leaves the span loop.
                            break;
                        }

                        // Walks on from forward, adding Node siblings to out until a pending node
                        // is removed; forward then stays on that node for the next round.
                        for (; forward != null && !pending.isEmpty(); forward = forward.nextSibling) {
                            if (forward instanceof Node) {
                                out.addLast(forward);
                            }
                            if (pending.remove(forward)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // Decodes a slice of encodedChars with the given key.
    private static String decodeString(int start, int end, int key) {
        // Output length is end minus start, so start must not exceed end and end must not exceed
        // the six elements, or allocation or indexing throws. Each char is the element XORed with
        // key, truncated to 16 bits.
        char[] dst = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            dst[i] = (char) (BranchMerger.encodedChars[start + i] ^ key);
        }
        return new String(dst);
    }

}
