/*
 * Walks a mixed syntax model by double dispatch. walk takes any child object and sends it to the
 * accept method of whichever node family it belongs to. That accept calls back one of the visit
 * methods here, which walk the node's own children in a fixed order. The private field visiting
 * holds the node being dispatched and is restored in a finally block, so nested walks unwind
 * correctly even when a visit throws. Plain collections are flattened item by item. A list-shaped
 * node whose visit walks itself again reaches its items through the re-entry check in walk.
 */
package holder;

/**
 * The syntax visitor base: one class that implements every visitor of the syntax model
 * (declarations, expressions, references, statements, types, type parameters and type
 * arguments) and walks each node's children. Subclasses override the visits they care about and
 * call super to keep walking.
 */
public abstract class BaseVisitor implements app.tree.NodeVisitor, nodes.Visitor, syntax.tree.Visitor, app.tree3.Visitor,
        descriptor2.PatternVisitor, descriptor2.NodeVisitor, descriptor2.Visitor {
    /** The role a subclass gives itself (0 for the plain syntax walk). */
    public final int kind;

    protected BaseVisitor() {
        this(0);
    }

    /**
     * kind is fixed at construction and never read by this class, so its meaning is left to
     * subclasses; the no-argument constructor gives 0.
     */
    protected BaseVisitor(int kind) {
        this.kind = kind;
    }

    /** The node whose visit is running; walking it again from inside that visit walks its items. */
    private Object visiting;

    /** Visits one child of any kind of the model; lists are walked item by item. */
    public void walk(Object child) {
        // Null children are skipped here, so every visit below can pass optional fields straight
        // to walk without its own null check.
        if (child == null) {
            return;
        }
        // Re-entry check: if a visit calls walk on the very node being dispatched and that node is
        // iterable, its items are walked instead. Dispatching it again would loop back into the
        // same visit without end.
        if (child == visiting && child instanceof Iterable) {
            walkAll((Iterable<?>) child);
            return;
        }
        // Saves the outer node and restores it in finally. After a nested walk returns or throws,
        // the re-entry check again compares against the caller's node rather than a stale inner
        // one.
        Object outer = visiting;
        visiting = child;
        try {
            dispatch(child);
        } finally {
            visiting = outer;
        }
    }

    /**
     * Tries node families in a fixed order and uses the first match. An object that implements
     * several of these interfaces is dispatched only as the earliest one. For example, an ExprNode
     * that is also Iterable goes to accept, not to walkAll.
     */
    private void dispatch(Object child) {
        if (child instanceof nodes.ExprNode) {
            ((nodes.ExprNode) child).accept(this);
        } else if (child instanceof app.tree3.Element) {
            ((app.tree3.Element) child).accept(this);
        } else if (child instanceof app.tree.Visitable) {
            ((app.tree.Visitable) child).accept(this);
        } else if (child instanceof syntax.tree.Visitable) {
            ((syntax.tree.Visitable) child).accept(this);
        } else if (child instanceof descriptor2.Element) {
            ((descriptor2.Element) child).accept((descriptor2.PatternVisitor) this);
        } else if (child instanceof descriptor2.Visitable2) {
            ((descriptor2.Visitable2) child).acceptVisitor(this);
        } else if (child instanceof descriptor2.Visitable) {
            ((descriptor2.Visitable) child).accept(this);
        } else if (child instanceof Iterable) {
            // Plain collections are walked only after every node interface has been ruled out; an
            // object matching none of the checks, such as a String, is ignored.
            walkAll((Iterable<?>) child);
        }
    }

    /**
     * A null list is skipped. Each item goes through walk, so null items are skipped too and
     * nested plain lists are flattened.
     */
    public void walkAll(Iterable<?> children) {
        if (children != null) {
            for (Object child : children) {
                walk(child);
            }
        }
    }

    /**
     * Each visit below walks a node's children in the order listed. A subclass that overrides a
     * visit and still wants the subtree walked must call super or walk the children itself.
     */
    @Override
    public void visitWrapper(app.tree.CallNode node) {
        walk(node.target);
    }

    @Override
    public void visitCallback(app.layout.tree.VariableNode node) {
        walk(node.meta);
    }

    @Override
    public void visitExpr(app.tree.ExprNode node) {
        walk(node.owner);
        walk(node.target);
    }

    /**
     * Walks context and info before methods, so a subclass that records context during the walk
     * sees it before any method.
     */
    @Override
    public void visitClass(app.tree.ClassNode node) {
        walk(node.context);
        walk(node.info);
        walk(node.methods);
    }

    @Override
    public void visitBranch(app.tree.BranchNode node) {
        walk(node.condition);
        walk(node.target);
    }

    /**
     * The node is itself the list of its items, so walkAll iterates it directly and the re-entry
     * path in walk is not used.
     */
    @Override
    public void visitExprList(app.tree.ExprList node) {
        walkAll(node);
    }

    /**
     * Same first two children as visitClass, then init before body.
     */
    @Override
    public void visitLoop(app.tree.LoopNode node) {
        walk(node.context);
        walk(node.info);
        walk(node.init);
        walk(node.body);
    }

    @Override
    public void visitTerm(app.tree.Node node) {
        walk(node.owner);
    }

    @Override
    public void visitField(app.tree.ClassNode.FieldNode node) {
        walk(node.desc);
        walk(node.value);
    }

    @Override
    public void visitLink(app.tree.LinkNode node) {
        walk(node.owner);
        walk(node.label);
        walk(node.parent);
    }

    /**
     * Same first three children as visitClass, followed by fields, annotations and refs.
     */
    @Override
    public void visitComponent(app.tree.Component node) {
        walk(node.context);
        walk(node.info);
        walk(node.methods);
        walk(node.fields);
        walk(node.annotations);
        walk(node.refs);
    }

    /**
     * Walks info first and then the node's own items, so the metadata is visited before the
     * contents.
     */
    @Override
    public void visitBase(app.tree.BaseNode node) {
        walk(node.info);
        walkAll(node);
    }

    @Override
    public void visitElement(app.layout.tree.ElementNode node) {
        walk(node.context);
        walk(node.info);
    }

    @Override
    public void visitValue(app.tree.ValueNode node) {
        walk(node.type);
    }

    /**
     * Walks eight children in a fixed order; any of them may be null and is then skipped by walk.
     */
    @Override
    public void visitExpression(app.layout.tree.ExpressionNode node) {
        walk(node.context);
        walk(node.owner);
        walk(node.superType);
        walk(node.scope);
        walk(node.declarationGroup);
        walk(node.meta);
        walk(node.parent);
        walk(node.kind);
    }

    /**
     * Same order as visitLoop, with fragment walked last.
     */
    @Override
    public void visitFragment(app.layout.tree.FragmentNode node) {
        walk(node.context);
        walk(node.info);
        walk(node.init);
        walk(node.body);
        walk(node.fragment);
    }

    @Override
    public void visitGroupList(app.tree.GroupList node) {
        walkAll(node);
    }

    @Override
    public void visitText(app.tree.TextNode node) {
        walk(node.child);
    }

    @Override
    public void visitModelDefinition(app.layout.tree.ModelDefinition node) {
        walk(node.context);
        walk(node.owner);
        walk(node.superType);
        walk(node.meta);
        walk(node.parent);
        walk(node.kind);
    }

    @Override
    public void visitNodeList2(app.tree.NodeList2 node) {
        walkAll(node);
    }

    @Override
    public void visitList(app.tree.NodeList node) {
        walkAll(node);
    }

    @Override
    public void visitLabel(nodes.Label node) {
        walk(node.type);
        walk(node.target);
    }

    /**
     * Same walk as visitWrapper(nodes.Wrapper) below; which of the two runs depends only on what
     * the node's accept calls.
     */
    @Override
    public void visitWrapperTyped(nodes.Wrapper node) {
        walk(node.operand);
    }

    @Override
    public void visitLambda(nodes.ScopeNode node) {
        walk(node.type);
        walk(node.target);
        walk(node.scope);
    }

    @Override
    public void visitStatement(nodes.TaggedNode node) {
        walk(node.type);
        walk(node.left);
        walk(node.right);
    }

    @Override
    public void visitAssignment(nodes.Assignment node) {
        walk(node.type);
        walk(node.target);
        walk(node.resolved);
        walk(node.receiver);
    }

    @Override
    public void visitMarker(nodes.Marker node) {
        walk(node.type);
        walk(node.annotation);
    }

    @Override
    public void visitReference(nodes.Reference node) {
        walk(node.type);
        walk(node.target);
    }

    @Override
    public void visitIntLiteral(nodes.IntLiteral node) {
        walk(node.type);
    }

    /**
     * One of three visits of nodes.Operand with identical bodies (also visitOperand and
     * visitOperandOne). A subclass must override the one that the node's accept actually calls.
     */
    @Override
    public void visitOperandKind(nodes.Operand node) {
        walk(node.first);
        walk(node.second);
    }

    @Override
    public void visitDeclaration(nodes.Declaration node) {
        walk(node.owner);
        walk(node.type);
        walk(node.annotation);
    }

    /**
     * Leaf: nothing below this node is walked, so a subclass that needs its contents must override
     * this visit.
     */
    @Override
    public void visitBool(nodes.BoolNode node) {
    }

    @Override
    public void visitInvocation(nodes.Invocation node) {
        walk(node.type);
        walk(node.target);
    }

    @Override
    public void visitMember(nodes2.NamedNode node) {
        walk(node.source);
        walk(node.parent);
    }

    @Override
    public void visitWrapper(nodes.Wrapper node) {
        walk(node.operand);
    }

    @Override
    public void visitNull(nodes.NullLiteral node) {
        walk(node.type);
    }

    @Override
    public void visitUnary(nodes.NamedNode node) {
        walk(node.child);
    }

    @Override
    public void visitExpressionList(nodes.ExpressionList node) {
        walkAll(node);
    }

    @Override
    public void visitCast(nodes.LeafNode node) {
        walk(node.owner);
    }

    @Override
    public void visitOwned(nodes2.OwnedNode node) {
        walk(node.type);
    }

    @Override
    public void visitGrouping(nodes.Grouping node) {
        walk(node.type);
        walk(node.inner);
    }

    @Override
    public void visitBinding(nodes.Binding node) {
        walk(node.type);
        walk(node.target);
    }

    @Override
    public void visitBlock(nodes.BinaryNode node) {
        walk(node.type);
        walk(node.left);
        walk(node.right);
    }

    @Override
    public void visitFloatLiteral(nodes.FloatLiteral node) {
        walk(node.type);
    }

    @Override
    public void visitValue(nodes.ValueNode node) {
        walk(node.owner);
        walk(node.resolved);
    }

    /**
     * Leaf: the node's contents are not walked.
     */
    @Override
    public void visitSequence(nodes.TextNode node) {
    }

    /**
     * Type first, then the three operands from left to right.
     */
    @Override
    public void visitTernary(nodes.TernaryNode node) {
        walk(node.type);
        walk(node.left);
        walk(node.middle);
        walk(node.right);
    }

    @Override
    public void visitDoubleLiteral(nodes.DoubleLiteral node) {
        walk(node.type);
    }

    @Override
    public void visitTemplate(nodes.Template node) {
        walk(node.type);
        walk(node.context);
        walk(node.typeArg);
    }

    @Override
    public void visitWrapperNode(nodes.WrapperNode node) {
        walk(node.inner);
    }

    @Override
    public void visitLongLiteral(nodes.LongLiteral node) {
        walk(node.type);
    }

    @Override
    public void visitOperand(nodes.Operand node) {
        walk(node.first);
        walk(node.second);
    }

    @Override
    public void visitVoidLiteral(nodes.VoidLiteral node) {
        walk(node.type);
    }

    @Override
    public void visitOperandOne(nodes.Operand node) {
        walk(node.first);
        walk(node.second);
    }

    @Override
    public void visitNameList(syntax.tree.NameList node) {
        walkAll(node);
    }

    @Override
    public void visitClassTypeList(syntax.tree.ClassTypeList node) {
        walkAll(node);
    }

    @Override
    public void visitTypeParam(syntax.tree.TypeParam node) {
        walk(node.base);
        walk(node.upper);
        walk(node.lower);
    }

    @Override
    public void visitWildcard(syntax.tree.Wildcard node) {
        walk(node.base);
        walk(node.upper);
        walk(node.lower);
    }

    @Override
    public void visitNameNode(syntax.tree.NameNode node) {
        walk(node.qualifier);
    }

    /**
     * visitChoiceRef and visitChoiceType take the same node type and walk the same child; the
     * node's accept picks between them.
     */
    @Override
    public void visitChoiceRef(syntax.tree.TaggedType node) {
        walk(node.value);
    }

    @Override
    public void visitNodeList(syntax.tree.NodeList node) {
        walkAll(node);
    }

    @Override
    public void visitChoiceType(syntax.tree.TaggedType node) {
        walk(node.value);
    }

    @Override
    public void visitWrapper(app.tree3.Wrapper node) {
        walk(node.source);
        walk(node.inner);
    }

    @Override
    public void visitMarker(app.tree3.Marker node) {
        walk(node.source);
        walk(node.target);
    }

    /**
     * The empty, text, comment and nil nodes of app.tree3 are treated as leaves; nothing under
     * them is visited.
     */
    @Override
    public void visitEmpty(app.tree3.Empty node) {
    }

    @Override
    public void visitText(app.tree3.Text node) {
    }

    @Override
    public void visitComment(app.tree3.Comment node) {
    }

    @Override
    public void visitDefinition(app.tree3.Definition node) {
        walk(node.name);
        walk(node.clauses);
    }

    @Override
    public void visitGroup(app.tree3.Group node) {
        walk(node.head);
        walk(node.attributes);
        walk(node.tail);
        walk(node.tags);
    }

    @Override
    public void visitValue(app.tree3.Value node) {
        walk(node.content);
    }

    @Override
    public void visitAttribute(app.tree3.Group.Attribute node) {
        walk(node.node);
        walk(node.owner);
    }

    /**
     * NAMES is walked like any other child: a list is visited item by item and a null is skipped.
     */
    @Override
    public void visitTag(app.tree3.Group.Tag node) {
        walk(node.node);
        walk(node.owner);
        walk(node.NAMES);
    }

    @Override
    public void visitLabelled(app.tree3.Labelled node) {
        walk(node.body);
    }

    @Override
    public void visitReference(app.tree3.Reference node) {
        walk(node.target);
    }

    @Override
    public void visitConditional(app.tree3.Conditional node) {
        walk(node.test);
        walk(node.body);
    }

    @Override
    public void visitRepeat(app.tree3.Repeat node) {
        walk(node.body);
    }

    @Override
    public void visitBranch(app.tree3.Branch node) {
        walk(node.source);
        walk(node.inner);
        walk(node.alternative);
    }

    @Override
    public void visitRaw(app.tree3.Raw node) {
        walk(node.content);
    }

    @Override
    public void visitSequence(app.tree3.Sequence node) {
        walkAll(node);
    }

    @Override
    public void visitFragment(app.tree3.Fragment node) {
        walk(node.source);
        walk(node.target);
    }

    @Override
    public void visitReport(app.tree5.ScopedNode node) {
        walk(node.scope);
        walk(node.type);
        walk(node.parent);
    }

    @Override
    public void visitLeaf(app.tree3.Definition.Leaf node) {
        walk(node.source);
    }

    @Override
    public void visitBlank(app.tree3.Definition.Blank node) {
    }

    @Override
    public void visitGroupItems(app.tree3.Definition.Group node) {
        walk(node.items);
        walk(node.owner);
    }

    @Override
    public void visitSingle(app.tree3.Definition.Single node) {
        walk(node.item);
        walk(node.owner);
    }

    @Override
    public void visitNil(app.tree3.Nil node) {
    }

    /**
     * Requires the node to also be an app.tree.BranchNode, or the cast throws ClassCastException;
     * it is then walked as condition followed by target.
     */
    @Override
    public void visitDispatch(app.tree3.Dispatch node) {
        // a local variable declaration statement is visited as the declaration it is
        visitBranch((app.tree.BranchNode) node);
    }

    @Override
    public void visitJump(app.tree3.Jump node) {
        walk(node.target);
    }

    /**
     * visitJump, visitBreak and visitReturn share the node type and the body; overriding one
     * leaves the other two walking only target.
     */
    @Override
    public void visitBreak(app.tree3.Jump node) {
        walk(node.target);
    }

    @Override
    public void visitReturn(app.tree3.Jump node) {
        walk(node.target);
    }

    @Override
    public void visitAssignment(app.tree3.Assignment node) {
        walk(node.target);
        walk(node.value);
    }

    /**
     * annotation is walked before the three operands, and scope comes last.
     */
    @Override
    public void visitNote(app.tree5.Chain node) {
        walk(node.annotation);
        walk(node.left);
        walk(node.operand);
        walk(node.right);
        walk(node.scope);
    }

    /**
     * The descriptor2 visits with empty bodies treat their nodes as leaves; only visitClass,
     * visitInnerClass and the list visits reach further.
     */
    @Override
    public void visitTypeVariable(descriptor2.Literal node) {
    }

    @Override
    public void visitPrimitive(descriptor2.PrimitiveType node) {
    }

    /**
     * A class type's only walked child is its type argument; if that is a plain list, walk
     * flattens it.
     */
    @Override
    public void visitClass(descriptor2.ClassType node) {
        walk(node.typeArgument);
    }

    @Override
    public void visitInnerClass(descriptor2.Group node) {
        walk(node.typeArgument);
        walk(node.inner);
    }

    /**
     * The pattern list, text list and bounded type list are each walked as their own items through
     * walkAll.
     */
    @Override
    public void visitPatternList(descriptor2.PatternList node) {
        walkAll(node);
    }

    @Override
    public void visitText(descriptor2.TextNode node) {
    }

    @Override
    public void visitBound(descriptor2.BoundText node) {
    }

    @Override
    public void visitTextList(descriptor2.TextList node) {
        walkAll(node);
    }

    @Override
    public void visitArrayType(descriptor2.EmptyTerm node) {
    }

    @Override
    public void visitBoundedType(descriptor2.TermList node) {
        walkAll(node);
    }

    @Override
    public void visitIntersection(descriptor2.NegatedTerm node) {
    }

    @Override
    public void visitUnbounded(descriptor2.WildcardTerm node) {
    }

    @Override
    public void visitWildcard(descriptor2.OptionalTerm node) {
    }
}
