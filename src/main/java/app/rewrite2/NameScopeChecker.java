/*
 * Moves local declarations to where their names are first used and marks names that are never
 * written as final, rewriting the tree in place. visitTree walks the tree and does two jobs. It
 * detaches declarations from each block and queues PendingEdit entries through collectMatches and
 * scanDeclarations. It also adds the FINAL modifier to element terms whose symbols
 * RemovedNameCollector finds no write for. visit then replays the queue. Each edit is first judged
 * by checkEdit, which uses a NullnessAnalysis and a NameUsageVisitor count. Then a new ScopedNode
 * is inserted next to the use, and pending is cleared at the end of visit.
 */
package app.rewrite2;

import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.TypeNode;
import app.types.TypeUtils;

import ast.Attribute;
import ast.ChildChain;
import ast.Clause;
import ast.CombinatorSelector;
import ast.ComparableNode;
import ast.Condition;
import ast.Conditional;
import ast.DisjunctionNode;
import ast.Equality;
import ast.EnumLiteral;
import ast.ExprNode;
import ast.ExprResolver;
import ast.FieldNode;
import ast.FunctionNode;
import ast.LinkNode;
import ast.ListNode;
import ast.NamedNode;
import ast.NamedPair;
import ast.NamedTerm;
import ast.Node;
import ast.Node2;
import ast.NullnessAnalysis;
import ast.OperationNode;
import ast.PairNode;
import ast.RefTerm;
import ast.Root;
import ast.NullState;
import ast.ScopedNode;
import ast.CompoundSelector;
import ast.Terms;
import ast.TripleTerm;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedPairNode;
import ast.ValueTerm;
import ast.PairTerm;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.location.TaggedNode;
import app.node.ReferenceInfo;

