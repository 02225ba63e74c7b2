/*
 * Manages the value nodes that live in a block and its nested blocks, and rewrites the block's
 * items to declare, merge and name them. Each Scope keeps a stack of Nodes for each depth, linked
 * through the node's parent field. addSlot, unify and removeSlot push onto and pop these stacks,
 * and a node not on top here is looked for in the child scopes. hoistShared gives a node that is
 * used only in several chain heads a copy per head. optimize inserts Dispatch declarations at or
 * before a node's first use, folding them into chain heads where the types agree. renameAll then
 * gives each unlabeled node a name through NameAssigner; every pass recurses, hoistShared into
 * children first and the others after this scope.
 */
package typeflow;

import app.tree5.Chain;
import descriptor2.ClassType;
import descriptor2.EmptyTerm;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PrimitiveType;
import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.Visitor;
import descriptor2.WildcardTerm;
import app.frames.FrameBuilder;
import app.frames.TypeResolver;
import app.frames.TypeUtils;
import app.inline.CollectingVisitor;
import app.inline.IntLiteralBuilder;
import app.layout.tree.IdentifierNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.ExprNode;
import nodes.Marker;
import nodes.TaggedNode;
import nodes2.OwnedNode;
import app.tree3.Dispatch;
import app.tree3.Reference;
import app.tree3.Sequence;
import app.tree.BranchNode;
import app.tree.CallNode;
import app.tree.NodeList2;
import app.util7.ItemList;
import app.util7.SingleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Scope {
    /**
     * Character table read by the outer decodeString; each string is a contiguous run of entries
     * XORed with a per-call key. It is assigned before the later static block that builds
     * reservedNames reads it, since Java runs static initializers in textual order.
     */
    private static final short[] encodedChars;
    static {
        short[] encodedStrings = new short[] {394, 425, 440, 447, 441, 426, 424, 447, 2259, 2303, 2302, 2276, 2297, 2302, 2277, 2293,
                4180, 4221, 4192, 6496, 6475, 6489, 4627, 4663, 4649, 4660, 4643, 4648, 7555, 7601, 7601, 7591, 7600, 7606,
                6573, 6540, 6543, 6536, 6556, 6533, 6557, 2577, 2617, 2594, 2617, 4621, 4668, 4670, 4662, 4668, 4666, 4664,
                5275, 5297, 5286, 5291, 5280, 5306, 5287, 5286, 5281, 5298, 5293, 5292, 4069, 4040, 4040, 4043, 4034, 4038,
                4041, 6151, 6188, 3859, 3900, 2530, 2496, 2523, 2500, 2515, 2502, 2519, 1458, 1422, 1423, 1429, 2513, 2529,
                2550, 2546, 2552, 631, 604, 582, 593, 607, 598, 3261, 3225, 3204, 3224, 3217, 3225, 3217, 3226, 3200, 3207,
                2654, 2684, 2657, 2682, 2667, 2669, 2682, 2667, 2666, 5771, 5815, 5805, 5808, 5800, 7989, 7950, 7939, 7954,
                4284, 4245, 4234, 4252, 10419, 10391, 10378, 10389, 10376, 10382, 5387, 5422, 5433, 5431, 5426, 5432, 11600,
                11628, 11638, 11627, 11635, 11639, 5590, 5620, 5606, 5616, 905, 930, 953, 929, 3915, 3948, 3953, 3958, 3939,
                3948, 3937, 3943, 3949, 3940, 3255, 3200, 3217, 3216, 3223, 3211, 7857, 7831, 7812, 7819, 7830, 7820, 7808,
                7819, 7825, 6427, 6457, 6444, 6459, 6448, 2652, 2657, 2669, 2684, 2679, 2685, 2666, 7827, 7860, 7854, 3564,
                3543, 3536, 3533, 3531, 7076, 7042, 7049, 5735, 5708, 5701, 5718, 359, 328, 335, 320, 333, 6598, 6625, 6651,
                6634, 6653, 6633, 6638, 6636, 6634, 2454, 2481, 2468, 2481, 2476, 2470, 1002, 979, 981, 984, 6846, 6801,
                6812, 6798, 6798, 10321, 10366, 10361, 10358, 10363, 10363, 10350, 1109, 1142, 1143, 1150, 7804, 7771, 7773,
                7750, 7756, 7771, 7753, 7775, 8002, 8059, 8056, 8053, 8032, 8061, 8056, 8049, 1242, 1270, 1271, 1258, 1261,
                6768, 6746, 6745, 6743, 6722, 2894, 2913, 2932, 2921, 2934, 2917, 3301, 3267, 3270, 3283, 3268, 8190, 8129,
                8128, 8133, 8140, 2048, 2044, 1014
        };
        encodedChars = encodedStrings;
    }

    /**
     * Stacks indexed by depth: slots[d] is the newest node at depth d in this scope, and each
     * node's parent field points to the node it shadowed. There are ten entries at first, and
     * addSlot grows the array.
     */
    public Node[] slots;
    /**
     * Enclosing scope, used by getSlot for lookups and by optimize to tell whether this scope sits
     * directly under the outermost one.
     */
    public Scope parent;

    /**
     * Nested scopes, or null when there are none; every recursive pass checks for null before
     * iterating.
     */
    public ItemList<Scope> children = null;
    /** The exception variable of a catch whose handler stores no local (-1 index). */
    public Node tail = null;
    /**
     * Items of this block, rewritten in place by optimize, which inserts declarations, folds
     * references into chain heads and collapses runs of dispatches.
     */
    public Sequence items;

    /**
     * Shared comparator that orders nodes by ascending depth, so declarations inserted together
     * come out lowest depth first.
     */
    public static final DepthOrder depthOrder = new DepthOrder();
    /**
     * Names a generated local must not take as they are; appendName adds one character when a base
     * name is in this set. The second static block fills it.
     */
    public static final HashSet<String> reservedNames;

    public static class DepthOrder implements Comparator {

        public DepthOrder() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Plain subtraction of depths: depths 3 and 5 give -2, so the shallower node sorts
            // first.
            return ((Node)o1).depth-((Node)o2).depth;
        }

        @Override
        public boolean equals(Object obj) {

            return false;
        }
    }

    /**
     * Builds a local name from a type. Each visit fills buffer with a base name derived from the
     * visited type, and makeUnique adds the smallest numeric suffix that keeps it out of
     * usedNames, leaving the result in name. renameAll shares one instance across a scope's nodes,
     * so usedNames grows as names are handed out.
     */
    public static class NameAssigner implements Visitor {
        /**
         * Separate character table for the nested decodeString. It is set before tempNames is
         * built, which the textual order of the static initializers ensures.
         */
        private static final short[] encodedNames;
        static {
            short[] encodedStrings = new short[] {10983, 7914, 7512,
                    5158, 4300, 7201, 2412, 1375, 9640, 3232, 276, 3683, 8580, 8585, 8585, 8586, 3726, 3741, 3741, 3726, 3734, 3744, 3721, 3462, 3497, 3492, 3510,
                    3510, 235, 228, 233, 242, 242, 5947, 5916, 5914, 5889, 5894, 5903, 3572, 3571, 3573, 217, 244, 244, 247, 254, 250, 245, 4987, 4982, 4982, 4981, 2065
            };
            encodedNames = encodedStrings;
        }

        /**
         * Pool of short names, tried in order for primitive sort 64 before falling back to a
         * numbered name.
         */
        public static final String[] tempNames = { (decodeString(0, 1, 10894)),
                (decodeString(1, 2, 7808)), (decodeString(2, 3, 7475)),
                (decodeString(3, 4, 5195)), (decodeString(4, 5, 4258)) };

        /**
         * Names already taken; the caller's set is used directly, so each assignment is visible to
         * later visits.
         */
        public HashSet<String> usedNames;
        /**
         * Per type, TRUE when more than one node of the scope has that type; makeUnique then
         * numbers even the first name.
         */
        public HashMap<Type, Boolean> flagged;
        /**
         * Scratch buffer reused by every visit; each name-building path resets it first.
         */
        public StringBuilder buffer = new StringBuilder();
        /**
         * Result of the latest visit, which renameAll reads right after acceptVisitor.
         */
        public String name;
        public NameAssigner(HashSet<String> s, HashMap<Type, Boolean> m) {
            usedNames = s;
            flagged = m;
        }

        @Override
        public void visitPrimitive(PrimitiveType primitiveType) {
            this.buffer.setLength(0);
            // Each listed sort value, all distinct powers of two, maps to one fixed base name from
            // the table.
            switch (primitiveType.getSort()) {
                case 1 : {
                    this.buffer.append(decodeString(12, 16, 8678));
                    break;
                }
                case 2 : {
                    this.buffer.append(decodeString(11, 12, 3584));
                    break;
                }
                case 4 : {
                    this.buffer.append(decodeString(10, 11, 370));
                    break;
                }
                case 8 : {
                    this.buffer.append(decodeString(9, 10, 3268));
                    break;
                }
                case 16 : {
                    this.buffer.append(decodeString(8, 9, 9674));
                    break;
                }
                case 32 : {
                    this.buffer.append(decodeString(7, 8, 1324));
                    break;
                }
                case 64 : {
                    // take the first free temporary name, else fall back to a numbered one
                    String[] strings = tempNames;
                    int n1 = strings.length;
                    for (int i = 0; i < n1; i++) {
                        String string = strings[i];
                        if (usedNames.contains(string)) continue;
                        // A pool name is taken without a numeric suffix and returns before
                        // makeUnique, so it skips the repeated-type numbering.
                        usedNames.add(this.name = string);
                        return;
                    }
                    // Every pool name is in use, so a fixed base goes through makeUnique like the
                    // other sorts.
                    this.buffer.append(decodeString(6, 7, 2309));
                    break;
                }
                case 128 : {
                    this.buffer.append(decodeString(5, 6, 7245));
                    break;
                }
                default:
                    break;
            }
            makeUnique(primitiveType);

        }

        @Override
        public void visitBoundedType(TermList termList) {
        }

        @Override
        public void visitClass(ClassType classType) {
            appendName(classType, classType.kind);

        }

        @Override
        public void visitInnerClass(Group group) {
            appendName(group, group.kind);

        }

        @Override
        public void visitTypeVariable(Literal literal) {
            appendName(literal, literal.text);
        }

        @Override
        public void visitWildcard(OptionalTerm optionalTerm) {
        }

        @Override
        public void visitUnbounded(WildcardTerm wildcardTerm) {
        }

        @Override
        public void visitIntersection(NegatedTerm negatedTerm) {
        }

        @Override
        public void visitArrayType(EmptyTerm emptyTerm) {
        }

        /**
         * Base name for class, inner-class and type-variable types. Arrays get a fixed prefix plus
         * the name with its first letter raised. Three exact names map to fixed replacements. Any
         * other name has its first letter lowered and gets one extra character if it is reserved.
         * A null or empty name adds nothing here, and makeUnique then finishes the name.
         */
        public void appendName(Type type, String str) {
            this.buffer.setLength(0);
            if (type.getDimensions()!=0) {
                // array types: fixed prefix followed by the capitalized base name
                this.buffer.append(decodeString(16, 23, 3823));
                if (str != null) {
                    int n = str.length();
                    if (n > 0) {
                        char ch = str.charAt(0);
                        if (Character.isUpperCase(ch)) {
                            this.buffer.append(str);
                        } else {
                            this.buffer.append(Character.toUpperCase(ch));
                            if (n > 1) {
                                this.buffer.append(str.substring(1));
                            }
                        }
                    }
                }
            } else if ((decodeString(23, 28, 3525)).equals(str)) {
                // First of three exact-name matches; each swaps the whole name for a fixed base
                // and skips the reserved check.
                this.buffer.append(decodeString(28, 33, 136));
            } else if ((decodeString(33, 39, 5992)).equals(str)) {
                this.buffer.append(decodeString(39, 42, 3463));
            } else if ((decodeString(42, 49, 155)).equals(str)) {
                this.buffer.append(decodeString(49, 53, 4889));
            } else {
                if (str != null) {
                    int n = str.length();
                    if (n > 0) {
                        char ch = str.charAt(0);
                        if (Character.isLowerCase(ch)) {
                            this.buffer.append(str);
                        } else {
                            this.buffer.append(Character.toLowerCase(ch));
                            if (n > 1) {
                                this.buffer.append(str.substring(1));
                            }
                        }
                    }
                }
                // The reserved check uses the name as given, not the lowered form in the buffer;
                // on a match one character is appended to the base.
                if (reservedNames.contains(str)) {
                    this.buffer.append(decodeString(53, 54, 2126));
                }
            }
            makeUnique(type);
        }

        /**
         * Appends the smallest numeric suffix that makes the buffer unique in usedNames, then
         * records the result. An unflagged base b yields b, then b1, b2 when those are taken. A
         * flagged type starts at b1, then b2, so nodes sharing a type are all numbered.
         */
        public void makeUnique(Type type) {
            int n = (this.buffer).length();
            // Needs flagged to hold an entry for this type; renameAll puts one there for every
            // slot node and for the tail before any visit.
            boolean flag = this.flagged.get(type).booleanValue();
            int i = 1;
            if (flag) {
                this.buffer.append(1);
                i = 2;
            }
            this.name = this.buffer.toString();
            while (this.usedNames.contains(this.name)) {
                // Truncating back to the base length makes each retry replace the previous suffix
                // instead of stacking digits.
                this.buffer.setLength(n);
                this.buffer.append(i);
                this.name = this.buffer.toString();
                ++i;
            }
            this.usedNames.add(this.name);
        }

        /**
         * XORs each table entry in the half-open range [start, end) with key to rebuild one
         * string; end must not pass the table length.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end-start];
            for (int i = 0; i < end-start; i++) {
                chars[i] = (char)(encodedNames[start+i]^key);
            }
            return new String(chars);
        }
    }

    /**
     * Same scheme as the nested decoder, but over encodedChars; strings are addressed by half-open
     * index ranges.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char)(encodedChars[start+i]^key);
        }
        return new String(chars);
    }

    static {

        {
            // Each entry is one reserved name taken from consecutive ranges of the table, covering
            // entries 0 through 288.
            String[] names = new String[] {(decodeString(0, 8, 459)),
                    (decodeString(8, 16, 2192)), (decodeString(16, 19, 4114)),
                    (decodeString(19, 22, 6446)), (decodeString(22, 28, 4672)),
                    (decodeString(28, 34, 7618)), (decodeString(34, 41, 6633)),
                    (decodeString(41, 45, 2646)), (decodeString(45, 52, 4701)),
                    (decodeString(52, 64, 5320)), (decodeString(64, 71, 4007)),
                    (decodeString(71, 73, 6211)), (decodeString(73, 75, 3930)),
                    (decodeString(75, 82, 2482)), (decodeString(82, 86, 1510)),
                    (decodeString(86, 91, 2451)), (decodeString(91, 97, 563)),
                    (decodeString(97, 107, 3316)), (decodeString(107, 116, 2574)),
                    (decodeString(116, 121, 5855)), (decodeString(121, 125, 8055)),
                    (decodeString(125, 129, 4345)), (decodeString(129, 135, 10490)),
                    (decodeString(135, 141, 5467)), (decodeString(141, 147, 11524)),
                    (decodeString(147, 151, 5525)), (decodeString(151, 155, 972)),
                    (decodeString(155, 165, 3842)), (decodeString(165, 171, 3301)),
                    (decodeString(171, 180, 7909)), (decodeString(180, 185, 6488)),
                    (decodeString(185, 192, 2585)), (decodeString(192, 195, 7898)),
                    (decodeString(195, 200, 3519)), (decodeString(200, 203, 7152)),
                    (decodeString(203, 207, 5668)), (decodeString(207, 212, 289)),
                    (decodeString(212, 221, 6543)), (decodeString(221, 227, 2501)),
                    (decodeString(227, 231, 956)), (decodeString(231, 236, 6909)),
                    (decodeString(236, 243, 10263)), (decodeString(243, 247, 1049)),
                    (decodeString(247, 255, 7727)), (decodeString(255, 263, 7956)),
                    (decodeString(263, 268, 1177)), (decodeString(268, 273, 6710)),
                    (decodeString(273, 279, 2816)), (decodeString(279, 284, 3254)),
                    (decodeString(284, 289, 8105))};
            reservedNames = new HashSet<String>(Arrays.asList(names));
        }
    }
    /**
     * Pushes node onto the stack for its depth and makes this scope its holder. If the depth is
     * past the end, the array grows to twice the depth: depth 12 with ten slots gives 24. A node
     * already on top is left alone, which keeps its parent link from pointing at itself.
     */
    public void addSlot(Node node) {
        int depth;
        Node n;
        if ((depth = node.depth) >= this.slots.length) {
            int n2 = 2*depth;
            Node[] array = this.slots;
            this.slots = new Node[n2];
            System.arraycopy(array, 0, this.slots, 0, array.length);
        }
        if ((n = this.slots[depth]) != node) {
            this.slots[depth] = node;
            node.parent = n;
            node.holder = this;
        }
    }
    /**
     * Declares this scope's pending nodes in its items, then recurses into the children. Pass one
     * takes each item that references pending nodes and folds them into it where possible, or
     * inserts Dispatch declarations before it. Pass two declares every node still undeclared at
     * one insertion point. With mark set, pass three merges runs of adjacent compatible
     * dispatches.
     */
    public void optimize(boolean mark) {
        HashSet<Node> nodes;
        Map<Scope, HashSet<Node>> awaiting = new HashMap<Scope, HashSet<Node>>();

        // Walks every depth and every shadowed node beneath it. Only nodes held by this scope are
        // collected, so the map holds at most one entry, keyed by this.
        for(int i=slots.length; i>0; --i) {
            Node node = slots[i-1];
            while(node!=null) {
                // root set means the node already has a declaration, so it needs none here.
                if (this==node.holder && !node.root) {
                    if ((nodes=awaiting.get(this))==null)
                        awaiting.put(this, nodes=new HashSet<Node>());
                    nodes.add(node);
                }
                node = node.parent;
            }
        }
        if (!awaiting.isEmpty()) {
            // Mode 0: every reference, also inside nested statements (case bodies, branches, try
            // blocks), so a node first used there is declared before that statement, not at a
            // later assignment at this level.
            CollectingVisitor collector = new CollectingVisitor(0);
            for (Map.Entry<Scope, HashSet<Node>> entry : awaiting.entrySet()) {
                ListIterator<app.tree3.Node> iterator = entry.getKey().items.listIterator();
                nodes = entry.getValue();

                while (iterator.hasNext()) {
                    app.tree3.Node item = iterator.next();
                    collector.clear();
                    item.accept(collector);
                    HashSet set = collector.getCollected();
                    // Keeps only the still-pending nodes this item references; a non-empty result
                    // means this item is where they are first used.
                    set.retainAll(nodes);
                    if (!set.isEmpty()) {
                        // Cursor index just after the item, used later to reposition the cursor
                        // around inserted declarations.
                        int start = iterator.nextIndex();
                        // leaving this block skips folding; remaining nodes are declared below
                        merge: {
                            // Reference items whose target carries a particular tag are replaced
                            // by one declaration per collected term, with the term's value as its
                            // initializer.
                            if (item.isReference()) {
                                Reference reference = (Reference) item;
                                if (reference.target.isTagged()) {
                                    Expression target = reference.target;
                                    if (target.getLabel().equals(decodeString(289, 290, 2109))) {
                                        ArrayList<Expression> factors = new ExpressionList();
                                        // Integer.MAX_VALUE disables the initialOrder bound, so
                                        // every matching term is collected.
                                        collectTerms(Integer.MAX_VALUE, (HashSet<Node>) set, factors, target);
                                        // The reference is removed before the adds, so each
                                        // declaration lands where it stood, in collection order
                                        // with the innermost term first. If nothing was collected,
                                        // the reference is put back.
                                        iterator.remove();
                                        for (Expression factor : factors) {
                                            OwnedNode owned = (OwnedNode) factor.getLeft();
                                            Node model = owned.owner;
                                            nodes.remove(model);
                                            set.remove(model);
                                            model.root = true;
                                            Type type = model.getValue();
                                            // Initializer: a block alternate normally contributes
                                            // its marker's annotation. A class type with a type
                                            // argument gets the alternate wrapped in a CallNode,
                                            // the same as a non-block alternate.
                                            app.tree.Context2 annotation = (factor.getAlternate().isBlock()
                                                    ? (type.isRoot() && ((ClassType) type).typeArgument!=null
                                                    ? new CallNode(factor.getAlternate()) : ((Marker) factor.getAlternate()).annotation)
                                                    : new CallNode(factor.getAlternate()));
                                            iterator.add(new Dispatch(type, new IdentifierNode(factor.depth(),
                                                owned.owner, annotation)));
                                        }
                                        if (factors.isEmpty())
                                            iterator.add(reference);
                                    }
                                }
                            } else if (item.isEmpty()) {
                                Chain chain = (Chain) item;
                                SingleItem<Expression> left;
                                if ((left = chain.left)!=null) {
                                    ExpressionList expressions = new ExpressionList();
                                    int end = chain.end;
                                    // For a list head, each factor contributes its collected
                                    // terms, or itself when none matched, so every position is
                                    // represented.
                                    if (left.isList()) {
                                        for (Expression factor : left) {
                                            int count = expressions.size();
                                            collectTerms(end, (HashSet<Node>) set, expressions, factor);
                                            if (expressions.size() == count) {
                                                expressions.add(factor);
                                            }
                                        }
                                    } else {
                                        collectTerms(end, (HashSet<Node>) set, expressions, (Expression) left.getFirst());
                                        if (expressions.isEmpty()) {
                                            expressions.add((Expression) left.getFirst());
                                        }
                                    }
                                    // Several terms: each must be tagged, with a ready owner that
                                    // is undeclared and whose initialOrder does not pass
                                    // chain.end, and their types must agree. Otherwise break merge
                                    // leaves the block before anything is marked, so nothing
                                    // changes.
                                    if (expressions.size()!=1) {
                                        ItemList<Expression> matched = new ItemList<>();
                                        ArrayList<Node> used = new ItemList<>();
                                        Type mergedType = null;
                                        Type firstType = null;
                                        int minDimensions = 0;
                                        int maxDimensions = 0;
                                        Iterator<Expression> expressionIterator = expressions.iterator();
                                        while (expressionIterator.hasNext()) {
                                            ExprNode expression = expressionIterator.next();
                                            if (!expression.isTagged() || !expression.getLeft().isReady()) {
                                                break merge;
                                            }
                                            Node owner = ((OwnedNode) expression.getLeft()).owner;
                                            if (owner.root || owner.initialOrder > chain.end) {
                                                break merge;
                                            }
                                            if (firstType == null) {
                                                firstType = owner.getValue();
                                                mergedType = firstType.withDimensions(0);
                                                maxDimensions = firstType.getDimensions();
                                                minDimensions = maxDimensions;
                                            } else {
                                                Type otherType = owner.getValue();
                                                // Two optional types narrow to the type whose access
                                                // flags are the bitwise AND of both; a null result
                                                // means they share no type. The casts rely on
                                                // optional types being PrimitiveType.
                                                if (firstType.isOptional() && otherType.isOptional()) {
                                                    PrimitiveType intersection = TypeUtils.fromAccessFlags(((PrimitiveType) firstType).access & ((PrimitiveType) otherType).access);
                                                    mergedType = intersection;
                                                    if (mergedType == null) {
                                                        break merge;
                                                    }
                                                    firstType = intersection.withDimensions(firstType.getDimensions());
                                                    otherType = intersection.withDimensions(otherType.getDimensions());
                                                } else if (!firstType.equals(otherType) && !mergedType.equals(otherType.withDimensions(0))) {
                                                    break merge;
                                                }
                                                int dimensions = otherType.getDimensions();
                                                if (minDimensions > dimensions) {
                                                    minDimensions = dimensions;
                                                }
                                                if (maxDimensions < dimensions) {
                                                    maxDimensions = dimensions;
                                                }
                                            }
                                            used.add(owner);
                                            matched.add((Expression) expression);
                                        }
                                        // Only after every term has passed are the owners marked
                                        // declared and dropped from the pending sets.
                                        for (Node node2 : used) {
                                            nodes.remove(node2);
                                            set.remove(node2);
                                            node2.root = true;
                                        }
                                        // Equal dimensions keep the first type. Mixed dimensions,
                                        // for example 1 and 2, use the dimensionless base type and
                                        // a marked sequence in which each element records its
                                        // owner's order.
                                        chain.annotation = minDimensions==maxDimensions
                                                ? new BranchNode(firstType, buildSequence(matched, false))
                                                : new BranchNode(mergedType, buildSequence(matched, true));
                                        chain.left = null;
                                    } else {
                                        // A single term is folded only when it passes the same
                                        // ownership and order checks; otherwise the chain stays as
                                        // it is and the node is declared below.
                                        Expression factor = expressions.getFirst();
                                        if (factor.isTagged() && factor.getLeft().isReady()) {
                                            OwnedNode owned = (OwnedNode) factor.getLeft();
                                            Node model = owned.owner;
                                            if (!model.root && model.initialOrder<=chain.end) {
                                                nodes.remove(model);
                                                set.remove(model);
                                                model.root = true;
                                                app.tree.Context2 annotation = (factor.getAlternate().isBlock() ? ((Marker)factor.getAlternate()).annotation : new CallNode(factor.getAlternate()));
                                                chain.annotation = new BranchNode(model.getValue(), new IdentifierNode(factor.depth(), owned.owner, annotation));
                                                chain.left = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Nodes the item references that could not be folded are declared just
                        // before the item.
                        if (!set.isEmpty()) {
                            // Position to return to: the current cursor plus one for each
                            // declaration, since set.size() entries are added below.
                            int start2 = iterator.nextIndex()+set.size();
                            // Rewinds until the cursor sits before index start - 1, where the item
                            // stood.
                            while (iterator.nextIndex()>=start) {
                                iterator.previous();
                            }

                            // Sorted by ascending depth, so the inserted declarations read lowest
                            // depth first.
                            ItemList<Node> ancestors = new ItemList<Node>(set);
                            ancestors.sort(depthOrder);

                            for (Node model : ancestors) {
                                iterator.add(new Dispatch(model.getValue(), new IdentifierNode(model)));
                                model.root = true;
                                nodes.remove(model);
                            }

                            while (iterator.nextIndex()<start2) {
                                iterator.next();
                            }
                        }
                    }

                    // Scanning stops once every pending node has been declared.
                    if (nodes.isEmpty()) {
                        break;
                    }
                }
            }

        }

        // -1 means the insertion point has not been worked out yet; it is computed once, at the
        // first undeclared node.
        int insertAt = -1;
        for (int i=slots.length; i>0; --i) {
            // Covers every node in the stacks, whatever its holder, so anything still undeclared
            // after pass one is declared in this scope.
            for(Node node = slots[i-1]; node!=null; node=node.parent) {
                if (!node.root) {
                    if (insertAt==-1) {
                        insertAt = 0;
                        // Only a scope directly under the outermost one looks for a later
                        // insertion point; this test relies on parent being set.
                        if (parent.parent==null) {
                            // insert after the first scoped or repeated reference, unless it is the last item
                            int count = items.size();
                            int index = 0;
                            while (index < count) {
                                app.tree3.Node element = items.get(index++);
                                if (element.isReference()) {
                                    ExprNode expression = element.getName();
                                    if (expression.isScoped() || expression.isRepeated()) {
                                        break;
                                    }
                                }
                            }
                            // index has already moved past the matching element, so insertion goes
                            // right after it. No match, or a match on the last item, gives 0.
                            insertAt = index < count ? index : 0;
                        }
                    }
                    // All inserts share one index, so each later insert lands in front. Walking
                    // depths from high to low therefore leaves the declarations in ascending
                    // order: depths 4, 2, 1 end up as 1, 2, 4.
                    items.add(insertAt, new Dispatch(node.getValue(), new IdentifierNode(node)));
                    node.root = true;
                }
            }
        }

        if (mark && items.size()>1) {
            ItemList<Dispatch> buffer = new ItemList<>();
            ListIterator<app.tree3.Node> iterator = items.listIterator();

            while (iterator.hasNext()) {
                app.tree3.Node currentItem;
                // Skips ahead to the next Dispatch, an item for which isLoop is true, or to the
                // last item.
                do {
                    currentItem = iterator.next();
                } while (!currentItem.isLoop() && iterator.hasNext());
                if (currentItem.isLoop()) {
                    // group consecutive dispatches on the same depth with compatible conditions
                    Dispatch itemAtStart = (Dispatch) currentItem;
                    Type conditionTypeAtStart = itemAtStart.condition;
                    Type baseType = conditionTypeAtStart.withDimensions(0);
                    int maxDimensions = conditionTypeAtStart.getDimensions();
                    // Only dispatches whose target has the same depth as the first one can join
                    // its run.
                    int nodeDepth = itemAtStart.target.depth();
                    buffer.clear();
                    buffer.add(itemAtStart);
                    int minDimensions = maxDimensions;
                    while (iterator.hasNext()) {
                        app.tree3.Node nextItem = iterator.next();
                        group: {
                            if (nextItem.isLoop()) {
                                Dispatch dispatch = (Dispatch) nextItem;
                                if (nodeDepth == dispatch.target.depth()) {
                                    Type currentCondition = dispatch.condition;
                                    // Same compatibility rule as chain folding: optional types
                                    // narrow to their common access flags, and other types must be
                                    // equal or share a base type.
                                    if (conditionTypeAtStart.isOptional() && currentCondition.isOptional()) {
                                        PrimitiveType intersection = TypeUtils.fromAccessFlags(((PrimitiveType) conditionTypeAtStart).access & ((PrimitiveType) currentCondition).access);
                                        if (intersection == null) {
                                            break group;
                                        }
                                        conditionTypeAtStart = intersection.withDimensions(conditionTypeAtStart.getDimensions());
                                        currentCondition = intersection.withDimensions(currentCondition.getDimensions());
                                        baseType = intersection;
                                    } else if (!conditionTypeAtStart.equals(currentCondition) && !baseType.equals(currentCondition.withDimensions(0))) {
                                        break group;
                                    }

                                    int currentDimensions = currentCondition.getDimensions();
                                    if (minDimensions > currentDimensions) {
                                        minDimensions = currentDimensions;
                                    }
                                    if (maxDimensions < currentDimensions) {
                                        maxDimensions = currentDimensions;
                                    }
                                    buffer.add(dispatch);
                                    continue;
                                }
                            }
                        }
                        // A non-matching item ends the run; stepping back leaves it to be scanned
                        // as the possible start of the next run.
                        iterator.previous();
                        break;
                    }

                    // Collapses the run: every element but the first is removed, walking backwards
                    // from the cursor. The first is then replaced by one Dispatch over all the
                    // targets, and the cursor steps past it.
                    if (buffer.size() > 1) {
                        for (int i1 = buffer.size()-1; i1>0; --i1) {
                            iterator.previous();
                            iterator.remove();
                        }
                        iterator.previous();

                        // Mixed dimensions use the base type and record each target's dimension
                        // count in its index.
                        iterator.set(minDimensions==maxDimensions ? new Dispatch(conditionTypeAtStart, buildStatements(buffer, false))
                                : new Dispatch(baseType, buildStatements(buffer, true)));
                        iterator.next();
                    }
                }
            }
        }

        // Children are processed after this scope.
        if (children != null) {
            for (var child : children)
                child.optimize(mark);
        }
    }


    /**
     * Turns matched terms into IdentifierNodes carrying the depth, the owner node and the
     * initializer annotation. With mark set, each element also records its owner's order in index.
     */
    public NodeList2 buildSequence(ItemList<Expression> matchList, boolean mark) {
        NodeList2 sequence = new NodeList2(matchList.size());
        for (var expression : matchList) {
            OwnedNode model = (OwnedNode)expression.getLeft();
            app.tree.Context2 annotation = (expression.getAlternate().isBlock() ? ((Marker)expression.getAlternate()).annotation : new CallNode(expression.getAlternate()));
            app.tree.Node element = new IdentifierNode(expression.depth(), model.owner, annotation);
            if (mark)
                element.index = model.owner.getOrder();
            sequence.add(element);
        }

        return sequence;
    }

    /**
     * Collects the targets of a run of dispatches for one merged Dispatch; the cast expects each
     * target to be an app.tree.Node. With mark set, each target keeps the dimension count of its
     * original condition.
     */
    public NodeList2 buildStatements(ItemList<Dispatch> matches, boolean mark) {
        NodeList2 statements = new NodeList2(matches.size());

        for (var item : matches) {
            app.tree.Node element = (app.tree.Node)item.target;
            if (mark)
                element.index = item.condition.getDimensions();
            statements.add(element);
        }

        return statements;
    }

    /**
     * Names every node of this scope and its descendants. The set is copied first, so names chosen
     * here reach this scope's children, which receive the copy, but not its siblings or parent.
     * Pass one counts repeated types and keeps any existing label that is still free. Pass two
     * names each unlabeled node and the tail through NameAssigner.
     */
    public void renameAll(HashSet<String> usedNames) {
        usedNames = new HashSet<String>(usedNames);
        HashMap<Type, Boolean> pairs = new HashMap<>();
        int i=0;

            for (int n2 = slots.length; i < n2; ++i) {
                Node node=slots[i];

                while(node!=null) {
                    // The first sighting maps a type to FALSE and any later one to TRUE. Two nodes
                    // of one type make it TRUE, so both get numbered names.
                    pairs.put(node.getValue(), pairs.containsKey(node.getValue()) ? Boolean.TRUE : Boolean.FALSE);
                    if (node.label!=null) {
                        // A label already taken further out, or earlier in this scope, is dropped
                        // and regenerated in pass two.
                        if (usedNames.contains(node.label)) {
                            node.label = null;
                        } else {
                            usedNames.add(node.label);
                        }
                    }

                    node = node.parent;
                }
            }
        // The tail counts toward the repetition of its type like any slot node.
        if (tail!=null)
            pairs.put(tail.getValue(), pairs.containsKey(tail.getValue()) ? Boolean.TRUE : Boolean.FALSE);
        if (!pairs.isEmpty()) {
            NameAssigner assigner = new NameAssigner(usedNames, pairs);
            i=0;
            for(int n2=slots.length; i<n2; ++i) {
                Node node=slots[i];

                while(node!=null) {
                    // Labels kept in pass one stay as they are; they are already in usedNames.
                    if (node.label==null) {
                        node.getValue().acceptVisitor(assigner);
                        node.label = assigner.name;
                    }

                    node = node.parent;
                }
            }
            // The tail always gets a freshly built name, even if it had a label.
            if (tail!=null) {
                tail.getValue().acceptVisitor(assigner);
                tail.label = assigner.name;
            }
        }

        if (children != null) {
            for (var child : children)
                child.renameAll(usedNames);
        }

    }

    /**
     * Gives node a separate copy for the range of chain. The builder, with lower set to node's
     * depth and upper to the chain start, produces the copy from node. The copy takes the chain
     * end as its initial order and is pushed on top of node's stack. Listeners positioned inside
     * [start, end] are told about the copy and moved to it; the others stay with node.
     */
    public void mergeInto(IntLiteralBuilder builder, Chain chain, Node node) {
        int start = chain.start;
        int end = chain.end;
        builder.lower = node.depth;
        builder.upper = start;
        node.applyTo(builder);
        Node copy = builder.model;
        copy.initialOrder = end;
        addSlot(copy);
        // move the listeners inside the chain's range over to the copy
        for (Iterator<Listener> iterator = node.listeners.iterator(); iterator.hasNext();) {
            Listener listener = iterator.next();
            int position = ((OwnedNode)listener).depth();
            if (start<=position && position<=end) {
                listener.onChanged(copy);
                copy.listeners.add(listener);
                // Removing through the iterator keeps the traversal valid while the list shrinks.
                iterator.remove();
            }
        }

    }

    /**
     * Merges model with the node on top of the same depth here, if either matches the other and
     * their labels agree or one is null. Otherwise the search continues in the child scopes. On a
     * merge, model takes over the existing node's listeners and order, its type is widened when
     * the two are incompatible, and the existing node is popped.
     */
    public void unify(Map<String, descriptor2.Element> relations, FrameBuilder frame, Node model) {
        Node existing = model.depth<slots.length ? slots[model.depth] : null;
        if (!(existing!=null && (model.matchesNode(relations, existing) || existing.matchesNode(relations, model)) && (model.label==null || existing.label==null || model.label.equals(existing.label)))) {
            existing = null;
        }

        if (existing == null) {
            if (children != null) {
                for (var child : children)
                    child.unify(relations, frame, model);
            }
        } else if (model != existing) {

            // Every listener of the existing node is repointed to model before model adopts the
            // list.
            Iterator<Listener> listeners = existing.listeners.iterator();

            while(listeners.hasNext()) {
                Listener listener = listeners.next();
                listener.onChanged(model);
            }
            model.listeners.addAll(existing.listeners);
            model.order = existing.order;
            Type a = model.getValue();
            Type b = existing.getValue();
            // Incompatible in this direction: an optional model takes the other node's access
            // flags, or the fixed flagged-int flags if the reverse check fails too. A root-typed
            // link widens to Object or takes the other type, and it propagates only when its
            // target actually changes.
            if (!model.matchesNode(relations, existing) && !frame.isCompatible(model, existing.getValue())) {
                if (a.isOptional()) {
                    ((FlagNode)model).flags = (!existing.matchesNode(relations, model) && !frame.isCompatible(existing, model.getValue()) ? PrimitiveType.INT_FLAGGED.access
                            : ((PrimitiveType)b).access);
                } else if (a.isRoot()) {
                    LinkNode link = (LinkNode)model;
                    if (!existing.matchesNode(relations, model) && !frame.isCompatible(existing, model.getValue())) {
                        // The larger order becomes the array depth: orders 1 and 2 give a
                        // two-dimensional Object array as the common target.
                        int dimensions = Math.max(model.getOrder(), existing.getOrder());
                        Type merged = ClassType.OBJECT.withDimensions(dimensions);
                        if (!link.target.equals(merged)) {
                            link.target = merged;
                            link.propagate(relations);
                        }
                    } else if (!link.target.equals(b)) {
                        link.target = b;
                        link.propagate(relations);
                    }
                }
            } else if (a.isOptional()) {
                FlagNode flag = (FlagNode)model;
                FlagNode other = (FlagNode)existing;
                PrimitiveType intersection = TypeUtils.intersect((PrimitiveType)flag.getValue(), (PrimitiveType)other.getValue());
                flag.flags = ((PrimitiveType)(intersection == null ? PrimitiveType.INT_FLAGGED : intersection).withDimensions(a.getDimensions())).access;
            }
            // The existing node leaves the stack, exposing the node it shadowed; model itself is
            // not pushed here.
            slots[model.depth] = existing.parent;
        }

    }

    /**
     * Pops node if it is on top of its depth stack in this scope and clears its parent link;
     * otherwise each child is asked. A node buried under a newer one at the same depth is not
     * removed.
     */
    public void removeSlot(Node node) {
        Node o = node;
        if (!(node.depth<slots.length && slots[node.depth]==node)) {
            o = null;
        }
        if (o == null) {
            if (children != null) {
                for (var child : children)
                    child.removeSlot(node);
            }
        } else {
            slots[node.depth] = o.parent;
            o.parent = null;
        }
    }

    /**
     * Unwinds a nest of expressions tagged with a fixed one-character label, innermost first. Each
     * one whose ready owner is in terms, with initialOrder at most end, is added to items, and its
     * owned left is returned in its place. If the inner result changed, a rebuilt TaggedNode with
     * that result as its alternate is added instead. For T(x, T(y, e)) with both owners in terms,
     * T(y, e) is added, then T(x, y), and x's owned node is returned. A non-match returns item
     * unchanged.
     */
    public Expression collectTerms(int end, HashSet<Node> terms, List<Expression> items, Expression item) {
        if (item.isTagged() && item.getLabel().equals(decodeString(290, 291, 1985))) {
            Expression result = collectTerms(end, terms, items, item.getAlternate());
            if (item.getLeft().isReady()) {
                OwnedNode owned = (OwnedNode) item.getLeft();
                Node owner = owned.owner;
                if (terms.contains(owner) && owner.initialOrder<=end) {
                    if (result==item.getAlternate()) {
                        items.add(item);
                    } else {
                        items.add(new TaggedNode(item.depth(), item.type(), owned, decodeString(291, 292, 971), result, item.kind()));
                    }

                    return owned;
                }
            }
        }

        return item;
    }

    /**
     * Splits nodes that several chain heads share. Children are processed first. A node referenced
     * anywhere outside chain heads is left alone. Every other node gets a copy for each chain head
     * through mergeInto, except the first chain, which reuses the node when this scope holds it.
     */
    public void hoistShared(TypeResolver resolver) {
        if (children != null) {
            for (var child : children)
                child.hoistShared(resolver);
        }

        // nodes referenced outside of chain heads
        CollectingVisitor visitor = new CollectingVisitor(0);
        HashSet<Node> nodes = new HashSet<>();
        Iterator<app.tree3.Node> iterator = items.iterator();
        while (iterator.hasNext()) {
            app.tree3.Element element = iterator.next();
            // Chain items with a type are skipped. Otherwise their target and value type count as
            // outside references, and the owner, if there is one, is scanned like an ordinary
            // item.
            if (element.isEmpty()) {
                if (element.getType()!=null) {
                    continue;
                }
                if (element.getTarget()!=null) {
                    visitor.clear();
                    element.getTarget().accept(visitor);
                    nodes.addAll(visitor.getCollected());
                }

                if (element.getValueType()!=null) {
                    visitor.clear();
                    element.getValueType().accept(visitor);
                    nodes.addAll(visitor.getCollected());
                }

                if (element.getOwner()==null) {
                    continue;
                }

                visitor.clear();
                element = element.getOwner();
            } else {
                visitor.clear();
            }
            element.accept(visitor);
            nodes.addAll(visitor.getCollected());
        }

        // Mode 1 collects only from chain heads. Nodes already seen outside are dropped, leaving
        // the nodes used solely in heads.
        CollectingVisitor chainVisitor = new CollectingVisitor(1);
        HashMap<Node, List<Chain>> sets = new HashMap<Node, List<Chain>>();
        iterator = items.iterator();

            while(iterator.hasNext()) {
                app.tree3.Node item = iterator.next();

                if (item.isEmpty()) {
                    Chain chain;
                    if ((chain = (Chain)item).left!=null) {
                        chainVisitor.clear();
                        chain.left.accept(chainVisitor);
                        chainVisitor.getCollected().removeAll(nodes);

                        for (Node node : (HashSet<Node>) chainVisitor.getCollected()) {
                            List<Chain> chains;
                            if ((chains = sets.get(node))==null) {
                                sets.put(node, chains = new ArrayList<>());
                            }
                            // Chains are appended in item order, so the first in each list is the
                            // earliest head.
                            chains.add(chain);
                        }
                    }
                }
            }

        if (!sets.isEmpty()) {
            IntLiteralBuilder builder = new IntLiteralBuilder(resolver);

            for (Map.Entry<Node, List<Chain>> entry : sets.entrySet()) {
                Node key = entry.getKey();
                Iterator<Chain> chains = entry.getValue().iterator();
                Chain first = chains.next();

                // Every chain after the first gets its own copy.
                while(chains.hasNext()) {
                    mergeInto(builder, chains.next(), key);
                }

                // A node held here is reused for the first chain, with its order and initial order
                // set to that chain's start and end. A node from another scope is copied for the
                // first chain too, and is removed from its holder's stack once no listener
                // remains.
                if (key.holder == this) {
                    key.order = first.start;
                    key.initialOrder = first.end;
                } else {
                    mergeInto(builder, first, key);
                    if (key.listeners.isEmpty()) {
                        key.holder.removeSlot(key);
                    }
                }
            }
        }
    }



    /**
     * Starts with ten depth slots; children stays null until it is attached from outside.
     */
    public Scope(Scope scope, Sequence list) {
        this.slots = new Node[10];
        this.parent = scope;
        this.items = list;
    }

    /**
     * Resolves a depth through the chain of scopes: the top node here, or else the parent's
     * lookup, stopping at the first scope that has a node at that depth.
     */
    public Node getSlot(int index) {
        Node result = (index<slots.length ? this.slots[index] : null);
        if (result == null) {
            result = this.parent.getSlot(index);
        }

        return result;
    }

}
