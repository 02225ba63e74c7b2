/*
 * Rebuilds statement trees from a graph of region nodes, keyed by their `start` kind, by recursive
 * descent in visitInsn, which usually goes on through each node's owner link. A shared ValueStack
 * carries expressions between MethodTranslator, which appends statements and pushes values, and
 * the region logic here, which pops conditions and takes and restores snapshots of the stack
 * around each branch. buildRegions is the entry point: it walks from the first node, runs the
 * cleanup passes and then gives collected Link items their Jump targets. visitRegion and visitExpr
 * give nested regions their own list and FrameBuilder scope.
 */
package app.frames;

import classfile.ClassFile;
import typeflow.Scope;
import app.inline.MinIndexVisitor;
import app.inline.ModeVisitor;
import app.inline.ReorderWalker;
import app.inline.TreeWalker;
import app.inline.TypeNarrower;
import app.layout.tree.Block;
import app.model3.Node;
import app.model3.NodeList;
import app.model9.Response;
import app.text5.ElementInfo;
import app.tree.LinkNode;
import app.tree.ClassNode;
import app.layout.tree.ParameterNode;
import nodes.TaggedNode;
import nodes2.OwnedNode;
import app.tree3.Assignment;
import app.tree3.Branch;
import app.tree3.Comment;
import app.tree3.Definition;
import app.tree3.Element;
import app.tree3.Fragment;
import app.tree3.Group;
import app.tree3.Jump;
import app.tree3.Marker;
import app.tree3.Nil;
import app.tree3.Reference;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;
import app.tree3.Wrapper;
import app.tree5.ChoiceNode;
import app.tree5.Link;
import app.util7.ItemList;
import app.util7.SingleItem;
import app.value.PairValue;
import app.value.RangeValue;
import codec2.ValueStack;
import descriptor2.ClassType;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import nodes.BaseNode;
import nodes.BoolNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.NamedNode;
import nodes.NullLiteral;
import nodes.TernaryNode;
import nodes.TextNode;
import nodes.ValueNode;
import nodes.VoidLiteral;

import holder.BaseVisitor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one class definition. The constructor binds that class's location, nested
 * types and block, and every helper gets the same FrameBuilder, so slots cleared or added here are
 * seen by MethodTranslator and by the later passes. The two flags and the value stack live on the
 * instance and are not reset by buildRegions, so they carry over from one call to the next.
 */
public class RegionGen {

    /**
     * Packed character data for the literals this class compares or emits. decodeString XORs a
     * slice of it with a key given at each call, so each literal exists only as a decodeString
     * call with its start, end and key.
     */
    static private short encodedStrings[] = {10697, 10690, 10709, 10690, 10636, 10703, 10690, 10701, 10692, 10636, 10726, 10715, 10688, 10694, 10707, 10711, 10698, 10700, 10701, 11376, 11387, 11372, 11387, 11316, 11382, 11387, 11380, 11389, 11316, 11359, 11362, 11385, 11391, 11370, 11374, 11379, 11381, 11380, 5641, 5684, 5679, 5673, 5692, 5688, 5669, 5667, 5666, 8778, 8773, 8776, 8794, 8794, 8717, 4136, 4136, 4135, 4165, 4222, 4211, 4194, 4135, 4196, 4200, 4195, 4194, 4157, 4135, 4192, 4200, 4211, 4200, 4135, 4138, 4153, 4135, 3057, 3071, 2966, 3064, 3028, 3017, 3038, 2971, 3039, 3028, 3038, 3016, 2971, 3029, 3028, 3023, 2971, 3016, 3022, 3019, 3019, 3028, 3017, 3023, 2971, 3056, 3028, 3023, 3031, 3026, 3029, 2676, 2676, 6691, 6691, 8555, 8519, 8524, 8525, 5392, 5461, 5447, 5447, 5457, 5446, 5440, 5469, 5467, 5466, 5447, 5488, 5469, 5447, 5461, 5462, 5464, 5457, 5456, 7043, 9444, 9453, 9471, 9444, 9423, 9443, 9448, 9449, 5212, 5213, 5181, 80, 66, 4535, 4544, 4580, 4602, 4583, 4592, 4603, 4574, 4594, 4579, 4535, 238, 239, 157, 143, 6105, 6062, 6058, 6068, 6057, 6078, 6069, 6050, 6057, 6076, 6079, 6065, 6072, 6105, 3848, 3847, 3850, 3864, 3864, 3919, 4222, 4222, 4908, 4912, 5937, 5917, 5910, 5911, 2413, 2408, 2408, 2399, 2425, 2428, 2428, 2430, 2409, 2431, 2431, 2409, 2408, 6968, 7004, 7034, 7025, 7014, 7025, 6975, 7036, 7025, 7038, 7031, 6975, 6980, 7032, 7010, 7039, 7015, 7025, 7026, 7036, 7029, 6955, 6969, 6982, 8439, 8439, 3608, 3608};
    /**
     * Sorts the links of a kind 128 node by depth, then index, before they are grouped into
     * clauses. Grouping merges only neighbouring links that share a target, so this order decides
     * which labels share one clause.
     */
    public static final InsnOrderComparator LINK_ORDER = new InsnOrderComparator();
    /**
     * Class-typed placeholder pushed onto the stack before the guard region of a ref with no name,
     * so that region finds a value to consume. The case-label type in visitInsn comes from a local
     * variable of the same name instead.
     */
    public static final VoidLiteral typeRef = new VoidLiteral(new ClassType(decodeString(0, 19, 10659), decodeString(19, 38, 11290), decodeString(38, 47, 5708)));
    /**
     * Shared by all instances and run over a finished body only when visitSwitchInsn has put a
     * PatternMatcher result in place of a ChoiceNode, which sets hasNamedBlock.
     */
    public static final TreeWalker passRunner = new TreeWalker();

    /**
     * Operand stack of expressions. The region code reads and writes its items array and count
     * directly to take snapshots and restore them, so each branch starts from the depth the stack
     * had before it.
     */
    public ValueStack valueStack;
    /**
     * Reused by visitSwitchInsn to find the lowest index used in an arm; its result is set to -1
     * before each use.
     */
    public MinIndexVisitor depthCounter = new MinIndexVisitor(0);
    /**
     * Reused by both scans in makeCallExpr. Its found flag only accumulates, so targetName and
     * found are set again before each scan.
     */
    public FieldUseFinder fieldFinder;
    /**
     * Set when a guard region of a non-multi call to visitSwitchInsn has a first item that is not
     * optional; it makes buildRegions run the ReorderWalker pass.
     */
    public boolean hasReorderedInit;
    /**
     * Set when a PatternMatcher result replaces a ChoiceNode; it makes buildRegions run
     * passRunner.
     */
    public boolean hasNamedBlock;
    public TypeResolver typeResolver;
    /**
     * Nested types of the class, passed to type matching, to the assignability checks in
     * makePhiNode and to ExprRewriter.
     */
    public Map<String, descriptor2.Element> classMap;
    /**
     * Scope and slot tracker shared with every helper. Each nested list pushes a scope on it
     * before its walk and pops it after, in pairs.
     */
    public FrameBuilder scopeTracker;
    /**
     * Copied from the class location's kind. It is compared with 51 to allow PatternMatcher
     * rewriting and is passed to ExprRewriter.rewriteWithContext.
     */
    public int regCount;
    /**
     * Compared with invocation receivers and constant-pool class names to recognise accesses to
     * this class's own fields.
     */
    public String className;
    /**
     * Block of the class. makeCallExpr scans its parameters and definitions, and kind 128 looks up
     * types and methods in it to resolve constants.
     */
    public Block classData;
    public MethodTranslator exprBuilder;
    public ReorderWalker loopTracker;
    public ModeVisitor labelTracker;
    public TypeNarrower tryCleaner;

    /**
     * Takes classDef's location for regCount and className, its nested types for the type checks
     * and its block for lookups. MethodTranslator and the three walkers all receive the same
     * scopeTracker, and the TypeNarrower receives the definition's own scope.
     */
    public RegionGen(TypeResolver typeResolver, FrameBuilder scopeTracker, app.layout.tree.Definition classDef) {
        this.valueStack = new ValueStack<>();
        this.fieldFinder = new FieldUseFinder();
        this.hasReorderedInit = false;
        this.hasNamedBlock = false;
        ElementInfo info = classDef.getLocation();
        this.typeResolver = typeResolver;
        this.classMap = classDef.getNestedTypes();
        this.scopeTracker = scopeTracker;
        this.regCount = info.kind;
        this.className = info.name;
        this.classData = classDef.getBlock();
        this.exprBuilder = new MethodTranslator(typeResolver, scopeTracker, info, this.classData, classDef);
        this.loopTracker = new ReorderWalker(scopeTracker);
        this.labelTracker = new ModeVisitor(scopeTracker, 1);
        this.tryCleaner = new TypeNarrower(classDef.getScope());
    }