import ast.BaseVisitor;
import codec2.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public class NameScopeChecker implements NodeVisitor {
    /**
     * Table that decode XORs, entry by entry, with a key to build the message for the
     * constructor's null check.
     */
    private static short[] charTable = {8128, 8140, 8141, 8151, 8134, 8155, 8151};

    /**
     * Edits queued during visitTree and consumed by visit; shared by every
     * collectMatches/recordIfMatch call on this instance.
     */
    public final List<PendingEdit> pending = new ArrayList<>();
    /**
     * Shared with nested checkers and with the ExprResolver; visitTree temporarily clears its
     * annotation and signature for Attribute subtrees.
     */
    public final ConnectionState context;

    public NameScopeChecker(ConnectionState connection) {
        Objects.requireNonNull(connection, decode(0, 7, 8099));
        this.context = connection;
    }

    /**
     * XORs each table entry in the half-open range [start, end) with key, one char per entry; for
     * example start 0, end 7 yields a 7-char string.
     */
    private static String decode(int start, int end, int key) {
        char[] token = new char[end - start];
        final int numIters = end - start;

        for (int i = 0; i < numIters; i++) {
            int absIdx = start + i;
            token[i] = (char) (charTable[absIdx] ^ key);
        }

        return new String(token);
    }

    /**
     * Recursive pass over node and its descendants; analysis is created lazily for the first block
     * met and then passed down unchanged to its children.
     */
    public final void visitTree(final Node2 node, NullnessAnalysis analysis) {
        final Modifier2 finalModifier = Modifier2.FINAL;
        if (node instanceof CompoundSelector) {
            CompoundSelector block = (CompoundSelector) node;
            ArrayList<ScopedNode> declarations = new ArrayList<>();
            // Only direct children of the block are gathered here; declarations inside nested
            // blocks are handled when the recursion reaches those blocks.
            TypedChildIterator childIterator = new TypedChildIterator(block.children());

            while (childIterator.hasNext()) {
                Node child = (Node) childIterator.next();
                if (child instanceof ScopedNode) {
                    declarations.add((ScopedNode) child);
                }
            }

            // Every collected declaration is detached before any use is searched for, so the scans
            // below no longer see the old declaration sites; a declaration whose name has no use
            // gets no edit and is not put back.
            if (!declarations.isEmpty()) {
                Iterator<ScopedNode> iterator = declarations.iterator();
                while (iterator.hasNext()) {
                    iterator.next().detach();
                }
            }

            // One analysis per top-level call; nested blocks reuse the one built for the outermost
            // block reached with null.
            if (analysis == null) {
                analysis = new NullnessAnalysis(block, new ExprResolver(this.context));
            }

            Iterator<ScopedNode> iterator = declarations.iterator();
            while (iterator.hasNext()) {
                ScopedNode scopedNode = iterator.next();
                // The first name in the declaration's scope is taken as the declared name, and its
                // NAME_KEY reference is carried into the edit so the rebuilt declaration keeps it.
                String name = ((NamedTerm) scopedNode.childScope().first()).getName();
                ReferenceInfo reference = scopedNode.getValue(TypeKeys.NAME_KEY);
                collectMatches(analysis, block, scopedNode.getOwner(), name, reference, true);
            }
        }

        // For type and equality nodes, gathers the symbol of each element term; symbols that
        // survive RemovedNameCollector are never written inside node and get the FINAL modifier.
        if (node instanceof ast.TypeNode || node instanceof Equality) {
            HashSet<ContainerNode> symbols = new HashSet<>();
            TypedChildren elements = new TypedChildren(node, Terms.ELEM_KEY);
            HashMap<ContainerNode, ValueTerm> termsBySymbol = new HashMap<>();
            HashMap<String, ContainerNode> symbolsByName = new HashMap<>();
            TypedChildIterator elementIterator = new TypedChildIterator(elements);

            // Terms without a TYPE_KEY symbol are skipped; symbolsByName lets the collector
            // resolve a write by name when the written term carries no symbol.
            while (elementIterator.hasNext()) {
                ValueTerm term = (ValueTerm) elementIterator.next();
                ContainerNode symbol = (ContainerNode) term.getValue(TypeKeys.TYPE_KEY);

                if (symbol != null) {
                    symbols.add(symbol);
                    termsBySymbol.put(symbol, term);
                    symbolsByName.put(term.getKey(), symbol);
                }
            }

            // The collector removes from symbols every symbol it sees written, so only unwritten
            // ones are left afterwards.
            node.accept(new RemovedNameCollector(symbols, symbolsByName), null);
            Iterator<ContainerNode> symbolIterator = symbols.iterator();

            // Symbols still left after the collector ran get the modifier, unless they already have it.
            while (symbolIterator.hasNext()) {
                ContainerNode symbol = symbolIterator.next();
                ValueTerm term = termsBySymbol.get(symbol);

                // Scans the term's existing modifiers so that FINAL is appended once at most.
                if (term != null) {
                    TypedChildIterator modifierIterator = new TypedChildIterator(term.getNodes());

                    boolean present = false;
                    while (modifierIterator.hasNext()) {
                        EnumLiteral modifier = (EnumLiteral) modifierIterator.next();
                        if (modifier.value == finalModifier) {
                            present = true;
                            break;
                        }
                    }

                    if (!present) {
                        term.appendChild(new EnumLiteral(finalModifier), Clause.NODE_TYPE2);
                    }
                }
            }
        }

        // Attribute children are handled by a fresh checker with its own pending list, which runs
        // its edits before this pass continues with the next sibling.
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            // The annotation and signature are nulled for the nested run and restored in finally,
            // so the outer walk sees them unchanged even if the nested visit throws.
            if (child instanceof Attribute) {
                app.types.Annotation annotation = this.context.annotation;
                MethodSignature signature = this.context.signature;
                this.context.annotation = null;
                this.context.signature = null;

                try {
                    new NameScopeChecker(this.context).visit(child);
                } finally {
                    this.context.annotation = annotation;
                    this.context.signature = signature;
                }
            } else {
                visitTree(child, analysis);
            }
        }

    }

    /**
     * Turns an assignment statement into a pending edit: the candidate must be a LinkNode whose
     * owner is an OperationNode with operation code 1 and a NamedPair named name on its left;
     * returns whether it queued one.
     */
    public final boolean recordIfMatch(CompoundSelector parent, Node candidate, ExprNode scope, String name) {
        boolean matched = false;

        if (candidate instanceof LinkNode) {
            Condition owner = ((LinkNode) candidate).getOwnerNode();
            OperationNode operation;
            // The assignment form of PendingEdit is used, so visit later rewrites that statement
            // into a declaration with the right-hand side as initializer.
            if (owner instanceof OperationNode && (operation = (OperationNode) owner).operation == 1
                && operation.leftOperand() instanceof NamedPair) {
                NamedPair pair = (NamedPair) operation.leftOperand();
                if (Strings.equals(pair.getName(), name)) {
                    ReferenceInfo reference = pair.getValue(TypeKeys.NAME_KEY);
                    pending.add(new PendingEdit(scope, name, reference, operation, parent));
                    matched = true;
                }
            }
        }

        return matched;
    }

    /**
     * Decides where the declaration of name should go inside parent and queues the edits;
     * recursion into nested blocks can queue more than one edit for a single declaration.
     */
    public final void collectMatches(
        NullnessAnalysis analysis, CompoundSelector parent, ExprNode scope, String name, ReferenceInfo reference, boolean lenient
    ) {
        // Receives the first child of parent that uses name; scanDeclarations resets its payload
        // on every call.
        TaggedNode scanTarget = new TaggedNode(9, null);
        boolean clean = scanDeclarations(analysis, name, lenient, parent, scanTarget, null);

        // No child uses the name, so nothing is queued.
        if (scanTarget.payload == null) {
            return;
        }

        // A clean scan means the uses in parent can be pushed into nested blocks; otherwise the
        // declaration is placed at the first use.
        if (clean) {
            TypedChildIterator childIterator = new TypedChildIterator(parent.children());

            while (childIterator.hasNext()) {
                Node child = (Node) childIterator.next();
                if (!containsName(child, name)) {
                    continue;
                }

                boolean descend = true;
                // When the first use is a list holding the assignment itself, that assignment
                // becomes the declaration and the list's children are not searched further.
                if (child instanceof ListNode && child == scanTarget.payload) {
                    ListNode listNode = (ListNode) child;
                    TypedChildIterator itemIterator = new TypedChildIterator(listNode.items());
                    while (itemIterator.hasNext()) {
                        Node item = (Node) itemIterator.next();
                        if (recordIfMatch(parent, item, scope, name)) {
                            descend = false;
                            break;
                        }
                    }
                }

                // Searches the child's direct sub-blocks, and the sub-blocks one level inside
                // scope nodes, for their own placement of the declaration.
                if (descend) {
                    Node2 next;
                    for (Node2 current = child.firstChild; current != null; current = next) {
                        if (current == null) {
                            throw new NoSuchElementException();
                        }

                        next = current.nextSibling;
                        if (current instanceof CompoundSelector) {
                            collectMatches(analysis, (CompoundSelector) current, scope, name, reference, lenient);
                        } else if (isScope(current)) {
                            Node2 nextInner;
                            for (Node2 inner = current.firstChild; inner != null; inner = nextInner) {
                                if (inner == null) {
                                    throw new NoSuchElementException();
                                }

                                nextInner = inner.nextSibling;
                                if (inner instanceof CompoundSelector) {
                                    collectMatches(analysis, (CompoundSelector) inner, scope, name, reference, lenient);
                                }
                            }
                        }
                    }
                }

                // Rescans the children after this one; a failed rescan with a later use means the
                // uses cannot all stay nested, so the declaration goes at that later use and the
                // search ends.
                if (!scanDeclarations(analysis, name, lenient, parent, scanTarget, child) && scanTarget.payload != null) {
                    if (!recordIfMatch(parent, (Node) scanTarget.payload, scope, name)) {
                        PendingEdit edit = new PendingEdit(scope, name, reference, (Node) scanTarget.payload, parent);
                        pending.add(edit);
                    }

                    return;
                }
            }
        } else if (!recordIfMatch(parent, (Node) scanTarget.payload, scope, name)) {
            PendingEdit edit = new PendingEdit(scope, name, reference, (Node) scanTarget.payload, parent);
            pending.add(edit);
        }

    }

    /**
     * Judges an edit: hasConflicts is true when the nullness analysis from the edit's start to its
     * block collects any node, and removable is true when the usage count in scope stays below two
     * without the visitor stopping early.
     */
    public final Verdict checkEdit(PendingEdit edit, Node2 scope) {
        CompoundSelector parent = edit.root;
        NullnessAnalysis analysis = new NullnessAnalysis(this.context, parent);
        Node start = edit.target;
        if (start == null) {
            // An assignment edit has no target, so the analysis starts at the LinkNode that holds
            // the assignment.
            start = (LinkNode) ((Node2) edit.assignment).parent;
        }

        // The range must be set before run; run then tracks edit.name starting from
        // NullState.NULL.
        analysis.setRange(start, parent);
        analysis.run(edit.name, NullState.NULL);
        final boolean hasConflicts = !analysis.collectedNodesView.isEmpty();
        // Counting starts from the given scope node, and edit.assignment lets the visitor accept
        // the edit's own assignment even inside nested constructs.
        NameUsageVisitor counter = new NameUsageVisitor(edit.name, edit.assignment);
        scope.accept(counter, null);
        // Example: a single write outside nested constructs gives count 1 and done false, so
        // removable is true and visit adds FINAL.
        final boolean removable = counter.count < 2 && !counter.done;

        return new Verdict(removable, hasConflicts);
    }

    /**
     * Returns true if node reads or writes targetName, treating any construct that redeclares the
     * name as shadowing it, so no match is reported inside it.
     */
    public static boolean containsName(Node2 node, String targetName) {
        // For a field node, only its child conditions are searched and its other children are
        // ignored.
        if (node instanceof FieldNode) {
            FieldNode field = (FieldNode) node;

            TypedChildIterator iterator = new TypedChildIterator(field.getChildren());
            while (iterator.hasNext()) {
                Condition element = (Condition) iterator.next();
                if (containsName(element, targetName)) {
                    return true;
                }
            }

            return false;
        }

        Iterator iterator;
        // Inside an attribute, only the first scope child of each PairNode and the bounds of each
        // TypeNode count as uses.
        if (node instanceof Attribute) {
            Attribute attribute = (Attribute) node;

            for (iterator = Iterables.filterInstances(attribute.getPlainChildren(), PairNode.class).iterator(); iterator.hasNext();) {
                PairNode pair = (PairNode) iterator.next();
                if (!pair.scopeChildren().isEmpty() && containsName((Node2) Iterables.getFirst(pair.scopeChildren()), targetName)) return true;
            }

            for (iterator = Iterables.filterInstances(attribute.getPlainChildren(), ast.TypeNode.class).iterator(); iterator.hasNext();) {
                ast.TypeNode typeNode = (ast.TypeNode) iterator.next();
                if (containsName((Node2) typeNode.getBounds(), targetName)) {
                    return true;
                }
            }

            return false;
        }

        // A NamedPair with the target name is a direct use and ends the search with true.
        if (node instanceof NamedPair && Strings.equals(((NamedPair) node).getName(), targetName))
            return true;

        // A list that declares the name in any ScopedNode item shadows it, so the whole list
        // reports false even if other items use the name.
        if (node instanceof ListNode) {
            TypedChildIterator itemIterator = new TypedChildIterator(((ListNode) node).items());
            while (itemIterator.hasNext()) {
                Node item = (Node) itemIterator.next();
                if (item instanceof ScopedNode) {
                    TypedChildIterator nameIterator = new TypedChildIterator(((ScopedNode) item).childScope());
                    while (nameIterator.hasNext()) {
                        if (Strings.equals(((NamedTerm) nameIterator.next()).getName(), targetName)) {
                            return false;
                        }
                    }
                }
            }
        }

        // Extras of a comparable node declare names; declaring the target name shadows it for this
        // subtree.
        if (node instanceof ComparableNode) {
            TypedChildIterator extraIterator = new TypedChildIterator(((ComparableNode) node).getExtras());
            while (extraIterator.hasNext()) {
                ScopedNode extra = (ScopedNode) extraIterator.next();
                if (Strings.equals(((NamedTerm) Iterables.getFirst(extra.childScope())).getName(), targetName)) {
                    return false;
                }
            }
        }

        // A function node labelled with the name, or a reference term naming it, also shadows the
        // name.
        if (node instanceof FunctionNode && Strings.equals(((FunctionNode) node).getLabel(), targetName)) {
            return false;
        }

        if (node instanceof RefTerm && Strings.equals(((RefTerm) node).getRefName(), targetName)) {
            return false;
        }

        // No shadowing found, so the search goes depth-first through the children and stops at the
        // first match.
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            if (containsName(child, targetName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scope nodes hold their own sub-blocks; collectMatches and canRemoveName look through them,
     * one level deep, for nested blocks.
     */
    public static boolean isScope(Node2 node) {
        return node.firstChildOfType(Terms.PREDICATE_KEY) instanceof CompoundSelector
            || node instanceof ComparableNode
            || node instanceof RefTerm
            || node instanceof TypedPairNode;
    }

    /**
     * Tests whether node, the first user of name in parent, allows the declaration of name to be
     * moved there. Unless lenient, phrasing nodes are refused.
     */
    public static boolean canRemoveName(
            NullnessAnalysis analysis, CompoundSelector parent, Node node, String name, boolean lenient) {
        if (!lenient && Node2.isPhrasingNode(node)) {
            return false;
        }

        // A list of assignments can absorb the declaration only when all its assignments share one
        // type, assign distinct names that have no existing reference target and do not read the
        // target name on their right side.
        if (node instanceof ListNode) {
            ListNode listNode = (ListNode) node;
            if (!listNode.items().isEmpty()) {
                HashSet<String> assignedNames = new HashSet<>();
                TypedChildIterator iterator = new TypedChildIterator(listNode.items());

                boolean sawName = false;
                TypeNode commonType = null;
                TaggedNode scratch = null;
                NamedPair pair;

                while (iterator.hasNext()) {
                    Node child = (Node) iterator.next();
                    // Items other than op-1 assignments owned by an OperationNode are ignored by
                    // this check.
                    if (child instanceof LinkNode && ((LinkNode) child).getOwnerNode() instanceof OperationNode) {
                        LinkNode link = (LinkNode) child;
                        Condition owner = link.getOwnerNode();
                        if (owner instanceof OperationNode) {
                            OperationNode op = (OperationNode) owner;
                            if (op.operation == 1 && op.leftOperand() instanceof NamedPair) {
                                pair = (NamedPair) op.leftOperand();
                                // An assignment whose right side reads the name cannot become its
                                // declaration, because the initializer would refer to the name
                                // being declared.
                                if (containsName(op.rightOperand(), name)) {
                                    return false;
                                }

                                ReferenceInfo reference = pair.getValue(TypeKeys.NAME_KEY);
                                // Names that are unresolved or already bound to a target reject
                                // the merge.
                                if (reference == null || reference.hasTarget()) {
                                    return false;
                                }

                                // commonType keeps the type of the first assignment; each later
                                // one must match it, so for example a second assignment of another
                                // type returns false.
                                TypeNode type = reference.category;
                                if (commonType != null) {
                                    if (!TypeUtils.isSameType(commonType, type)) {
                                        return false;
                                    }

                                    type = commonType;
                                }

                                // A name assigned twice in the same list rejects the merge.
                                if (!assignedNames.add(pair.getName())) {
                                    return false;
                                }

                                // Assignments after the target name must also be movable: their
                                // own scan must succeed and find this same list as their first
                                // use.
                                if (sawName) {
                                    if (scratch == null) {
                                        scratch = new TaggedNode(9, null);
                                    }

                                    if (!scanDeclarations(analysis, pair.getName(), lenient, parent, scratch, null)) {
                                        return false;
                                    }

                                    // The scratch payload is the first use that scanDeclarations
                                    // found for the other name; it has to be this list.
                                    if (scratch.payload != node) {
                                        return false;
                                    }
                                } else if (Strings.equals(pair.getName(), name)) {
                                    sawName = true;
                                }

                                commonType = type;
                            }
                        }
                    }
                }

                // Reached only when the target name was assigned in the list and every check above
                // passed.
                if (sawName) {
                    return true;
                }
            }
        }

        // A comparable node that declares the name in its extras already holds its declaration, so
        // the move is accepted.
        if (node instanceof ComparableNode) {
            ComparableNode comparable = (ComparableNode) node;
            if (!comparable.getExtras().isEmpty()) {
                TypedChildIterator iterator = new TypedChildIterator(comparable.getExtras());
                while (iterator.hasNext()) {
                    ScopedNode extra = (ScopedNode) iterator.next();
                    if (Strings.equals(((NamedTerm) Iterables.getFirst(extra.childScope())).getName(), name)) {
                        return true;
                    }
                }
            }
        }

        // Every other direct use must sit in a scope node and only inside its nested blocks; a use
        // in a plain child, or in a non-block grandchild of a scope, refuses the move.
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            if (!(child instanceof CompoundSelector) && containsName(child, name)) {
                // Example: a child that uses the name but is not a scope returns false at once.
                if (!isScope(child)) {
                    return false;
                }

                // Checks one level down only; uses deeper inside the grandchild are accepted.
                for (Node2 grandchild = child.firstChild; grandchild != null; grandchild = grandchild.nextSibling) {
                    if (!(grandchild instanceof CompoundSelector) && containsName(grandchild, name))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Scans parent's children after exclude for uses of targetName, storing the first user in
     * scanState.payload. Returns true when the declaration can be placed before the first use or
     * pushed into nested blocks, and false otherwise.
     */
    public static boolean scanDeclarations(
            NullnessAnalysis analysis, String targetName, boolean lenient, CompoundSelector parent, TaggedNode scanState, Node exclude) {

        // Cleared first, so a payload left by an earlier call never survives; callers read null as
        // no use found.
        scanState.payload = null;

        // A block directly under a reference term with the same name is refused and the payload
        // stays null.
        Node2 parentNode = parent.parent;
        if (parentNode instanceof RefTerm) {
            RefTerm refTerm = (RefTerm) parentNode;

            if (Strings.equals(refTerm.getRefName(), targetName)) {
                return false;
            }
        }

        TypedChildren<Node> children = parent.children();
        Node skip = exclude;

        TypedChildIterator iterator = new TypedChildIterator(children);
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            Node2 current = child;

            // Children up to and including the excluded one are skipped.
            if (skip != null) {
                if (current == skip) {
                    skip = null;
                }
                continue;
            }

            // The first matching child becomes the payload; a second matching child ends the scan
            // in the branch below.
            if (containsName(current, targetName)) {

                // A second use is met. Redeclarations and overwrites end the scan successfully,
                // and otherwise the siblings before it are checked.
                if (scanState.payload != null) {
                    // An item that declares the name, or assigns it without reading it on the
                    // right, starts a new lifetime, so the earlier uses are independent.
                    if (current instanceof ListNode) {
                        TypedChildIterator itemIterator = new TypedChildIterator(((ListNode) current).items());

                        while (itemIterator.hasNext()) {
                            Node item = (Node) itemIterator.next();
                            if (!(item instanceof ScopedNode)) {
                                if (item instanceof LinkNode) {
                                    LinkNode link = (LinkNode) item;
                                    if (link.getOwnerNode() instanceof OperationNode) {
                                        OperationNode op = (OperationNode) link.getOwnerNode();
                                        Condition left = op.leftOperand();
                                        Condition right = op.rightOperand();
                                        if (left instanceof NamedPair
                                            && Strings.equals(((NamedPair) left).getName(), targetName)
                                            && !containsName(right, targetName)) {
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                ScopedNode scoped = (ScopedNode) item;
                                TypedChildIterator nameIterator = new TypedChildIterator(scoped.childScope());
                                while (nameIterator.hasNext()) {
                                    if (Strings.equals(((NamedTerm) nameIterator.next()).getName(), targetName)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                    // A function labelled with the name, or comparable extras declaring it, also
                    // starts a fresh binding.
                    if (current instanceof FunctionNode && Strings.equals(((FunctionNode) current).getLabel(), targetName)) {
                        return true;
                    }

                    if (current instanceof ComparableNode) {
                        TypedChildIterator extraIterator = new TypedChildIterator(((ComparableNode) current).getExtras());
                        while (extraIterator.hasNext()) {
                            ScopedNode extra = (ScopedNode) extraIterator.next();
                            if (Strings.equals(((NamedTerm) Iterables.getFirst(extra.childScope())).getName(), targetName)) {
                                return true;
                            }
                        }
                    }

                    // Walks back over siblings until the list's start or a top-level node; each
                    // one using the name must let its first inner node absorb a declaration,
                    // checked leniently.
                    while (true) {
                        current = (Node2) current.prevSibling;
                        if (current == null || current.isTopLevel()) {
                            break;
                        }

                        if (containsName(current, targetName)) {
                            // The first Node reached by a ChildChain from the sibling is tested; a
                            // sibling that yields none refuses the move.
                            Node innerNode = Iterables.getFirstOrNull(Iterables.filterInstances(new ChildChain(current), Node.class));
                            if (innerNode == null || !canRemoveName(analysis, parent, innerNode, targetName, true)) {
                                return false;
                            }
                        }
                    }

                    // Every earlier use passed, so the scan ends at the second use with success.
                    return true;
                }

                // Set before the checks below so callers see the first use even when false is
                // returned; collectMatches then places the declaration at that use.
                scanState.payload = current;
                // The lenient flag is passed through, so only a non-lenient caller refuses
                // phrasing nodes here.
                if (!canRemoveName(analysis, parent, child, targetName, lenient)) {
                    return false;
                }

                // If anything comes before the first use, the nullness analysis over that range
                // must collect nothing, or the move would change what the name holds at that
                // point.
                Node previousNode = child.previousNode();
                if (previousNode != null) {
                    analysis.setRange(previousNode, parent);
                    analysis.run(targetName, NullState.NULL);
                    if (!analysis.collectedNodesView.isEmpty()) {
                        return false;
                    }
                }
            }
        }

        // Zero or one use found: returns true, with the payload null or set to that single use.
        return true;
    }

    /**
     * Collects edits over the whole tree, applies the target edits first and the assignment edits
     * after them, then clears the list.
     */
    @Override
    public void visit(Node2 node) {
        visitTree(node, null);

        Iterator<PendingEdit> iterator = pending.iterator();

        while (iterator.hasNext()) {
            PendingEdit edit = iterator.next();
            ReferenceInfo reference = edit.reference;
            // A target edit inserts a fresh declaration next to the use; its block is the target's
            // direct parent.
            if (edit.assignment == null) {
                CompoundSelector block = (CompoundSelector) ((Node2) edit.target).parent;
                Verdict verdict = checkEdit(edit, block);
                // The scope expression is cloned so each inserted declaration owns a separate
                // copy, because one declaration can produce several edits.
                ScopedNode scoped = new ScopedNode(edit.scope.clone(), edit.name, -34, null);

                // Carrying the reference keeps the new declaration linked to the same resolved
                // name as the removed one.
                if (reference != null) {
                    ((NamedTerm) scoped.childScope().first()).attributes.setValue(TypeKeys.NAME_KEY, reference);
                }

                // Names used at most once get FINAL; otherwise, when the nullness check flagged
                // conflicts, the name receives a LEFT_KEY child built from the reference's
                // category type.
                if (verdict.removable) {
                    Clause.addUnique(scoped, Modifier2.FINAL);
                } else if (verdict.hasConflicts && reference != null) {
                    NamedTerm name = (NamedTerm) scoped.childScope().first();
                    Condition typeExpression = Root.fromType(reference.category);
                    Objects.requireNonNull(name);

                    name.setChildOfType(Terms.LEFT_KEY, typeExpression);
                }

                // anchor starts at the target and moves back over any NamedNode siblings directly
                // before it; it is then handed to insertAfter.
                Node anchor = edit.target;
                // Step back over the NamedNode siblings directly before the target.
                while (anchor.prevSibling instanceof NamedNode) {
                    anchor = (Node) anchor.prevSibling;
                }

                // The insertion uses the block's own child list and node type, so the declaration
                // lands among the block's children.
                TypedChildren<Node> children = block.children();
                children.owner.insertAfter(anchor, scoped, children.nodeType);
            }
        }

        // Second pass, after all target edits are in the tree: assignment edits turn the
        // assignment statement itself into a declaration.
        iterator = pending.iterator();

        while (iterator.hasNext()) {
            PendingEdit edit = iterator.next();
            ReferenceInfo reference = edit.reference;
            OperationNode assignment = edit.assignment;

            // Target edits were handled in the first pass and are skipped here.
            if (assignment != null) {
                NamedTerm name = new NamedTerm(edit.name);
                Condition value = assignment.rightOperand();
                Node2 statement = assignment.parent;
                // Statements that are top-level or have no parent are left as they are.
                if (!statement.isTopLevel() && statement.parent != null) {
                    Node2 container = statement.parent;

                    // The verdict is taken before the value is detached, so the count and analysis
                    // see the original assignment.
                    Verdict verdict = checkEdit(edit, container);
                    // The right side is moved out of the assignment and becomes the initializer;
                    // getOrPut keeps any class and name values the value already has.
                    value.detach();
                    value.getOrPut(TypeKeys.CLASS_KEY, assignment.getValue(TypeKeys.CLASS_KEY));
                    value.getOrPut(TypeKeys.NAME_KEY, reference);
                    // Stored under LEFT_KEY, the same slot the first pass uses for the type
                    // expression.
                    name.setChildOfType(Terms.LEFT_KEY, value);
                    name.attributes.setValue(TypeKeys.NAME_KEY, reference);
                    // The declaration is built from a cloned scope under NAME_KEY, with the new
                    // name appended to its scope list.
                    ScopedNode scoped = new ScopedNode();
                    ExprNode type = edit.scope.clone();
                    scoped.setChildOfType(Terms.NAME_KEY, type);
                    TypedChildren<NamedTerm> names = scoped.childScope();
                    names.owner.appendChild(name, names.nodeType);
                    // When the assignment sits in a LinkNode statement, the declaration takes that
                    // statement's class value and the reference and goes before the statement;
                    // otherwise it goes directly before the assignment.
                    if (statement instanceof LinkNode) {
                        if (verdict.removable) {
                            Clause.addUnique(scoped, Modifier2.FINAL);
                        }

                        scoped.getOrPut(TypeKeys.CLASS_KEY, statement.getValue(TypeKeys.CLASS_KEY));
                        scoped.attributes.setValue(TypeKeys.NAME_KEY, reference);
                        statement.insertBefore(scoped);
                    } else {
                        if (verdict.removable) {
                            Clause.addUnique(scoped, Modifier2.FINAL);
                        }
                        assignment.insertBefore(scoped);
                    }
                }
            }
        }

        // Clearing lets the same checker run visit again without replaying old edits.
        pending.clear();
    }

    /**
     * Result of checkEdit: removable leads visit to add FINAL, and hasConflicts leads it to add an
     * explicit type when no FINAL is added.
     */
    public static final class Verdict {
        public final boolean removable;
        public final boolean hasConflicts;

        public Verdict(boolean removable, boolean hasConflicts) {
            this.removable = removable;
            this.hasConflicts = hasConflicts;
        }
    }

    /**
     * One queued rewrite; exactly one of target and assignment is set, and that choice selects the
     * pass in visit that applies it.
     */
    public static final class PendingEdit {
        /**
         * Table that decode XORs with a key to build the labels used by toString.
         */
        private static short[] charTable = {
            18630, 18673, 18658, 18681, 18673, 18674, 18684, 18677, 18628, 18687, 18644, 18677, 18675, 18684, 18673, 18658, 18677, 18667, 18628,
            18665, 18656, 18677, 18605, 18569, 18565, 18667, 18628, 18632, 18624, 18584, 18562, 29394, 29406, 29352,
            29343, 29324, 29335, 29343, 29340, 29330, 29339, 29379, 18330, 18326, 18431, 18392, 18373, 18387, 18372,
            18370, 18399, 18393, 18392, 18406, 18393, 18399, 18392, 18370, 18315, 30484, 30488, 30570, 30557, 30536, 30548, 30553, 30555, 30557, 30556, 30585, 30539, 30539, 30545, 30559, 30550, 30549, 30557, 30550, 30540, 30469
        };

        /**
         * The first use before which the declaration is placed, or null for an assignment edit.
         */
        public final Node target;
        public final OperationNode assignment;
        public final ExprNode scope;
        public final String name;
        public final ReferenceInfo reference;
        /**
         * The block in which the placement was decided; checkEdit starts its analysis from it.
         */
        public final CompoundSelector root;

        /**
         * Target form, used when the first use is not a plain op-1 assignment to the name.
         */
        public PendingEdit(ExprNode scope, String name, ReferenceInfo reference, Node target, CompoundSelector root) {
            this.scope = scope;
            this.name = name;
            this.reference = reference;
            this.target = target;
            this.assignment = null;
            this.root = root;
        }

        /**
         * Assignment form, produced by recordIfMatch; visit rewrites that assignment into a
         * declaration with an initializer.
         */
        public PendingEdit(ExprNode scope, String name, ReferenceInfo reference, OperationNode assignment, CompoundSelector root) {
            this.scope = scope;
            this.name = name;
            this.reference = reference;
            this.target = null;
            this.assignment = assignment;
            this.root = root;
        }

        /**
         * XORs the table entries from toSkip up to but excluding toRead with scratch, one char
         * each.
         */
        private static String decode(
                int toSkip,
                int toRead,
                int scratch
        ) {
            char[] token = new char[toRead - toSkip];
            final int end = toRead - toSkip;
            for (int i = 0; i < end; i++) {
                int absIdx = toSkip + i;
                token[i] = (char) (charTable[absIdx] ^ scratch);
            }

            return new String(token);
        }

        /**
         * Each field follows its own decoded label taken from a consecutive table range (0–23,
         * 23–31, 31–42, 42–59, 59–80); the quote and brace are appended directly.
         */
        public String toString() {
            StringBuilder builder = androidx.activity.result.a_2.a(decode(0, 23, 18576));
            builder.append(this.scope);
            builder.append(decode(23, 31, 18597));
            builder.append(this.name);
            builder.append('\'');
            builder.append(decode(31, 42, 29438));
            builder.append(this.reference);
            builder.append(decode(42, 59, 18358));
            builder.append(this.target);
            builder.append(decode(59, 80, 30520));
            builder.append(this.assignment);
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Removes from remaining every symbol that is written inside the visited node, so the caller
     * can mark the rest as final. It does not descend into attributes.
     */
    public final class RemovedNameCollector extends BaseVisitor {
        public final Set<ContainerNode> remaining;
        public final Map<String, ContainerNode> byName;

        public RemovedNameCollector(Set<ContainerNode> remaining, Map<String, ContainerNode> byName) {
            // Shares remaining and byName with the caller, so removals here are seen directly by
            // visitTree.
            super(6);
            this.remaining = remaining;
            this.byName = byName;

            app.types.NamedNode symbol;
            // Adds each remaining symbol under its display name as well, so writes that name a
            // symbol only by display name still resolve.
            for (Iterator<ContainerNode> iterator = remaining.iterator(); iterator.hasNext(); this.byName.put(symbol.getDisplayName(), (ContainerNode) symbol)) {
                symbol = iterator.next();
            }
        }

        /**
         * Any operation's left operand counts as a write: a resolved reference target is removed
         * first, otherwise the TYPE_KEY symbol or a lookup by name.
         */
        @Override
        public Object visitOperation(OperationNode operation, Object arg) {
            Void none = (Void) arg;
            Condition target = operation.leftOperand();
            ReferenceInfo reference = target.getValue(TypeKeys.NAME_KEY);
            ContainerNode symbol;
            if (reference != null && reference.hasTarget()) {
                symbol = reference.getTarget();
                this.remaining.remove(symbol);
            } else {
                symbol = (ContainerNode) target.getValue(TypeKeys.TYPE_KEY);
                if (symbol == null && target instanceof NamedPair) {
                    symbol = this.byName.get(((NamedPair) target).getName());
                }

                if (symbol != null) {
                    this.remaining.remove(symbol);
                }
            }

            this.visitChildren(operation, none);
            return null;
        }

        /**
         * Combinator kinds with ordinals 5 to 8 count as writes to their target; other kinds only
         * have their children visited.
         */
        @Override
        public Object visitCombinator(CombinatorSelector selector, Object arg) {
            Void none = (Void) arg;
            Condition target = selector.target();
            int kind = Checks.ordinalOf(selector.kind);
            if (kind == 5 || kind == 6 || kind == 7 || kind == 8) {
                ContainerNode symbol = (ContainerNode) target.getValue(TypeKeys.TYPE_KEY);
                if (symbol == null && target instanceof NamedPair) {
                    symbol = this.byName.get(((NamedPair) target).getName());
                }

                if (symbol != null) {
                    this.remaining.remove(symbol);
                }
            }

            this.visitChildren(selector, none);
            return null;
        }

        /**
         * Returns without visiting children, so writes inside attributes keep no symbol from being
         * marked final.
         */
        @Override
        public Object visitAttribute(Attribute attribute, Object arg) {
            Void none = (Void) arg;
            return null;
        }

        @Override
        public Object visitChildren(Node2 node, Object arg) {
            Void none = (Void) arg;
            super.visitChildren(node, none);
            return null;
        }
    }

    /**
     * Counts writes to name within a subtree for checkEdit. It stops with done set once a write
     * occurs at a nesting depth where a single declaration could not cover it.
     */
    public final class NameUsageVisitor extends BaseVisitor {
        private static short[] charTable = {
            1413,
            1426,
            1409,
            1434,
            1426,
            1425,
            1439,
            1430,
            1469,
            1426,
            1438,
            1430
        };

        /**
         * The edit's own assignment; it may sit at any depth without stopping the count.
         */
        public final OperationNode node;
        public final String name;
        /**
         * Number of writes seen; checkEdit treats two or more as not removable.
         */
        public int count;
        /**
         * Once set, every visit method returns false immediately and the counts stay frozen.
         */
        public boolean done;
        /**
         * Incremented while inside comparable, list, pair, function and disjunction nodes, and
         * decremented in finally so an exception cannot leave it raised.
         */
        public int depth;


        /**
         * name must not be null; node may be null, in which case no operation is exempt from the
         * depth rule.
         */
        public NameUsageVisitor(String name, OperationNode node) {
            super(6);
            Objects.requireNonNull(name, decode(0, 12, 1523));

            this.name = name;
            this.node = node;
        }

        private static String decode(int start, int end, int key) {
            char[] token = new char[end - start];
            final int numIters = end - start;

            for (int i = 0; i < numIters; i++) {
                int absIdx = start + i;
                token[i] = (char) (charTable[absIdx] ^ key);
            }

            return new String(token);
        }

        /**
         * The nesting visitors share one shape: stop if done, else visit the children with depth
         * raised by one.
         */
        @Override
        public Object visitComparable(ComparableNode comp, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                ++this.depth;

                Object result;
                try {
                    result = this.visitChildren(comp, none);
                } finally {
                    --this.depth;
                }

                return (Boolean) result;
            }
        }

        @Override
        public Object visitListNode(ListNode list, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                ++this.depth;

                Object result;
                try {
                    result = this.visitChildren(list, none);
                } finally {
                    --this.depth;
                }

                return (Boolean) result;
            }
        }

        @Override
        public Object visitPairTerm(PairTerm pair, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                ++this.depth;

                Object result;
                try {
                    result = this.visitChildren(pair, none);
                } finally {
                    --this.depth;
                }

                return (Boolean) result;
            }
        }

        /**
         * The three parts of a conditional are counted by visitAll, with the later parts treated
         * as alternatives.
         */
        @Override
        public Object visitConditional(Conditional conditional, Object arg) {
            Void none = (Void) arg;
            return this.visitAll(conditional.getFirst(), conditional.getSecond(), conditional.getThird());
        }

        /**
         * A function labelled with the name also counts as one write before its body is visited.
         */
        @Override
        public Object visitFunctionNode(FunctionNode fn, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                ++this.depth;

                Object result;
                try {
                    if (Strings.equals(fn.getLabel(), this.name)) {
                        ++this.count;
                    }

                    result = this.visitChildren(fn, none);
                } finally {
                    --this.depth;
                }

                return (Boolean) result;
            }
        }

        @Override
        public Object visitTripleTerm(TripleTerm triple, Object arg) {
            Void none = (Void) arg;
            final Boolean result = this.visitAll(triple.getFirst(), triple.getSecond(), triple.getThird());
            return result;
        }

        @Override
        public Object visitDisjunction(DisjunctionNode disj, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                ++this.depth;

                Object result;
                try {
                    result = this.visitChildren(disj, none);
                } finally {
                    --this.depth;
                }
                return (Boolean) result;
            }
        }

        /**
         * Children are skipped once done is set.
         */
        @Override
        public Object visitChildren(Node2 node, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                super.visitChildren(node, none);
                return null;
            }
        }

        /**
         * Attribute contents are not visited; the result only reflects done.
         */
        @Override
        public Object visitAttribute(Attribute attribute, Object arg) {
            Void none = (Void) arg;
            return !this.done;
        }

        /**
         * A combinator write of kinds 5–8 inside nesting stops the count; at depth 0 it always
         * leaves count at two or more.
         */
        @Override
        public Object visitCombinator(CombinatorSelector selector, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                Condition target = selector.target();
                int kind = Checks.ordinalOf(selector.kind);
                if (kind == 5 || kind == 6 || kind == 7 || kind == 8) {
                    if (target instanceof NamedPair && Strings.equals(((NamedPair) target).getName(), this.name)) {
                        if (this.depth != 0) {
                            this.done = true;
                            return Boolean.FALSE;
                        }

                        // Example: with count 0 this write raises it to 2, and with count 1 to 2,
                        // so the name is never removable after such a write.
                        if (this.count == 0) {
                            ++this.count;
                        }

                        ++this.count;
                        return (Boolean) this.visitChildren(selector, none);
                    }
                }

                return (Boolean) this.visitChildren(selector, none);
            }
        }

        /**
         * A write by an operation inside nesting stops the count unless it is the edit's own
         * assignment.
         */
        @Override
        public Object visitOperation(OperationNode operation, Object arg) {
            Void none = (Void) arg;
            if (this.done) {
                return Boolean.FALSE;
            } else {
                Condition target = operation.leftOperand();
                if (target instanceof NamedPair && Strings.equals(((NamedPair) target).getName(), this.name)) {
                    if (this.depth != 0 && this.node != operation) {
                        this.done = true;
                        return Boolean.FALSE;
                    }

                    ++this.count;
                }

                return (Boolean) this.visitChildren(operation, none);
            }
        }

        // Counts in the second part decide; the third part is only visited when the second has none.
        public final Boolean visitAll(
            Node2 first,
            Node2 second,
            Node2 third
        ) {
            // Writes in the first part add to the running count normally. Writes in the second or
            // third part set done, and done also becomes true when the combined count exceeds one.
            if (this.done) {
                return Boolean.FALSE;
            } else {
                first.accept(this, null);
                // The outer count is saved so the later parts start from zero and can be told
                // apart; it is added back afterwards, even when a visit throws.
                final int savedCount = this.count;
                this.count = 0;
                boolean reassigned = false;

                try {
                    second.accept(this, null);
                    // Example: first part 1, second 0, third 0 gives total 1 with done false;
                    // first part 0 and third part 1 sets done.
                    if (this.count > 0) {
                        this.done = true;
                    } else {
                        third.accept(this, null);
                        this.done |= this.count > 0;
                    }
                } catch (Throwable e) {
                    this.count += savedCount;
                    throw e;
                }

                this.count += savedCount;
                // reassigned only takes part in this expression, so done ends up true when any
                // later-part write or more than one total write was seen.
                this.done = reassigned |= this.done || this.count > 1;
                return !this.done;
            }
        }
    }
}