    /**
     * Walks the node graph depth first from inode. Wherever a successor field holds
     * Node.FLAG_INLINE, it writes Node.FLAG_CONST there instead of following it; other successors
     * are followed. The visited bit set stops cycles, and nodes with any bit of the flag mask are
     * skipped. The kind decides which fields are successors: owner only, links, refs, child plus
     * owner, prev plus owner, or next, prev and owner. For example, a kind 65536 node whose prev
     * is FLAG_INLINE gets prev set to FLAG_CONST, and its owner is then walked.
     */
    public static void collectRefs(BitSet visited, Node inode) {
        Node prev;
        Node owner;
        if (inode.hasFlag(1266696506) || visited.get(inode.id)) {
            return;
        }
        visited.set(inode.id);
        switch (inode.start) {
            case 1:
            case 4:
            case 4194304:
            case 67108864:
            case 268435456:
                owner = inode.owner;
                if (owner == Node.FLAG_INLINE) {
                    inode.owner = Node.FLAG_CONST;
                    return;
                } else {
                    collectRefs(visited, owner);
                    return;
                }
            case 64:
            case 128:
                for (Node.Link next : inode.links) {
                    Node child = next.node;
                    if (child == Node.FLAG_INLINE) {
                        next.node = Node.FLAG_CONST;
                    } else {
                        collectRefs(visited, child);
                    }
                }
                return;
            case 512:
            case 1024:
            case 2048:
            case 4096:
                for (Node.Reference next2 : inode.refs) {
                    Node child2 = next2.target;
                    if (child2 == Node.FLAG_INLINE) {
                        next2.target = Node.FLAG_CONST;
                    } else {
                        collectRefs(visited, child2);
                    }
                }
                return;
            case 8192:
            case 32768:
            case 262144:
                Node child3 = inode.child;
                if (child3 == Node.FLAG_INLINE) {
                    inode.child = Node.FLAG_CONST;
                } else {
                    collectRefs(visited, child3);
                }
                owner = inode.owner;
                if (owner == Node.FLAG_INLINE) {
                    inode.owner = Node.FLAG_CONST;
                    return;
                } else {
                    collectRefs(visited, owner);
                    return;
                }
            case 65536:
                prev = inode.prev;
                if (prev == Node.FLAG_INLINE) {
                    inode.prev = Node.FLAG_CONST;
                } else {
                    collectRefs(visited, prev);
                }
                owner = inode.owner;
                if (owner == Node.FLAG_INLINE) {
                    inode.owner = Node.FLAG_CONST;
                    return;
                } else {
                    collectRefs(visited, owner);
                    return;
                }
            case 131072:
            case 536870912:
                prev = inode.next;
                if (prev == Node.FLAG_INLINE) {
                    inode.next = Node.FLAG_CONST;
                } else {
                    collectRefs(visited, prev);
                }
                prev = inode.prev;
                if (prev == Node.FLAG_INLINE) {
                    inode.prev = Node.FLAG_CONST;
                } else {
                    collectRefs(visited, prev);
                }
                owner = inode.owner;
                if (owner == Node.FLAG_INLINE) {
                    inode.owner = Node.FLAG_CONST;
                    return;
                } else {
                    collectRefs(visited, owner);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * True only when alternate is an Invocation, as tested by isEmptyNode, that names fieldName on
     * a receiver equal to className. Every other expression gives false.
     */
    public boolean isOwnFieldAccess(String fieldName, Expression alternate) {
        if (alternate.isEmptyNode()) {
            Invocation variableRef = (Invocation) alternate;
            if (variableRef.name.equals(fieldName) && variableRef.receiver.equals(this.className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the paths from inode that end at a node of kind 8388608, one of the kinds visitInsn
     * turns into Comment.EMPTY. It follows owner links while the node has a bit of the mask set
     * and adds the counts of the links, refs, prev and next branches for the kinds that have them.
     * It then adds one if the chain stops at kind 8388608. For example, a kind 131072 node whose
     * next and prev chains both end at that kind, and whose own owner chain ends elsewhere, gives
     * 2.
     */
    public int countRefs(Node inode) {
        Node node = inode;
        int count = 0;
        while (node.hasFlag(876822149)) {
            switch (node.start) {
                case 128:
                    Iterator<Node.Link> it = node.links.iterator();
                    while (it.hasNext()) {
                        count += countRefs(it.next().node);
                    }
                    break;
                case 1024:
                case 2048:
                case 4096:
                    count += countRefs(node.prev);
                    Iterator<Node.Reference> it2 = node.refs.iterator();
                    while (it2.hasNext()) {
                        count += countRefs(it2.next().target);
                    }
                    break;
                case 65536:
                    count += countRefs(node.prev);
                    break;
                case 131072:
                case 536870912:
                    count += countRefs(node.next);
                    count += countRefs(node.prev);
                    break;
            }
            node = node.owner;
        }
        if (node.start == 8388608) {
            count++;
        }
        return count;
    }

    /**
     * Builds the value that simplifyMerge returns for a matched field pattern. The first scan
     * marks the first parameter whose parent mentions fieldName, by OR-ing 4096 into its index.
     * The second scan marks the first definition that mentions a decoded name, by OR-ing 4096 into
     * its position. Each scan marks at most one element. The result is a ValueNode with the class
     * type resolved from the call receiver's text, with dots turned into slashes, so a.b.C becomes
     * a/b/C.
     */
    public Expression makeCallExpr(int pos, String fieldName, nodes.Assignment variable) {
        this.fieldFinder.targetName = fieldName;
        this.fieldFinder.found = false;
        Iterator<ParameterNode> it = this.classData.parameters.iterator();
        while (it.hasNext()) {
            LinkNode elem = it.next();
            elem.parent.accept(this.fieldFinder);
            if (this.fieldFinder.found) {
                int i = elem.index;
                elem.index = i | 4096;
                break;
            }
        }
        // found has to be cleared here because FieldUseFinder only ORs into it; otherwise the
        // first scan's match would leak into this one.
        this.fieldFinder.targetName = decodeString(47, 53, 8745);
        this.fieldFinder.found = false;
        for (app.layout.tree.Definition def : this.classData.definitions) {
            def.accept(this.fieldFinder);
            if (this.fieldFinder.found) {
                def.setPosition(def.getPosition() | 4096);
                break;
            }
        }
        String text = variable.receiver.getText();
        ClassType classType = this.typeResolver.resolveClassName(text.replace('.', '/'));
        return new ValueNode(pos, classType);
    }

    /**
     * Chooses which type argument to keep on classType, which the caller has already found to be
     * the wider type. If classType has no argument, it is returned unchanged. If classType2 has
     * none, classType loses its own. If classType matches classType2 under classMap, classType is
     * returned. If only the reverse match holds, classType takes classType2's argument. In every
     * other case the argument is dropped.
     */
    public Type commonSuperType(ClassType classType, ClassType classType2) {
        if (classType.typeArgument == null) {
            return classType;
        }
        if (classType2.typeArgument == null) {
            return classType.withTypeArgument(null);
        }
        if (classType.matches(this.classMap, classType2)) {
            return classType;
        }
        if (classType2.matches(this.classMap, classType)) {
            return classType.withTypeArgument(classType2.typeArgument);
        }
        return classType.withTypeArgument(null);
    }

    /**
     * Produces the body of one method. The order matters: the walk, then the optional passes
     * chosen by flags that the walk set, then the label pass, dropping a trailing Nil, popping the
     * scope, type narrowing and label types. Jump texts are built last, once every Link in the
     * tree exists.
     */
    public Sequence buildRegions(NodeList insnList) {
        Sequence result = new Sequence();
        Sequence jumps = new Sequence();
        UniqueEdgeSet visited = new UniqueEdgeSet();
        this.scopeTracker.pushScope(result);
        // The walk must start at the first node, so an empty node list fails at get(0). From there
        // it follows owner links until a kind that ends the walk.
        visitInsn(visited, insnList.nodes.get(0), result, jumps);
        if (this.hasReorderedInit) {
            ReorderWalker grouper = this.loopTracker;
            // The walker keeps state between runs, so its depth, skip count and tail flag are
            // reset before each use.
            grouper.depth = 0;
            grouper.skipCount = 0;
            grouper.inTail = false;
            grouper.visitSequence(result);
        }
        if (this.hasNamedBlock) {
            passRunner.visitSequence(result);
        }
        this.labelTracker.visitSequence(result);
        // A trailing Nil, which kind 16 emits, is dropped only from the method body; nested
        // regions keep theirs.
        if (!result.isEmpty() && result.getLast().isNil()) {
            result.removeLast();
        }
        this.scopeTracker.popScope();
        this.tryCleaner.walk(result);
        applyLabelTypes(result);
        if (!jumps.isEmpty()) {
            // jumps holds only the Link items added at kind 1073741824, including those from
            // nested regions. Each one gets a Jump whose text is a decoded prefix followed by the
            // link's column.
            for (Link link : (Iterable<Link>) (Iterable) jumps) {
                link.target = new Jump(androidx.activity.result.a_2.a(decodeString(53, 75, 4103)).append(link.column).toString(), 1);
            }
        }
        return result;
    }

    /**
     * Emits the statements for inode and, for most kinds, goes on with the node's owner through a
     * recursive call at the end, so a long owner chain uses a deep Java call stack. Kinds that
     * return early end the walk for this list, and the caller then goes on with its own owner.
     * Kinds 524288, 1048576, 2097152 and 536870912 push a value that the caller pops rather than
     * emitting a statement.
     */
    public void visitInsn(UniqueEdgeSet visited, Node inode, Sequence outputList, Sequence jumps) {
        Node node;
        int i = inode.start;
        // Kind 1 emits nothing and only moves on to its owner, in the else branch at the end. Kind
        // 2 stops the walk, so a node relabelled to 2 by kind 4194304 becomes an end marker.
        if (i != 1) {
            if (i == 2) {
                return;
            }
            switch (i) {
                // Kinds 4 and 8 both translate their own instructions and go on to the owner; only
                // kind 4 records the edge to it.
                case 4:
                    visited.addEdge(inode, inode.owner);
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    node = inode.owner;
                    break;
                case 8:
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    node = inode.owner;
                    break;
                // Kind 16 ends the list with Nil, which buildRegions drops when it is the last
                // item of the method body.
                case 16:
                    outputList.add(Nil.INSTANCE);
                    return;
                // These kinds translate their instructions and end the walk here without following
                // the owner.
                case 32:
                case 268435456:
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    return;
                // The translation appends a Definition as the last item, and each link target
                // below becomes one of its clauses. The stack is saved once, so every target
                // starts from the same values rather than from what the previous target left.
                case 128: {
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    List links = inode.links;
                    Definition classItem = (Definition) outputList.getLast();
                    Expression typePair = classItem.name;
                    Type typeRef = typePair.type();
                    List<Definition.Clause> elementList = classItem.clauses;
                    ValueStack stack = this.valueStack;
                    Object[] saveBuffer = (Object[]) stack.items.clone();
                    int saveDepth = stack.count;
                    links.sort(LINK_ORDER);
                    int count = links.size();
                    // Grouping, traced: the sorted links (1→A), (2→A) and (3→B) give one group
                    // clause with labels 1 and 2 over A's body, then a single clause 3 over B. A
                    // shadow link gives a clause with the EMPTY item. For a run that is not a
                    // shadow link, the target body is visited once.
                    for (int i2 = 0; i2 < count; i2++) {
                        Node.Link link = (Node.Link) links.get(i2);
                        Node target = link.node;
                        int j = i2 + 1;
                        int i3;
                        // extent of the run of links sharing one target
                        for (i3 = j; i3 < count && target == ((Node.Link) links.get(i3)).node; i3++) {
                        }
                        Sequence insns = new Sequence();
                        ValueStack stack2 = this.valueStack;
                        // The array is reallocated when it is shorter than the saved depth, then
                        // the snapshot is copied back and the count restored.
                        if (stack2.items.length < saveDepth) {
                            stack2.items = new Object[saveDepth];
                        }
                        System.arraycopy(saveBuffer, 0, stack2.items, 0, saveDepth);
                        stack2.count = saveDepth;
                        visitInsn(visited, target, insns, jumps);
                        applyLabelTypes(insns);
                        if (link.shadow) {
                            elementList.add(new Definition.Single(Definition.EMPTY, insns));
                        } else if (i3 == j) {
                            Definition.Leaf leaf = new Definition.Leaf(new IntLiteral(typeRef, link.index));
                            elementList.add(new Definition.Single(leaf, insns));
                        } else {
                            // The inner loop moves i2 up to i3. The decrement cancels the outer
                            // loop's increment, so the next pass starts at the first link of the
                            // next run.
                            ArrayList<Definition.Item> arrayList = new ItemList<>(i3 - i2);
                            for (; i2 < i3; i2++) {
                                arrayList.add(new Definition.Leaf(new IntLiteral(typeRef, ((Node.Link) links.get(i2)).index)));
                            }
                            elementList.add(new Definition.Group(arrayList, insns));
                            i2--;
                        }
                    }
                    Expression selector = typePair;
                    int size = outputList.size();
                    // With more than three items, a ready selector and a block just before this
                    // Definition, this looks for the following shape. Item count2-4 stores the
                    // slot that the earlier Definition's selector call reads. That call has the
                    // two decoded names. Item count2-3 stores into this selector's slot a record
                    // whose int value equals ConstantResolver.NONE. When all of these hold, the
                    // earlier Definition's clauses relabel this one. Whether or not they hold, the
                    // walk then goes on with the owner and returns.
                    if (size > 3 && selector.isReady()) {
                        size -= 2;
                        if (outputList.get(size).isBlock()) {
                            FrameBuilder frameBuilder = this.scopeTracker;
                            Integer num = ConstantResolver.NONE;
                            int count2 = outputList.size();
                            Definition classItem2 = (Definition) outputList.get(count2 - 2);
                            if (classItem2.name.depth() == classItem.name.depth() && classItem2.name.isOptional()) {
                                Expression firstPair0 = classItem2.name;
                                if (firstPair0.isOptional()) {
                                    Expression secondPair0 = firstPair0.getChild();
                                    if (secondPair0.isReady()) {
                                        typeflow.Node slot0 = ((OwnedNode) secondPair0).owner;
                                        int i4 = count2 - 4;
                                        Expression firstPairName = outputList.get(i4).getName().getLeft();
                                        if (firstPairName.isReady() && slot0.equals(((OwnedNode) firstPairName).owner)) {
                                            Expression typePair1 = outputList.get(count2 - 3).getName();
                                            if (typePair1.isTagged()) {
                                                Expression secondPair1 = typePair1.getAlternate();
                                                if (secondPair1.isRecord() && ConstantResolver.NONE.equals(secondPair1.getIntValue())) {
                                                    Expression currentName = classItem.name;
                                                    if (currentName.isReady()) {
                                                        typeflow.Node slot1 = ((OwnedNode) currentName).owner;
                                                        if (slot1.equals(((OwnedNode) typePair1.getLeft()).owner)) {
                                                            nodes.Assignment call = (nodes.Assignment) classItem2.name;
                                                            if (call.alias.equals(decodeString(134, 142, 9356))
                                                                    && call.annotationName.equals(decodeString(142, 145, 5236))) {
                                                                // Maps each earlier clause's record int value to the
                                                                // text of its first scope item. The scan of a clause
                                                                // stops at its first item that fails the wrapper,
                                                                // optional, text or record test, so only a leading
                                                                // run of items is read.
                                                                HashMap hashMap = new HashMap<>();
                                                                for (Definition.Clause clause : classItem2.clauses) {
                                                                    Iterator<app.tree3.Node> itemIter = clause.owner.iterator();
                                                                    while (itemIter.hasNext()) {
                                                                        Element newRef = itemIter.next();
                                                                        if (!newRef.isWrapper()) {
                                                                            break;
                                                                        }
                                                                        Expression secondPair = newRef.getTarget();
                                                                        if (!secondPair.isOptional()) {
                                                                            break;
                                                                        }
                                                                        Expression firstPairList = secondPair.getScope().getFirst();
                                                                        if (!firstPairList.isText()) {
                                                                            break;
                                                                        }
                                                                        String text = firstPairList.getText();
                                                                        Expression secondPair2 = newRef.getOwner().getFirst().getName().getAlternate();
                                                                        if (!secondPair2.isRecord()) {
                                                                            break;
                                                                        }
                                                                        hashMap.put(secondPair2.getIntValue(), text);
                                                                    }
                                                                }
                                                                // Every IntLiteral label of this Definition that is
                                                                // not EMPTY, in single and group clauses alike,
                                                                // becomes a TextNode at the same index holding the
                                                                // mapped text. A label value missing from the map
                                                                // gets a null text.
                                                                for (Definition.Clause clause : classItem.clauses) {
                                                                    if (clause instanceof Definition.Single) {
                                                                        Definition.Item item = ((Definition.Single) clause).item;
                                                                        if (item != Definition.EMPTY) {
                                                                            Definition.Leaf itemName = (Definition.Leaf) item;
                                                                            IntLiteral intLiteral = (IntLiteral) itemName.source;
                                                                            itemName.source = new TextNode(intLiteral.index, (String) hashMap.get(Integer.valueOf(intLiteral.value)));
                                                                        }
                                                                        continue;
                                                                    }
                                                                    if (clause instanceof Definition.Group) {
                                                                        for (Definition.Item item2 : ((Definition.Group) clause).items) {
                                                                            if (item2 != Definition.EMPTY) {
                                                                                Definition.Leaf itemName2 = (Definition.Leaf) item2;
                                                                                IntLiteral intLiteral2 = (IntLiteral) itemName2.source;
                                                                                itemName2.source = new TextNode(intLiteral2.index, (String) hashMap.get(Integer.valueOf(intLiteral2.value)));
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // When item count2-4 is tagged, its assigned value
                                                                // becomes the selector, and items count2-4 to
                                                                // count2-2 are removed: the two stores and the
                                                                // earlier Definition. For count2 = 10, indices 6, 7
                                                                // and 8 go and this Definition moves to 6. Both
                                                                // slots are then released.
                                                                Expression replacement = outputList.get(i4).getName();
                                                                if (replacement.isTagged()) {
                                                                    classItem.name = replacement.getAlternate();
                                                                    count2--;
                                                                    outputList.subList(i4, count2).clear();
                                                                    frameBuilder.clearSlot(slot0);
                                                                    frameBuilder.clearSlot(slot1);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            visitInsn(visited, inode.owner, outputList, jumps);
                            return;
                        }
                    }
                    // For a binary selector, ConstantResolver.resolveReferences receives an
                    // iterator placed after a located item. In the field form, an Invocation with
                    // the decoded signature and name prefix on a type found in the block causes
                    // that type's first definition meta to be scanned up to the item whose left
                    // side is the same field. In the method form, a call with the decoded
                    // annotation and name prefix finds the method in the block, and the iterator
                    // starts at index 3 of its meta. If the method is not found, resolution is
                    // skipped.
                    if (selector.isBinary()) {
                        Block block = this.classData;
                        Integer noValue = ConstantResolver.NONE;
                        Expression inner = classItem.name.getChild();
                        Iterator iterator;
                        if (inner.isEmptyNode()) {
                            Invocation fieldRef = (Invocation) inner;
                            app.layout.tree.Term typeDef;
                            if (fieldRef.signature.equals(decodeString(145, 147, 11))
                                    && fieldRef.name.startsWith(decodeString(147, 158, 4499))
                                    && (typeDef = block.lookup(fieldRef.receiver)) != null) {
                                iterator = ((Block) typeDef.getInfo()).definitions.get(0).getMeta().iterator();
                                String fieldName = fieldRef.name;
                                Expression assigned;
                                // The loop stops after the matching item or when the iterator runs
                                // out; in the latter case resolveReferences receives an exhausted
                                // iterator.
                                do {
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    assigned = ((app.tree3.Node) iterator.next()).getName().getLeft();
                                } while (!assigned.isEmptyNode() || !fieldName.equals(assigned.getName()));
                                ConstantResolver.resolveReferences(classItem, iterator);
                            }
                        } else if (inner.isOptional()) {
                            nodes.Assignment memberCall = (nodes.Assignment) inner;
                            String methodName = memberCall.alias;
                            if (memberCall.annotationName.equals(decodeString(158, 162, 198))
                                    && methodName.startsWith(decodeString(162, 176, 6141))) {
                                Iterator<app.layout.tree.Definition> defIter = block.definitions.iterator();
                                app.layout.tree.Definition decl;
                                do {
                                    if (!defIter.hasNext()) {
                                        visitInsn(visited, inode.owner, outputList, jumps);
                                        return;
                                    }
                                    decl = defIter.next();
                                } while (!decl.getLocation().name.equals(methodName));
                                iterator = ((Sequence) decl.getMeta()).listIterator(3);
                                ConstantResolver.resolveReferences(classItem, iterator);
                            }
                        }
                    }
                    visitInsn(visited, inode.owner, outputList, jumps);
                    return;
                }
                // These kinds emit Text.EMPTY and end the walk.
                case 256:
                case 33554432:
                    outputList.add(Text.EMPTY);
                    return;
                // The three kinds share visitSwitchInsn and differ only in the multi and
                // fallThrough flags passed to the ChoiceNode: 1024 sets neither, 2048 sets multi
                // and 4096 sets fallThrough.
                case 1024:
                    visitSwitchInsn(visited, inode, outputList, jumps, false, false);
                    return;
                case 2048:
                    visitSwitchInsn(visited, inode, outputList, jumps, true, false);
                    return;
                case 4096:
                    visitSwitchInsn(visited, inode, outputList, jumps, false, true);
                    return;
                case 8192: {
                    int size2 = outputList.size();
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    // Unlike most kinds, both the child and the owner are visited into this list,
                    // in that order, before the cleanup below.
                    visitInsn(visited, inode.child, outputList, jumps);
                    visitInsn(visited, inode.owner, outputList, jumps);
                    // The item at size2 must be a Reference whose target is a TaggedNode with a
                    // variable on the left. Its slot is released and the item removed. Only
                    // appends happen in between, so the index is still correct.
                    OwnedNode classNode = (OwnedNode) ((TaggedNode) ((Reference) outputList.get(size2)).target).left;
                    this.scopeTracker.clearSlot(classNode.owner);
                    outputList.remove(size2);
                    return;
                }
                // Kind 16384 translates its instructions and ends the walk.
                case 16384:
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    return;
                // Kind 65536 is a conditional region: parent gives the condition, prev the body
                // and owner what follows. When the parent is kind 1048576, its prev is used to
                // find the instruction bytes.
                case 65536: {
                    Node parent = inode.parent;
                    if (parent.start == 1048576) {
                        parent = parent.prev;
                    }
                    String str = this.className;
                    MethodTranslator.UnsetConstant unsetConstant = MethodTranslator.UNSET;
                    NodeList nodeList = parent.group;
                    int length = parent.length;
                    boolean matchFlag = false;
                    // Reads three bytes at parent.length when they lie within parent.end. If the
                    // first byte is 178, the next two form a big-endian constant-pool index; for
                    // example, bytes 0x01 0x2C give 300. matchFlag is set only when the two names
                    // of that entry equal the decoded strings and its class name equals className.
                    if (length + 3 <= parent.end) {
                        ClassFile classFile = nodeList.group;
                        byte[] bytes = ((Response) classFile.getAttribute(decodeString(110, 114, 8488))).body;
                        if ((bytes[length] & 255) == 178) {
                            app.location.TaggedNode constantPool = classFile.constants;
                            RangeValue rangeValue = (RangeValue) constantPool.getEntry(((bytes[length + 1] & 255) << 8) | (bytes[length + 2] & 255));
                            PairValue pairValue = (PairValue) constantPool.getEntry(rangeValue.end);
                            String nameAt = constantPool.getNameOf(pairValue.first);
                            if (decodeString(114, 133, 5428).equals(nameAt)
                                    && decodeString(133, 134, 7129).equals(constantPool.getNameOf(pairValue.second))) {
                                matchFlag = str.equals(constantPool.lookupName(rangeValue.start));
                            }
                        }
                    }
                    // On a match, the value is a false literal when parent is the condition node
                    // itself. Otherwise it is the value of condNode.next, on which toggle is
                    // called before it is visited. A raw first body item whose name is pure, with
                    // a non-empty scope, supplies the second operand; otherwise it is null. The
                    // body statements are not added to outputList, except an optional leading item
                    // that visitRegion moves back.
                    if (matchFlag) {
                        Node condNode = inode.parent;
                        Expression valueToCheck;
                        if (parent == condNode) {
                            valueToCheck = new BoolNode(parent.getStart(), false);
                        } else {
                            Node negated = condNode.next;
                            negated.toggle();
                            visitInsn(visited, negated, outputList, jumps);
                            valueToCheck = (Expression) this.valueStack.pop();
                        }
                        ItemList sequence = visitRegion(visited, inode.prev, outputList, jumps);
                        Expression firstSelector = null;
                        if (((app.tree3.Node) sequence.getFirst()).isRaw()) {
                            Expression typePair2 = ((app.tree3.Node) sequence.getFirst()).getName();
                            if (typePair2.isPure()) {
                                SingleItem list = typePair2.getScope();
                                if (list != null && !list.hasNoItems()) {
                                    firstSelector = (Expression) list.getFirst();
                                }
                            }
                        }
                        outputList.add(new Assignment(valueToCheck, firstSelector));
                        visitInsn(visited, inode.owner, outputList, jumps);
                        return;
                    }
                    // The condition is visited and popped before the snapshot, so the snapshot
                    // holds only the values below it.
                    visitInsn(visited, inode.parent, outputList, jumps);
                    Expression cond = (Expression) this.valueStack.pop();
                    ValueStack stack3 = this.valueStack;
                    Object[] backup = (Object[]) stack3.items.clone();
                    int saveDepth2 = stack3.count;
                    Sequence seq = visitRegion(visited, inode.prev, outputList, jumps);
                    ValueStack stack4 = this.valueStack;
                    // The body may push or pop values. Restoring the snapshot keeps the statements
                    // after the conditional from seeing those values, and the array is reallocated
                    // when it is shorter than the saved depth.
                    if (stack4.count != saveDepth2) {
                        if (stack4.items.length >= saveDepth2) {
                            System.arraycopy(backup, 0, stack4.items, 0, saveDepth2);
                            stack4.count = saveDepth2;
                        } else {
                            stack4.items = new Object[saveDepth2];
                            System.arraycopy(backup, 0, stack4.items, 0, saveDepth2);
                            stack4.count = saveDepth2;
                        }
                    }
                    outputList.add(new Wrapper(cond, seq));
                    int size3 = outputList.size();
                    visitInsn(visited, inode.owner, outputList, jumps);
                    // If the body is one indexed item, and following the owner added exactly one
                    // more indexed item with the same index, and the condition's depth is at least
                    // that index, then the wrapper and that item are replaced by one Repeat
                    // holding makePhiNode's TernaryNode. For example, with size3 = 5, a new item
                    // at 5, both indexes 3 and a condition depth of 4, items 4 and 5 are removed
                    // and one Repeat is added.
                    if (seq.size() == 1 && size3 + 1 == outputList.size() && seq.getFirst().isIndexed() && outputList.get(size3).isIndexed()) {
                        Element newRef2 = (app.tree3.Node) seq.getFirst();
                        if (cond.depth() >= newRef2.getIndex()) {
                            Element newRef3 = (app.tree3.Node) outputList.get(size3);
                            if (newRef2.getIndex() == newRef3.getIndex()) {
                                outputList.subList(size3 - 1, outputList.size()).clear();
                                TernaryNode phiNode = makePhiNode(newRef2.getIndex(), cond, newRef2.getName(), newRef3.getName());
                                outputList.add(new Repeat(((BaseNode) phiNode).index, phiNode));
                            }
                            return;
                        }
                    }
                    return;
                }
                // Two-armed conditional. Each edge is recorded before it is walked, so
                // UniqueEdgeSet sees the condition, both arms and the owner. The then-arm's stack
                // changes are undone before the else-arm, unless next carries a bit of mask
                // 58720256; in that case the else-arm starts from the stack the then-arm left.
                case 131072: {
                    visited.addEdge(inode, inode.parent);
                    visitInsn(visited, inode.parent, outputList, jumps);
                    Expression check = (Expression) this.valueStack.pop();
                    ValueStack stack5 = this.valueStack;
                    Object[] snapshot = (Object[]) stack5.items.clone();
                    int count2 = stack5.count;
                    visited.addEdge(inode, inode.prev);
                    Sequence trueSeq = visitRegion(visited, inode.prev, outputList, jumps);
                    if (!inode.next.hasFlag(58720256)) {
                        ValueStack stack6 = this.valueStack;
                        if (stack6.count != count2) {
                            if (stack6.items.length >= count2) {
                                System.arraycopy(snapshot, 0, stack6.items, 0, count2);
                                stack6.count = count2;
                            } else {
                                stack6.items = new Object[count2];
                                System.arraycopy(snapshot, 0, stack6.items, 0, count2);
                                stack6.count = count2;
                            }
                        }
                    }
                    visited.addEdge(inode, inode.next);
                    Sequence falseSeq = visitRegion(visited, inode.next, outputList, jumps);
                    outputList.add(new Branch(check, trueSeq, falseSeq));
                    Node owner2 = inode.owner;
                    visited.addEdge(inode, owner2);
                    node = owner2;
                    break;
                }
                // The operands from prev and next are evaluated as separate expressions and
                // pushed, prev first, so next's value is on top when the translation pops them. A
                // side that is NO_NODE pushes nothing.
                case 262144: {
                    Node listNode = inode.prev;
                    Node noNode = Node.NO_NODE;
                    if (listNode != noNode) {
                        this.valueStack.push(visitExpr(visited, listNode, outputList, jumps));
                    }
                    Node nextNode = inode.next;
                    if (nextNode != noNode) {
                        this.valueStack.push(visitExpr(visited, nextNode, outputList, jumps));
                    }
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    return;
                }
                // Two sub-conditions become one boolean TaggedNode, with prev evaluated before
                // next so that any statements they emit stay in order. The operator text is
                // decoded; this kind uses code 14 and kind 1048576 uses code 13.
                case 524288: {
                    visited.addEdge(inode, inode.prev);
                    Expression expr = visitExpr(visited, inode.prev, outputList, jumps);
                    visited.addEdge(inode, inode.next);
                    Expression expr2 = visitExpr(visited, inode.next, outputList, jumps);
                    this.valueStack.push(new TaggedNode(inode.getStart(), PrimitiveType.BOOLEAN, expr, decodeString(108, 110, 6751), expr2, 14));
                    return;
                }
                case 1048576: {
                    visited.addEdge(inode, inode.prev);
                    Expression expr3 = visitExpr(visited, inode.prev, outputList, jumps);
                    visited.addEdge(inode, inode.next);
                    Expression expr4 = visitExpr(visited, inode.next, outputList, jumps);
                    this.valueStack.push(new TaggedNode(inode.getStart(), PrimitiveType.BOOLEAN, expr3, decodeString(106, 108, 2642), expr4, 13));
                    return;
                }
                // Value-producing conditional: the condition, then the left value, then the stack
                // reset to the snapshot, then the right value. The merged value is pushed before
                // translating, so the translation's instructions consume it.
                case 2097152: {
                    visited.addEdge(inode, inode.parent);
                    visitInsn(visited, inode.parent, outputList, jumps);
                    Expression cond2 = (Expression) this.valueStack.pop();
                    ValueStack stack7 = this.valueStack;
                    Object[] snapshot2 = (Object[]) stack7.items.clone();
                    int count3 = stack7.count;
                    visited.addEdge(inode, inode.prev);
                    Expression leftItem = visitExpr(visited, inode.prev, outputList, jumps);
                    ValueStack stack8 = this.valueStack;
                    if (stack8.count != count3) {
                        if (stack8.items.length >= count3) {
                            System.arraycopy(snapshot2, 0, stack8.items, 0, count3);
                            stack8.count = count3;
                        } else {
                            stack8.items = new Object[count3];
                            System.arraycopy(snapshot2, 0, stack8.items, 0, count3);
                            stack8.count = count3;
                        }
                    }
                    visited.addEdge(inode, inode.next);
                    Expression rightItem = visitExpr(visited, inode.next, outputList, jumps);
                    this.valueStack.push(simplifyMerge(inode.getStart(), cond2, leftItem, rightItem));
                    this.exprBuilder.translateBytecode(inode, outputList, this.valueStack);
                    return;
                }
                // valNode starts as prev. A kind 65536 prev with no parent gives its owner as a
                // trailing region, appended to whichever body is built, and its prev as the real
                // start. A kind 65536 start is first sorted by which of its links are FLAG_INLINE
                // or FLAG_CONST; every other case goes to the general search below.
                case 4194304: {
                    Node valNode = inode.prev;
                    Node trailing;
                    if (valNode.start == 65536 && valNode.parent == Node.NO_NODE) {
                        trailing = valNode.owner;
                        valNode = valNode.prev;
                    } else {
                        trailing = null;
                    }
                    app.tree3.Node loop;
                    if (valNode.start == 65536) {
                        Node guardOwner = valNode.owner;
                        Node inline = Node.FLAG_INLINE;
                        // When the owner is FLAG_INLINE, the condition is visited in place and
                        // popped, its prev region is the body, and rewriteWithContext builds the
                        // result.
                        if (guardOwner == inline) {
                            visitInsn(visited, valNode.parent, outputList, jumps);
                            Expression valueToCheck = (Expression) this.valueStack.pop();
                            Sequence trueSeq = visitRegion(visited, valNode.prev, outputList, jumps);
                            if (trailing != null) {
                                trueSeq.addAll(visitRegion(visited, trailing, outputList, jumps));
                            }
                            loop = ExprRewriter.rewriteWithContext(this.regCount, this.classMap, this.scopeTracker, inode, outputList, valueToCheck, trueSeq, jumps);
                            outputList.add(loop);
                            visitInsn(visited, inode.owner, outputList, jumps);
                            return;
                        }
                        // When prev is FLAG_INLINE and the owner is FLAG_CONST, the condition node
                        // is toggled and visited into the body list itself, so its statements sit
                        // inside the body, and rewriteChain uses the value it leaves.
                        if (valNode.prev == inline) {
                            if (guardOwner == Node.FLAG_CONST) {
                                valNode.parent.toggle();
                                Sequence body = new Sequence();
                                visitInsn(visited, valNode.parent, body, jumps);
                                applyLabelTypes(body);
                                loop = ExprRewriter.rewriteChain(inode, (Expression) this.valueStack.pop(), body, jumps);
                                outputList.add(loop);
                                visitInsn(visited, inode.owner, outputList, jumps);
                                return;
                            }
                            // When prev is FLAG_INLINE and the owner is anything else, the toggled
                            // condition is visited in place and its owner region becomes the body.
                            valNode.parent.toggle();
                            visitInsn(visited, valNode.parent, outputList, jumps);
                            Expression valueToCheck2 = (Expression) this.valueStack.pop();
                            Sequence trueSeq2 = visitRegion(visited, valNode.owner, outputList, jumps);
                            if (trailing != null) {
                                trueSeq2.addAll(visitRegion(visited, trailing, outputList, jumps));
                            }
                            loop = ExprRewriter.rewriteWithContext(this.regCount, this.classMap, this.scopeTracker, inode, outputList, valueToCheck2, trueSeq2, jumps);
                            outputList.add(loop);
                            visitInsn(visited, inode.owner, outputList, jumps);
                            return;
                        }
                    }
                    // Follows owner links through flagged nodes that have exactly one dependent.
                    // scanOwner ends as the last such node, or stays valNode when the first owner
                    // already fails the test.
                    Node current = valNode.owner;
                    Node scanOwner = valNode;
                    while (current.hasFlag(876822149) && current.dependents.size() == 1) {
                        Node nextOwner = current.owner;
                        scanOwner = current;
                        current = nextOwner;
                    }
                    // This case needs the chain to end at FLAG_CONST, scanOwner to be a kind 65536
                    // node with an inline prev, and countRefs to find exactly one terminal path.
                    // Setting scanOwner.start to 2 makes visitInsn stop there, so the body walk
                    // ends before scanOwner. Its condition is then visited at the end of valueSeq,
                    // and that value goes to rewriteChain.
                    if (current == Node.FLAG_CONST && scanOwner.start == 65536 && scanOwner.prev == Node.FLAG_INLINE && countRefs(valNode) == 1) {
                        scanOwner.parent.toggle();
                        scanOwner.start = 2;
                        Sequence valueSeq;
                        // When valNode is a nested kind 4194304 owned directly by scanOwner and
                        // its body has no terminal path, collectRefs turns the body's inline links
                        // into FLAG_CONST. The body is then visited directly and its last item
                        // dropped.
                        if (valNode.start == 4194304 && valNode.owner == scanOwner && countRefs(valNode.prev) == 0) {
                            collectRefs(new BitSet(), valNode.prev);
                            valueSeq = visitRegion(visited, valNode.prev, outputList, jumps);
                            if (trailing != null) {
                                valueSeq.addAll(visitRegion(visited, trailing, outputList, jumps));
                            }
                            valueSeq.removeLast();
                        } else {
                            boolean changed;
                            // Relinks each kind 65536 dependent whose prev chain of flagged nodes
                            // reaches NO_NODE. The dependent takes its prev as owner, the chain's
                            // last node is attached under scanOwner, and dep.prev becomes
                            // FLAG_CONST. The for loop breaks after each change because it has
                            // just modified the dependents it iterates, and the do loop rescans
                            // until a pass changes nothing.
                            do {
                                changed = false;
                                for (Node dep : scanOwner.dependents) {
                                    if (dep.start == 65536) {
                                        Node cur = dep.prev;
                                        if (cur.hasFlag(876822149)) {
                                            Node nextOwner2;
                                            while (true) {
                                                nextOwner2 = cur.owner;
                                                if (!nextOwner2.hasFlag(876822149)) {
                                                    break;
                                                }
                                                cur = nextOwner2;
                                            }
                                            if (nextOwner2 == Node.NO_NODE) {
                                                dep.parent.toggle();
                                                dep.owner = dep.prev;
                                                scanOwner.dependents.remove(dep);
                                                scanOwner.dependents.add(cur);
                                                cur.owner = scanOwner;
                                                dep.prev = Node.FLAG_CONST;
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } while (changed);
                            valueSeq = visitRegion(visited, valNode, outputList, jumps);
                            if (trailing != null) {
                                valueSeq.addAll(visitRegion(visited, trailing, outputList, jumps));
                            }
                        }
                        visitInsn(visited, scanOwner.parent, valueSeq, jumps);
                        loop = ExprRewriter.rewriteChain(inode, (Expression) this.valueStack.pop(), valueSeq, jumps);
                    } else {
                        // Otherwise the body is visited as it stands, and a trailing
                        // Comment.EMPTY, from kind 8388608 or 16777216, is dropped before the
                        // result shape is chosen.
                        FrameBuilder frameBuilder = this.scopeTracker;
                        Sequence valueSeq = visitRegion(visited, valNode, outputList, jumps);
                        if (trailing != null) {
                            valueSeq.addAll(visitRegion(visited, trailing, outputList, jumps));
                        }
                        ExprRewriter.helperVisitor.visitSequence(valueSeq);
                        int size4 = valueSeq.size();
                        if (size4 > 0 && valueSeq.getLast() == Comment.EMPTY) {
                            valueSeq.removeLast();
                            size4--;
                        }
                        app.tree3.Node newRef4;
                        found: {
                            // An empty body gives Marker(TRUE, body). A single reference item with
                            // positive depth whose tail match exists gives a candidate with that
                            // item's name as the update and no body. For several items, a minimum
                            // index of 0 or less gives tryCollapse; otherwise the items below that
                            // index, when collectBelow finds any, give a candidate. Every case
                            // that is not matched ends in the Marker.
                            if (size4 != 0) {
                                int start;
                                int end;
                                nodes.ExprNode update;
                                nodes.ExprNode matchExpr;
                                if (size4 != 1) {
                                    MinIndexVisitor depthVisitor = new MinIndexVisitor(0);
                                    valueSeq.get(0).accept(depthVisitor);
                                    int keyDepth2 = depthVisitor.result;
                                    if (keyDepth2 <= 0) {
                                        newRef4 = ExprRewriter.tryCollapse(frameBuilder, inode, outputList, BoolNode.TRUE, valueSeq);
                                        break found;
                                    }
                                    ExpressionList result3 = ExprRewriter.collectBelow(valueSeq, keyDepth2);
                                    if (result3.size() > 0) {
                                        matchExpr = ExprRewriter.extractTail(outputList, result3.getFirst().depth());
                                        start = inode.length;
                                        end = inode.end;
                                        update = result3;
                                        newRef4 = ExprRewriter.newCandidate(frameBuilder, start, end, matchExpr, null, update, valueSeq);
                                        break found;
                                    }
                                } else {
                                    Element newRef5 = (app.tree3.Node) valueSeq.getFirst();
                                    if (newRef5.isReference()) {
                                        Expression keyValue = newRef5.getName();
                                        int keyDepth = keyValue.depth();
                                        if (keyDepth > 0) {
                                            matchExpr = ExprRewriter.extractTail(outputList, keyDepth);
                                            if (matchExpr != null) {
                                                start = inode.length;
                                                end = inode.end;
                                                update = keyValue;
                                                valueSeq = null;
                                                newRef4 = ExprRewriter.newCandidate(frameBuilder, start, end, matchExpr, null, update, valueSeq);
                                                break found;
                                            }
                                        }
                                    }
                                }
                            }
                            newRef4 = new Marker(BoolNode.TRUE, valueSeq);
                        }
                        // The result spans from prev.length to owner.length, or to inode.end when
                        // owner.length is 0 or less; for example, owner length 0 and inode end 40
                        // give 40.
                        int size5 = inode.prev.length;
                        int size6 = inode.owner.length;
                        int end2 = size6 <= 0 ? inode.end : size6;
                        loop = ExprRewriter.applyReplacements(inode.id, size5, end2, newRef4, jumps);
                    }
                    outputList.add(loop);
                    visitInsn(visited, inode.owner, outputList, jumps);
                    return;
                }
                // These kinds emit Comment.EMPTY and end the walk; countRefs counts the paths that
                // reach kind 8388608.
                case 8388608:
                case 16777216:
                    outputList.add(Comment.EMPTY);
                    return;
                // Kind 134217728 emits a Marker with a null body and ends the walk.
                case 134217728:
                    outputList.add(new Marker(BoolNode.TRUE, null));
                    return;
                // Same steps as kind 2097152, but with the edge to the owner recorded and the walk
                // going on to the owner instead of translating.
                case 536870912: {
                    visited.addEdge(inode, inode.parent);
                    visitInsn(visited, inode.parent, outputList, jumps);
                    Expression globalExpr2 = (Expression) this.valueStack.pop();
                    ValueStack stack12 = this.valueStack;
                    Object[] snapshot3 = (Object[]) stack12.items.clone();
                    int count4 = stack12.count;
                    visited.addEdge(inode, inode.prev);
                    Expression paramList2 = visitExpr(visited, inode.prev, outputList, jumps);
                    ValueStack stack13 = this.valueStack;
                    if (stack13.count != count4) {
                        if (stack13.items.length >= count4) {
                            System.arraycopy(snapshot3, 0, stack13.items, 0, count4);
                            stack13.count = count4;
                        } else {
                            stack13.items = new Object[count4];
                            System.arraycopy(snapshot3, 0, stack13.items, 0, count4);
                            stack13.count = count4;
                        }
                    }
                    visited.addEdge(inode, inode.next);
                    Expression paramRef = visitExpr(visited, inode.next, outputList, jumps);
                    this.valueStack.push(simplifyMerge(inode.getStart(), globalExpr2, paramList2, paramRef));
                    Node owner3 = inode.owner;
                    visited.addEdge(inode, owner3);
                    node = owner3;
                    break;
                }
                // The Link is added both to the output and to jumps; buildRegions fills in its
                // target after the whole tree is built.
                case 1073741824: {
                    Link linkExpr = new Link(inode.length, inode.end);
                    outputList.add(linkExpr);
                    jumps.add(linkExpr);
                    return;
                }
                default:
                    return;
            }
        } else {
            // Kind 1 only records the edge to its owner and goes on there.
            visited.addEdge(inode, inode.owner);
            node = inode.owner;
        }
        // Common continuation for every kind that breaks out of the switch with a next node.
        visitInsn(visited, node, outputList, jumps);
    }

    /**
     * Gives the result type of a two-way merge. If left is complete, right's type is used as it
     * is. Otherwise left's type is used, widened when right is also incomplete and of a different
     * type. Two primitive types are widened by their access bits. Two class types take the
     * assignable wider one through commonSuperType. Any other pair gives OBJECT.
     */
    public TernaryNode makePhiNode(int pos, Expression cond, Expression left, Expression right) {
        Type ltype = left.type();
        Type rtype = right.type();
        if (!left.isComplete()) {
            if (!right.isComplete() && !ltype.equals(rtype)) {
                if (ltype.isOptional() && rtype.isOptional()) {
                    int lflags = ((PrimitiveType) ltype).access;
                    int rflags = ((PrimitiveType) rtype).access;
                    // Any bit 8 on either side gives DOUBLE, then bit 4 gives FLOAT, then 0x80
                    // gives LONG. Otherwise the bits both sides share pick INT_FLAGGED, SHORT,
                    // CHAR or BYTE in that order, else BOOLEAN. For example, flags 0x60 and 0x40
                    // share 0x40 and give INT_FLAGGED.
                    int either = lflags | rflags;
                    if ((either & 8) != 0) {
                        ltype = PrimitiveType.DOUBLE;
                    } else if ((either & 4) != 0) {
                        ltype = PrimitiveType.FLOAT;
                    } else if ((either & 0x80) != 0) {
                        ltype = PrimitiveType.LONG;
                    } else {
                        int both = lflags & rflags;
                        if ((both & 0x40) != 0) {
                            ltype = PrimitiveType.INT_FLAGGED;
                        } else if ((both & 0x20) != 0) {
                            ltype = PrimitiveType.SHORT;
                        } else if ((both & 2) != 0) {
                            ltype = PrimitiveType.CHAR;
                        } else if ((both & 0x10) != 0) {
                            ltype = PrimitiveType.BYTE;
                        } else {
                            ltype = PrimitiveType.BOOLEAN;
                        }
                    }
                } else if (ltype.isRoot() && rtype.isRoot()) {
                    ClassType lclass = (ClassType) ltype;
                    ClassType rclass = (ClassType) rtype;
                    // Assignability is tried in both directions, and the wider type is passed
                    // first to commonSuperType. Unrelated classes, or a primitive mixed with a
                    // class, give the object type.
                    if (this.typeResolver.isAssignable(this.classMap, lclass, rclass)) {
                        ltype = commonSuperType(lclass, rclass);
                    } else if (this.typeResolver.isAssignable(this.classMap, rclass, lclass)) {
                        ltype = commonSuperType(rclass, lclass);
                    } else {
                        ltype = ClassType.OBJECT;
                    }
                } else {
                    ltype = ClassType.OBJECT;
                }
            }
            rtype = ltype;
        }
        return new TernaryNode(pos, rtype, cond, left, right);
    }

    /**
     * Looks for a merge where both sides are typed CLASS and the condition compares a field of
     * this class, whose name starts with a decoded prefix, against a complete value. For the first
     * decoded label, left must store into that field the result of a call named by the prefix on
     * this class, and right must read the field; for the second label the sides swap. A match
     * returns makeCallExpr, and any other merge goes to makePhiNode.
     */
    public Expression simplifyMerge(int pos, Expression cond, Expression left, Expression right) {
        ClassType refType = ClassType.CLASS;
        if (refType.equals(left.type()) && refType.equals(right.type()) && cond.isTagged() && cond.getLeft().isEmptyNode() && cond.getAlternate().isComplete()) {
            Invocation fieldRef = (Invocation) cond.getLeft();
            if (fieldRef.receiver.equals(this.className)) {
                String fieldName = fieldRef.name;
                String prefix = decodeString(176, 182, 3947);
                if (fieldName.startsWith(prefix)) {
                    if (cond.getLabel().equals(decodeString(182, 184, 4163)) && left.isTagged() && isOwnFieldAccess(fieldName, right)) {
                        if (left.getAlternate().isOptional() && isOwnFieldAccess(fieldName, left.getLeft())) {
                            nodes.Assignment call = (nodes.Assignment) left.getAlternate();
                            if (call.receiver.isText() && call.alias.equals(prefix) && call.label.equals(this.className)) {
                                return makeCallExpr(pos, fieldName, call);
                            }
                        }
                    } else if (cond.getLabel().equals(decodeString(184, 186, 4877)) && right.isTagged() && isOwnFieldAccess(fieldName, left)
                            && right.getAlternate().isOptional() && isOwnFieldAccess(fieldName, right.getLeft())) {
                        nodes.Assignment call = (nodes.Assignment) right.getAlternate();
                        if (call.receiver.isText() && call.alias.equals(prefix) && call.label.equals(this.className)) {
                            return makeCallExpr(pos, fieldName, call);
                        }
                    }
                }
            }
        }
        return makePhiNode(pos, cond, left, right);
    }

    /**
     * Builds one statement from a region with a body in prev and a list of refs. A ref with no
     * name gives the guard region; a named ref gives an arm whose class type is pushed before its
     * code runs, inside its own scope. The statement is added, the owner is visited, and then, for
     * a guard that starts with a root item, the exit references are removed and the slot released.
     */
    public void visitSwitchInsn(UniqueEdgeSet visited, Node inode, Sequence outputList, Sequence jumps, boolean multi, boolean fallThrough) {
        ItemList<Group.Tag> armList = new ItemList<>();
        int valueDepth = this.valueStack.count;
        Sequence scrutinee = visitRegion(visited, inode.prev, outputList, jumps);
        Iterator<Node.Reference> it = inode.refs.iterator();
        Sequence guardExpr = null;
        while (it.hasNext()) {
            Node.Reference ref = it.next();
            String refName = ref.name;
            // The region of a ref with no name becomes guardExpr. When its first item is not
            // optional, the last item is dropped, and the first item is dropped too if it stores a
            // slot that the last raw item reads; that slot is released. When several refs have no
            // name, the last one wins.
            if (refName == null) {
                this.valueStack.push(typeRef);
                guardExpr = visitRegion(visited, ref.target, outputList, jumps);
                if (!guardExpr.getFirst().isOptional()) {
                    this.hasReorderedInit |= !multi;
                    Expression head = guardExpr.getFirst().getName().getLeft();
                    if (head.isReady()) {
                        Element tailItem = (app.tree3.Node) guardExpr.getLast();
                        if (tailItem.isRaw()) {
                            Expression tail = tailItem.getName();
                            if (tail.isReady()) {
                                OwnedNode tailRef = (OwnedNode) tail;
                                OwnedNode headRef = (OwnedNode) head;
                                typeflow.Node tailSlot = tailRef.owner;
                                typeflow.Node headSlot = headRef.owner;
                                if (tailSlot == headSlot) {
                                    this.scopeTracker.clearSlot(headSlot);
                                    guardExpr.removeFirst();
                                }
                            }
                        }
                    }
                    guardExpr.removeLast();
                }
            } else {
                // An unknown name falls back to classTypeFor. The pushed VoidLiteral is the value
                // the arm's code finds on the stack.
                ClassType scrutineeType = this.typeResolver.getClassType(refName);
                if (scrutineeType == null) {
                    scrutineeType = this.typeResolver.classTypeFor(refName);
                }
                this.valueStack.push(new VoidLiteral(scrutineeType));
                Sequence armOutput = new Sequence();
                this.scopeTracker.pushScope(armOutput);
                Node restoreNode = ref.target;
                // The group's value at the arm start. It is kept as the arm's mode unless the
                // arm's lowest index equals it.
                int restoreMode = restoreNode.group.get(restoreNode.length);
                MethodTranslator.UnsetConstant unsetConstant = MethodTranslator.UNSET;
                NodeList group = restoreNode.group;
                int pos = restoreNode.length;
                int limit = restoreNode.end;
                int nextPos = pos + 1;
                String field = decodeString(186, 190, 6002);
                int nextMode;
                // local slot of the stored exception, or -1 when it is not kept
                if (nextPos <= limit) {
                    byte[] bytes = ((Response) group.group.getAttribute(field)).body;
                    nextMode = bytes[pos] & 255;
                    if (nextMode == 58) {
                        nextMode = bytes[nextPos] & 255;
                    } else if (nextMode != 87 && nextMode != 88) {
                        switch (nextMode) {
                            case 75:
                            case 76:
                            case 77:
                            case 78:
                                nextMode -= 75;
                                break;
                            default:
                                nextMode = -1;
                                break;
                        }
                    } else {
                        nextMode = -1;
                    }
                } else {
                    nextMode = -1;
                }
                ClassType nextType = this.typeResolver.resolveClassName(ref.name);
                // statePos is the position after the store: two bytes on when the first byte is
                // 58, otherwise one. For example, at length 10 a 58 gives the slot from byte 11
                // and statePos 12, while a 76 there gives slot 1 and statePos 11.
                int statePos = restoreNode.length;
                if (((Response) restoreNode.group.group.getAttribute(field)).body[statePos] == 58) {
                    statePos += 2;
                } else {
                    statePos++;
                }
                FrameBuilder frameBuilder = this.scopeTracker;
                typeflow.Node saveSlot;
                // typeflow.Node -1 gets a fresh slot kept as the scope's pending slot. Otherwise an
                // existing slot at that position is reused and marked captured, or a new one is
                // made, and it is added to the scope.
                if (nextMode == -1) {
                    Scope scope = frameBuilder.scope;
                    saveSlot = new typeflow.LinkNode(frameBuilder.classPool, nextMode, statePos, nextType, null, true);
                    scope.tail = saveSlot;
                } else {
                    saveSlot = frameBuilder.slots.pollBelow(nextMode, statePos);
                    if (saveSlot == null) {
                        saveSlot = new typeflow.LinkNode(frameBuilder.classPool, nextMode, statePos, nextType, null, true);
                    } else {
                        saveSlot.root = true;
                    }
                    frameBuilder.scope.addSlot(saveSlot);
                }
                visitInsn(visited, restoreNode, armOutput, jumps);
                this.scopeTracker.popScope();
                // A leading reference is dropped from the arm when it stores a complete value into
                // a ready slot, or when it is complete itself.
                if (armOutput.size() > 0 && armOutput.getFirst().isReference()) {
                    Expression firstPair = armOutput.getFirst().getName();
                    if (firstPair.isTagged() ? firstPair.getLeft().isReady() && firstPair.getAlternate().isComplete() : firstPair.isComplete()) {
                        armOutput.removeFirst();
                    }
                }
                // depthCounter starts at -1. If the arm's lowest index equals restoreMode, the
                // mode is cleared to 0.
                if (restoreMode != 0) {
                    MinIndexVisitor helper = this.depthCounter;
                    helper.result = -1;
                    helper.visitSequence(armOutput);
                    if (this.depthCounter.result == restoreMode) {
                        restoreMode = 0;
                    }
                }
                applyLabelTypes(armOutput);
                Group.Tag armBuilder = new ChoiceNode.ChoiceArm(restoreMode, nextType, saveSlot, armOutput);
                // Extra label names on the ref add more class types to the arm's NAMES list, which
                // is created on first use.
                List labels = ref.labels;
                if (labels != null) {
                    for (String labelName : (List<String>) labels) {
                        ClassType nextType2 = this.typeResolver.resolveClassName(labelName);
                        if (armBuilder.NAMES == null) {
                            armBuilder.NAMES = new ItemList<>();
                        }
                        armBuilder.NAMES.add(nextType2);
                    }
                }
                armList.add(armBuilder);
            }
        }
        Object statement;
        ReferenceRemover exits = null;
        typeflow.Node lockSlot = null;
        // When the guard starts with a root item, the last output item is taken as the lock. If it
        // is a variable, the item before it is also taken when it assigned that variable; the
        // variable is then replaced by the assigned value. The exits on the monitor's variable are
        // dropped from the body and from what follows the statement (dex code leaves one after
        // the protected range); the slot is released after that, so that exit still loads it.
        if (guardExpr != null && guardExpr.size() > 0 && guardExpr.getFirst().isRoot()) {
            FrameBuilder frameBuilder = this.scopeTracker;
            Expression lock = outputList.removeLast().getSource();
            typeflow.Node slot;
            if (lock.isReady()) {
                if (!outputList.isEmpty()) {
                    Expression last5 = outputList.getLast().getName();
                    OwnedNode lockRef = (OwnedNode) lock;
                    if (last5.isTagged() && last5.getLeft().isReady() && ((OwnedNode) last5.getLeft()).owner == lockRef.owner) {
                        OwnedNode assignedRef = (OwnedNode) last5.getLeft();
                        outputList.removeLast();
                        lock = last5.getAlternate();
                        slot = assignedRef.owner;
                    } else {
                        slot = null;
                    }
                } else {
                    slot = null;
                }
            } else if (lock.isTagged() && lock.getLeft().isReady()) {
                OwnedNode assignedRef = (OwnedNode) lock.getLeft();
                lock = lock.getAlternate();
                slot = assignedRef.owner;
            } else {
                slot = null;
            }
            // The remover targets the stored slot, or the lock's own slot when no store was found.
            exits = new ReferenceRemover(slot == null && lock.isReady() ? ((OwnedNode) lock).owner : slot);
            lockSlot = slot;
            statement = new Fragment(lock, scrutinee);
        } else {
            app.tree3.Node result2;
            found: {
                // PatternMatcher rewriting is tried only when regCount is at least 51, at least
                // two items are already in the output, the guard has one item and the arms pass
                // hasSingleArgOfType. The last two output items must be tagged stores into the
                // slots primaryNode and secondNode; the guard's shape then picks buildCandidate or
                // matchCandidate.
                if (this.regCount >= 51) {
                    FrameBuilder frameBuilder = this.scopeTracker;
                    int index2 = outputList.size();
                    if (index2 >= 2 && guardExpr != null && guardExpr.size() == 1 && PatternMatcher.hasSingleArgOfType(armList)) {
                        Element primaryRef = (app.tree3.Node) outputList.get(index2 - 2);
                        if (primaryRef.isReference()) {
                            Expression primaryName = primaryRef.getName();
                            if (primaryName.isTagged()) {
                                Expression primaryPair = primaryName.getLeft();
                                if (primaryPair.isReady()) {
                                    typeflow.Node primaryNode = ((OwnedNode) primaryPair).owner;
                                    Element secondRef = (app.tree3.Node) outputList.get(index2 - 1);
                                    if (secondRef.isReference()) {
                                        Expression secondName = secondRef.getName();
                                        if (secondName.isTagged()) {
                                            Expression secondPair = secondName.getLeft();
                                            if (secondPair.isReady()) {
                                                typeflow.Node secondNode = ((OwnedNode) secondPair).owner;
                                                app.tree3.Node first = guardExpr.getFirst();
                                                if (first.isWrapper() && primaryNode == PatternMatcher.getInvokeTarget(first.getTarget())) {
                                                    first = first.getOwner().getFirst();
                                                    if (first.isBranch()) {
                                                        if (first.isBranch()) {
                                                            Element firstInner = (app.tree3.Node) first.getOwner().getFirst();
                                                            if (firstInner.isVisible()) {
                                                                Element firstGuard = (app.tree3.Node) first.getNext().getFirst();
                                                                if (firstGuard.isReference()) {
                                                                    Expression guardName = firstGuard.getName();
                                                                    if (guardName.isOptional()) {
                                                                        nodes.Assignment guardCall = (nodes.Assignment) guardName;
                                                                        if (firstInner.getSibling() == null
                                                                                && secondNode == PatternMatcher.getInvokeTarget(first.getTarget())
                                                                                && PatternMatcher.hasSingleArgOfType(firstInner.listChildren())
                                                                                && PatternMatcher.matchesReceiver(guardCall, primaryNode)) {
                                                                            Element secondElem = (app.tree3.Node) firstInner.getParent().getFirst();
                                                                            if (secondElem.isReference()) {
                                                                                Expression secondGuard = secondElem.getName();
                                                                                if (secondGuard.isOptional() && PatternMatcher.matchesReceiver((nodes.Assignment) secondGuard, primaryNode)) {
                                                                                    Element valueElem = (app.tree3.Node) firstInner.listChildren().getFirst().owner.getFirst();
                                                                                    if (valueElem.isReference()) {
                                                                                        Expression valueGuard = valueElem.getName();
                                                                                        if (valueGuard.isOptional()) {
                                                                                            nodes.Assignment valueAssign = (nodes.Assignment) valueGuard;
                                                                                            if (valueAssign.alias.equals(decodeString(190, 203, 2316))
                                                                                                    && valueAssign.annotationName.equals(decodeString(203, 227, 6928))) {
                                                                                                Expression valueTarget = valueAssign.target;
                                                                                                if (valueTarget.isReady() && ((OwnedNode) valueTarget).owner == secondNode) {
                                                                                                    result2 = PatternMatcher.buildCandidate(frameBuilder, outputList, scrutinee, guardExpr, primaryName, primaryNode, secondNode);
                                                                                                    break found;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // A branch-shaped guard that fails any of the checks
                                                        // above gives no rewrite.
                                                        result2 = null;
                                                        break found;
                                                    }
                                                    if (first.isReference()) {
                                                        result2 = PatternMatcher.matchCandidate(frameBuilder, outputList, scrutinee, guardExpr, primaryName, primaryNode, secondNode, first);
                                                        break found;
                                                    }
                                                }
                                                // When the wrapper test fails, a guard whose first
                                                // item is a reference still goes to matchCandidate.
                                                if (first.isReference()) {
                                                    result2 = PatternMatcher.matchCandidate(frameBuilder, outputList, scrutinee, guardExpr, primaryName, primaryNode, secondNode, first);
                                                    break found;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                result2 = null;
            }
            // With no rewrite the statement is a ChoiceNode. A rewrite sets hasNamedBlock, so
            // buildRegions later runs passRunner.
            if (result2 == null) {
                statement = new ChoiceNode(scrutinee, armList, guardExpr, multi, fallThrough);
            } else {
                this.hasNamedBlock = true;
                statement = result2;
            }
        }
        outputList.add((app.tree3.Node) statement);
        visitInsn(visited, inode.owner, outputList, jumps);
        // The remover walks the whole outputList, including the items before this statement.
        if (exits != null) exits.visitSequence(outputList);
        if (lockSlot != null) this.scopeTracker.clearSlot(lockSlot);
    }

    /**
     * Orders by ascending depth, then ascending index, so (1,5) comes before (1,7), which comes
     * before (2,0). As a raw Comparator it casts both arguments to Node.Link.
     */
    public static class InsnOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Node.Link link1 = (Node.Link) o1;
            Node.Link link2 = (Node.Link) o2;
            int depthDiff = link1.depth - link2.depth;
            if (depthDiff == 0) {
                return link1.index - link2.index;
            }
            return depthDiff;
        }
    }

    /**
     * Sets found when a visited field name or text node equals targetName. found is OR-ed and
     * never cleared by the visitor, so a single match stays true until the caller resets it.
     */
    public static class FieldUseFinder extends BaseVisitor {
        public String targetName;
        public boolean found;

        @Override
        public void visitField(ClassNode.FieldNode fieldNode) {
            boolean before = this.found;
            this.found = fieldNode.name.equals(this.targetName) | before;
        }

        @Override
        public void visitText(app.tree.TextNode nameNode) {
            boolean before = this.found;
            this.found = nameNode.text.equals(this.targetName) | before;
        }
    }

    /**
     * Handles items whose name is nullable and whose label equals one of two decoded labels. A
     * Reference's target, or a Repeat's body, is replaced by a NamedNode carrying the name's
     * depth, child and label. Every other item is left as it is. It runs over each region after it
     * is built and over the whole body in buildRegions.
     */
    public void applyLabelTypes(Sequence items) {
        Iterator<app.tree3.Node> it = items.iterator();
        while (it.hasNext()) {
            Element item = it.next();
            if (item.getName().isNullable()) {
                Expression name = item.getName();
                String label = name.getLabel();
                if (!decodeString(227, 229, 8412).equals(label) && !decodeString(229, 231, 3637).equals(label)) {
                    continue;
                }
                if (item.isReference()) {
                    ((Reference) item).target = new NamedNode(name.depth(), name.getChild(), label);
                    continue;
                }
                if (item.isIndexed()) {
                    ((Repeat) item).body = new NamedNode(name.depth(), name.getChild(), label);
                }
            }
        }
    }

    /**
     * Returns end - start characters, each being the short at start + i XOR key, truncated to a
     * char; start is inclusive and end exclusive.
     */
    private static String decodeString(int start, int end, int key) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(data);
    }

    /**
     * Visits inode for its value. An empty stack gives a TextNode with decoded placeholder text.
     * If statements were added and the last one's alternate is the popped value, that statement is
     * removed and its whole expression becomes the value, so the store appears once, inside the
     * expression. Otherwise a callable value goes through ChainCollector.wrapIfChained.
     */
    public Expression visitExpr(UniqueEdgeSet visited, Node inode, Sequence outputList, Sequence jumps) {
        int size = outputList.size();
        visitInsn(visited, inode, outputList, jumps);
        if (this.valueStack.isEmpty()) {
            return new TextNode(decodeString(75, 106, 3003));
        }
        Expression popped = (Expression) this.valueStack.pop();
        if (outputList.size() > size) {
            Expression lastExpr = outputList.getLast().getName();
            if (lastExpr != NullLiteral.INSTANCE) {
                if (lastExpr.getAlternate() == popped) {
                    outputList.removeLast();
                    popped = lastExpr;
                } else if (popped.isCallable()) {
                    popped = ChainCollector.wrapIfChained(outputList, popped);
                }
            }
        }
        return popped;
    }

    /**
     * Visits inode into a fresh list under its own scope. An optional item at the end of
     * outputList is moved to the region's start first, and moved back afterwards if it is still
     * first. For example, outputList [a, opt] becomes [a] and the region becomes [opt]; the walk
     * adds x, giving [opt, x]; opt then returns, leaving outputList [a, opt] and region [x].
     */
    public Sequence visitRegion(UniqueEdgeSet visited, Node inode, Sequence outputList, Sequence jumps) {
        Sequence regionList = new Sequence();
        if (!outputList.isEmpty() && outputList.getLast().isOptional()) {
            regionList.add(outputList.removeLast());
        }
        this.scopeTracker.pushScope(regionList);
        visitInsn(visited, inode, regionList, jumps);
        this.scopeTracker.popScope();
        applyLabelTypes(regionList);
        if (!regionList.isEmpty() && regionList.getFirst().isOptional()) {
            outputList.add(regionList.removeFirst());
        }
        return regionList;
    }
}
