/*
 * Builds the table of local-variable slot nodes for one method from class-file metadata, then lets
 * later code look up, resolve and move those slots as scopes open and close. The constructor
 * passes every referenced type to a name collector, turns attribute entries into typed nodes
 * bucketed by slot number, and adds implicit leading slots when they are missing. It gives a
 * generated, unique name to each parameter slot that has no node. It then moves qualifying bucket
 * tails into the root scope and records them in frameArray. The slot methods share frameArray,
 * slots and the current scope, so pushScope and popScope calls must be paired.
 */
package app.frames;

import classfile.ClassFile;
import app.field.Cookie;
import app.inline.FlagVisitor;
import app.inline.IntLiteralBuilder;
import app.inline.NameCollector;
import app.inline.SegmentCollector;
import app.inline.StringLiteralBuilder;
import app.inline.StyleNameBuilder;
import app.layout.tree.Definition;
import app.layout.tree.LabelNode;
import typeflow.FlagNode;
import typeflow.LinkNode;
import typeflow.Node;
import typeflow.NodeBuckets;
import typeflow.NodeGroup;
import typeflow.Scope;
import app.model9.ResultArrayHolder;
import app.model9.Response;
import app.model9.Segment;
import app.model9.SegmentArrayHolder;
import app.model9.SegmentListHolder;
import app.model9.WidgetArrayHolder;
import text.Descriptors;
import app.text5.ElementInfo;
import app.tree.ExprList;
import app.tree3.Sequence;
import app.util7.ItemList;
import app.util7.SingleItem;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.Group;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import descriptor2.Visitable2;
import descriptor2.WildcardTerm;
import syntax.tree.TypeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class FrameBuilder {

    /**
     * Filled only through the name collector built around it in the constructor; this class never
     * reads it directly.
     */
    public HashSet<String> declaredNames;
    /**
     * Holds names taken from the attribute's slot entries and every generated parameter name, so
     * the generator can test candidates against it and keep each generated name distinct.
     */
    public HashSet<String> usedNames;
    public TypeResolver classPool;
    public StringLiteralBuilder localWriter;
    public IntLiteralBuilder paramWriter;
    public NameCollector nameCollector;
    public NodeBuckets slots;
    public FlagVisitor flagHolder;

    /**
     * Indexed by slot number; the constructor sizes it to the bucket count, and putSlot grows it
     * when a deeper slot arrives.
     */
    public Node[] frameArray;
    public Map<String, Element> typeVars;
    /**
     * Current scope; it starts as a root NodeGroup and moves through pushScope and popScope.
     */
    public Scope scope;
    public ExprList exprList;

    /**
     * When hasBaseType is true, one or two extra leading slots after the instance slot are filled
     * in if nothing else supplied them.
     */
    public FrameBuilder(TypeResolver classPool, Definition definition, boolean hasBaseType) {
        this.slots = new NodeBuckets();
        this.usedNames = new HashSet();
        this.declaredNames = new HashSet();
        this.scope = new NodeGroup();
        this.nameCollector = new NameCollector(this.declaredNames);
        this.flagHolder = new FlagVisitor();

        ElementInfo elementInfo = definition.getLocation();
        ClassFile classFile = definition.getSource();
        SingleItem typeList = definition.getBase();
        this.classPool = classPool;
        this.typeVars = definition.getNestedTypes();
        this.localWriter = new StringLiteralBuilder(classPool);
        this.paramWriter = new IntLiteralBuilder(classPool);

        // Only descriptors ending in ';' are resolved and collected here, so primitive descriptors
        // add no names.
        Cookie[] entries = elementInfo.items;
        if (entries != null) {
            for (Cookie cookie : entries) {
                String desc = cookie.descriptor;
                if (desc.charAt(desc.length() - 1) == ';') {
                    classPool.typeForDescriptor(desc).accept(this.nameCollector);
                }
            }
        }

        Element nameElem = classPool.resolveClassName(elementInfo.name);
        nameElem.accept(this.nameCollector);

        String superName = elementInfo.label;
        if (superName != null) {
            ClassType superType = classPool.getClassType(superName);
            // getClassType may return null for an unknown name, and classTypeFor then supplies a
            // type so the collector still sees one.
            nameElem = (superType != null) ? superType : classPool.classTypeFor(superName);
            nameElem.accept(this.nameCollector);
        }

        String[] interfaces = elementInfo.tags;
        if (interfaces != null) {
            for (String iface : interfaces) {
                Element typeElem = classPool.resolveClassName(iface);
                typeElem.accept(this.nameCollector);
            }
        }

        Type singleType;
        // The base item is either a list of types or a single type; isList picks which, and both
        // paths visit every type they hold.
        if (typeList != null) {
            if (typeList.isList()) {
                for (Object obj : typeList) {
                    Type t = (Type) obj;
                    t.accept(this.nameCollector);
                }
            } else {
                singleType = (Type) typeList.getFirst();
                singleType.accept(this.nameCollector);
            }
        }

        int slotOffset = 0;
        // The attribute and its entries are looked up by names built by decodeString from fixed
        // table ranges.
        Response attribute = (Response) classFile.getAttribute(decodeString(0, 4, 1919));
        Node slot;

        if (attribute != null) {
            SegmentArrayHolder segArrays = (SegmentArrayHolder) attribute.get(decodeString(4, 22, 6268));

            if (segArrays != null) {
                // Bit 0x0008 is the JVM static access flag; without it, slot 0 belongs to the
                // instance.
                boolean isStatic = (classFile.accessFlags & 8) != 0;

                for (Segment seg : segArrays.segments) {
                    int length = seg.getSize();
                    // The getSize value is used as the bucket number and getIndex as the start
                    // offset; in a non-static method an entry in bucket 0 is forced to start at
                    // offset 0.
                    int slotIndex = (!isStatic && length == 0) ? 0 : seg.getIndex();
                    Node node;
                    String type = seg.label;
                    String name = seg.getName();

                    // A descriptor not ending in ';' is a primitive or an array of primitives.
                    // Object descriptors go straight to typeForDescriptor.
                    if (type.charAt(type.length() - 1) != ';') {
                        Map<String, ClassType> builtins = TypeResolver.BUILTIN_TYPES;

                        // leading '[' characters give the array dimensions
                        int dims = 0;
                        // Counts leading '[' characters, so "[[I" gives dims 2, and "I" is then
                        // resolved and given two dimensions.
                        for (int j = 0, len = type.length(); j < len && type.charAt(j) == '['; j++) {
                            dims++;
                        }

                        if (dims == 0) {
                            // A plain primitive such as "J" is mapped from its single descriptor
                            // character to a PrimitiveType.
                            PrimitiveType pType = PrimitiveType.forChar(type.charAt(0));
                            node = new FlagNode(length, slotIndex, pType, name);
                        } else {
                            node = new LinkNode(classPool, length, slotIndex,
                                    classPool.typeForDescriptor(type.substring(dims)).withDimensions(dims), name);
                        }
                    } else {
                        node = new LinkNode(classPool, length, slotIndex, classPool.typeForDescriptor(type), name);
                    }

                    // Recording the name here stops the parameter-name generator from picking a
                    // name already used by a slot entry.
                    this.slots.insert(length, node);
                    this.usedNames.add(name);
                }
            }

            SegmentListHolder segmentList = (SegmentListHolder) attribute.get(decodeString(22, 44, 4450));

            if (segmentList != null) {
                SegmentCollector segCollector = new SegmentCollector(this.slots);
                for (Segment segment : segmentList.segments) {
                    // The context must be set before each accept, because the collector reads it
                    // while visiting that segment's type.
                    segCollector.context = segment;
                    classPool.typeForDescriptor(segment.label).accept(segCollector);
                }
            }
        }

        Node space;
        // In a non-static method slot 0 gets a node typed as the class if no entry supplied one,
        // and slotOffset becomes 1 so parameter slots start after it.
        if ((classFile.accessFlags & 8) == 0) {
            if (this.slots.last(0) == null) {
                slot = new LinkNode(classPool, 0, 0, classPool.resolveClassName(elementInfo.name), decodeString(44, 48, 4260));
                this.slots.insert(0, slot);
            }
            slotOffset = 1;
        }

        if (hasBaseType) {
            if (elementInfo.isExtended()) {
                // These slots are added only when empty, and slotOffset does not count them; the
                // parameter loop below skips any slot that already has a node.
                if (this.slots.last(1) == null) {
                    space = new LinkNode(classPool, 1, 0, ClassType.STRING, decodeString(48, 62, 1656));
                    this.slots.insert(1, space);
                }

                if (this.slots.last(2) == null) {
                    space = new FlagNode(2, 0, PrimitiveType.INT_FLAGGED, decodeString(62, 77, 7964));
                    this.slots.insert(2, space);
                }
            } else if (elementInfo.parent != null && !elementInfo.isLocked() && this.slots.last(1) == null) {
                space = new LinkNode(classPool, 1, 0, classPool.resolveClassName(elementInfo.parent.name), decodeString(77, 83, 285));
                this.slots.insert(1, space);
            }
        }

        if (typeList != null) {
            int typeLimit = typeList.size() - 1;
            boolean isVarArgs = (classFile.accessFlags & 128) != 0;

            // records for each type whether it occurs more than once
            HashMap<Type, Boolean> seenTypes = new HashMap();
            ArrayList typeArray = typeList.toList();

            for (int index = 0; index <= typeLimit; index++) {
                Type type = (Type) typeArray.get(index);
                seenTypes.put(type, seenTypes.containsKey(type));
            }

            String groupPrefix = decodeString(83, 88, 7286);

            // Each Group met while walking up from the enclosing element adds one level to the
            // starting count of 1, so an enclosing Group whose parent is not a Group gives 2.
            if (elementInfo.parent != null) {
                Element enclosingElem = classPool.resolveClassName(elementInfo.parent.name);
                int levels = 1;

                while (enclosingElem != null && enclosingElem instanceof Group) {
                    levels++;
                    enclosingElem = ((Group) enclosingElem).getParent();
                }

                groupPrefix = Descriptors.concat(groupPrefix, levels);
            }

            StringBuilder nameBuilder = new StringBuilder();
            StyleNameBuilder styleNameBuilder = new StyleNameBuilder();

            int argCount = slotOffset;
            // argCount advances once per parameter in the loop header and once more for long or
            // double, so with slotOffset 1 and parameters (long, int), the long takes slot 1 and
            // the int takes slot 3.
            for (int idx = 0; idx <= typeLimit; argCount++) {
                Type paramType = (Type) typeArray.get(idx);

                // Only empty slots get a generated name; slots filled from the attribute keep
                // their own node.
                if (this.slots.last(argCount) == null) {
                    nameBuilder.setLength(0);
                    nameBuilder.append(groupPrefix);

                    String paramName;

                    // The last parameter of a varargs method gets a fixed name; any other
                    // parameter gets an extra piece for array types, then a name derived from its
                    // type.
                    if (idx == typeLimit && isVarArgs) {
                        paramName = decodeString(88, 95, 8911);
                    } else {
                        if (paramType.getDimensions() > 0) {
                            nameBuilder.append(decodeString(95, 102, 5949));
                        }

                        paramType.accept(styleNameBuilder);
                        paramName = styleNameBuilder.name;
                    }

                    nameBuilder.append(paramName);

                    // baseLength marks where numeric suffixes go, so each retry replaces the
                    // previous number instead of appending to it.
                    int baseLength = nameBuilder.length();
                    Boolean wasUsed = seenTypes.get(paramType);

                    int suffix = 1;
                    // A repeated type starts at suffix 1, so for base B the first try is B1 and
                    // then B2; a type that occurs once tries B, then B1, B2 and so on.
                    if (wasUsed) {
                        nameBuilder.append(1);
                        suffix++;
                    }

                    String candidateName = nameBuilder.toString();

                    // append a growing number until the name is unique
                    while (this.usedNames.contains(candidateName)) {
                        nameBuilder.setLength(baseLength);
                        nameBuilder.append(suffix);
                        candidateName = nameBuilder.toString();
                        suffix++;
                    }

                    this.usedNames.add(candidateName);

                    // The writer reads the slot index and label while visiting, so both must be
                    // set before accept; the node it builds is then read from model.
                    this.localWriter.index = argCount;
                    this.localWriter.label = candidateName;

                    paramType.accept(this.localWriter);

                    Node localNode = this.localWriter.model;
                    localNode.root = true;

                    this.slots.insert(argCount, localNode);
                }

                // long and double take two slots
                if (PrimitiveType.LONG.equals(paramType) || PrimitiveType.DOUBLE.equals(paramType)) {
                    ++argCount;
                }

                ++idx;
            }

            // One LabelNode per parameter is added in parameter order, each reading its slot node
            // from the buckets.
            this.exprList = new ExprList();

            ResultArrayHolder firstResults = (ResultArrayHolder) classFile.getAttribute(decodeString(102, 136, 4502));
            ResultArrayHolder secondResults = (ResultArrayHolder) classFile.getAttribute(decodeString(136, 172, 1994));

            // Without either result attribute each label wraps only the slot node; otherwise the
            // i-th entries of both arrays are merged, using null where an array is absent or too
            // short.
            if (firstResults == null && secondResults == null) {
                for (int i = 0; i <= typeLimit; ++i) {
                    Node resolvedNode = this.slots.last(slotOffset);
                    LabelNode labelNode = new LabelNode(resolvedNode, isVarArgs && i == typeLimit);
                    this.exprList.add(labelNode);

                    // The extra step for long or double keeps slotOffset in line with the two-slot
                    // layout used when the parameter slots were filled.
                    if (PrimitiveType.LONG.equals(resolvedNode.getValue()) || PrimitiveType.DOUBLE.equals(resolvedNode.getValue())) {
                        ++slotOffset;
                    }

                    ++slotOffset;
                }
            } else {
                WidgetArrayHolder[] firstWidgets = firstResults == null ? null : firstResults.results;
                WidgetArrayHolder[] secondWidgets = secondResults == null ? null : secondResults.results;

                NodeConverter typeNodes = new NodeConverter(classPool);

                for (int i = 0; i <= typeLimit; ++i) {
                    Node resolvedNode = this.slots.last(slotOffset);
                    WidgetArrayHolder widget1 = (firstWidgets != null && firstWidgets.length > i) ? firstWidgets[i] : null;
                    WidgetArrayHolder widget2 = (secondWidgets != null && secondWidgets.length > i) ? secondWidgets[i] : null;
                    TypeNode typeNode = typeNodes.mergeArgs(widget1, widget2);
                    LabelNode labelNode = new LabelNode(typeNode, resolvedNode, isVarArgs && i == typeLimit);
                    this.exprList.add(labelNode);

                    if (PrimitiveType.LONG.equals(resolvedNode.getValue()) || PrimitiveType.DOUBLE.equals(resolvedNode.getValue())) {
                        ++slotOffset;
                    }

                    ++slotOffset;
                }
            }
        }

        NodeBuckets roots = this.slots;
        Scope leafScope = this.scope;

        // sortedNodes becomes frameArray, so its length equals the bucket count at this point.
        Node[] sortedNodes = new Node[roots.buckets.length];

        int k = roots.buckets.length;

        // move each bucket's last node into the root scope when it starts at offset 0
        while (true) {
            --k;
            if (k < 0) {
                break;
            }

            Node node = roots.buckets[k];
            if (node != null) {
                Node prev = null;

                Node link;
                // Walks to the tail of the bucket's parent chain, and prev keeps the node before
                // it so the tail can be unlinked.
                while ((link = node.parent) != null) {
                    prev = node;
                    node = link;
                }

                if (node.order == 0) {
                    // When prev is null the tail is the bucket's only node, and link (null here)
                    // empties the bucket.
                    if (prev == null) {
                        roots.buckets[k] = link;
                    } else {
                        prev.parent = link;
                    }

                    // The bucket total is reduced because the tail now lives in the root scope
                    // instead of the buckets.
                    --roots.size;
                    node.parent = null;
                    leafScope.addSlot(node);
                    sortedNodes[k] = node;
                }
            }
        }

        this.frameArray = sortedNodes;
    }

    /**
     * The first three tests are fast paths for the same scope or a direct parent; otherwise every
     * ancestor of nearestScope, including itself, goes into a set, and the first scope on
     * currentScope's chain found in it is returned, or null if the chains never meet.
     */
    public static Scope commonAncestor(Scope nearestScope, Scope currentScope) {
        Scope nearestScope2 = nearestScope;
        Scope currentScope2 = currentScope;

        if (nearestScope == currentScope) {
            return nearestScope;
        } else if (currentScope.parent == nearestScope) {
            return nearestScope;
        } else if (nearestScope.parent == currentScope) {
            return currentScope;
        } else {
            HashSet<Scope> scopes = new HashSet<>();

            while (nearestScope2 != null) {
                scopes.add(nearestScope2);
                nearestScope2 = nearestScope2.parent;
            }

            while (currentScope2 != null) {
                if (scopes.contains(currentScope2)) {
                    return currentScope2;
                }

                currentScope2 = currentScope2.parent;
            }

            return null;
        }
    }

    /**
     * A slot with no frameArray entry falls back to the current scope, and then to a new node
     * typed as the undefined object and named from a decoded prefix plus the index. A slot owned
     * by another scope is unified at the common ancestor of both scopes and moved there if unify
     * left it elsewhere.
     */
    public Node obtainSlot(int slotIndex, int firstSeenOffset) {
        Node slotNode = this.frameArray[slotIndex];

        if (slotNode == null) {
            slotNode = this.scope.getSlot(slotIndex);

            if (slotNode == null) {
                String slotPrefix = decodeString(172, 197, 1959);
                String slotName = Descriptors.concat(slotPrefix, slotIndex);
                slotNode = new LinkNode(this.classPool, slotIndex, firstSeenOffset, ClassType.UNDEFINED_OBJECT, slotName, true);
            }
        } else {
            Scope nodeScope = slotNode.holder;
            Scope currentScope = this.scope;

            if (nodeScope != currentScope) {
                Scope commonAncestor = commonAncestor(nodeScope, currentScope);
                commonAncestor.unify(this.typeVars, this, slotNode);

                Scope finalHolder = slotNode.holder;
                if (finalHolder != commonAncestor) {
                    finalHolder.removeSlot(slotNode);
                    commonAncestor.addSlot(slotNode);
                }
            }
        }

        // order keeps the smallest offset seen and initialOrder the largest: starting from 10 and
        // 10, a call with 4 gives 4 and 10, and a later call with 12 gives 4 and 12.
        if (slotNode.order > firstSeenOffset) {
            slotNode.order = firstSeenOffset;
        }
        if (slotNode.initialOrder < firstSeenOffset) {
            slotNode.initialOrder = firstSeenOffset;
        }

        return slotNode;
    }
    /**
     * findSlot supplies any existing node. A missing node, or one that neither matches nor is
     * compatible with desiredType, is rebuilt by paramWriter for that slot and offset, while a
     * matching one is refined through resolveOut. The result then has its offset range widened and
     * is stored through putSlot.
     */
    public Node resolveSlot(Map<String, Element> typeVars, int slotIndex, int offset, Type desiredType) {
        Node existingNode = this.findSlot(slotIndex, offset);

        if (existingNode == null) {
            this.paramWriter.lower = slotIndex;
            this.paramWriter.upper = offset;
            desiredType.accept(this.paramWriter);
            existingNode = this.paramWriter.model;
        } else if (!existingNode.matches(typeVars, desiredType) && !this.isCompatible(existingNode, desiredType)) {
            Element nodeValue = existingNode.getValue();
            // An empty existing value asked for the undefined object type is kept rather than replaced.
            if (!nodeValue.isTypeVariable() || ClassType.UNDEFINED_OBJECT != desiredType) {
                this.paramWriter.lower = slotIndex;
                this.paramWriter.upper = offset;
                desiredType.accept(this.paramWriter);
                existingNode = this.paramWriter.model;
            }
        } else {
            existingNode.resolveOut(typeVars, desiredType);
        }

        if (existingNode.order > offset) {
            existingNode.order = offset;
        }
        if (existingNode.initialOrder < offset) {
            existingNode.initialOrder = offset;
        }

        this.putSlot(existingNode);
        return existingNode;
    }

    /**
     * An undefined object is accepted for any node. A class-type request with the same array depth
     * passes when the node's class is a subclass and the type-argument checks hold, or when the
     * node is a type variable and the request names the undefined object's class.
     */
    public boolean isCompatible(Node node, Type type) {
        ClassType classType;
        Element nodeType;

        if (type == ClassType.UNDEFINED_OBJECT) {
            return true;
        } else if (type.isRoot() && node.getValue().getDimensions() == type.getDimensions()) {
            classType = (ClassType) type;
            boolean isRoot = node.getValue().isRoot();
            nodeType = node.getValue();

            if (isRoot) {
                ClassType nodeClassType = (ClassType) nodeType;
                Visitable2 nodeArgument = nodeClassType.typeArgument;
                Visitable2 typeArgument = classType.typeArgument;

                // The shared flag visitor is reset before each visit; the check fails if the
                // node's argument sets the flag or the requested argument does not.
                if (nodeArgument != null && typeArgument != null && typeArgument != WildcardTerm.INSTANCE) {
                    FlagVisitor flagHolder = this.flagHolder;
                    flagHolder.visited = false;
                    nodeArgument.acceptVisitor(this.flagHolder);

                    if (this.flagHolder.visited) {
                        return false;
                    }

                    flagHolder = this.flagHolder;
                    flagHolder.visited = false;
                    typeArgument.acceptVisitor(this.flagHolder);

                    if (!this.flagHolder.visited) {
                        return false;
                    }
                }

                return this.classPool.isSubclass(nodeClassType, classType);
            }

            if (nodeType.isTypeVariable() && classType.internalName.equals(ClassType.UNDEFINED_OBJECT.internalName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * requireNonNull throws if no scope is current, and otherwise the scope moves up to its
     * parent.
     */
    public void popScope() {
        Scope currentScope = this.scope;
        Objects.requireNonNull(currentScope);
        this.scope = currentScope.parent;
    }

    /**
     * The parent's child list is created on first use, and every new scope is added to it so the
     * tree can be walked from the root.
     */
    public void pushScope(Sequence sequence) {
        Scope parentScope = this.scope;
        this.scope = new Scope(this.scope, sequence);

        if (parentScope.children == null) {
            parentScope.children = new ItemList();
        }

        parentScope.children.add(this.scope);
    }

    /**
     * The node's depth is its slot number; a depth beyond frameArray leaves both the array and the
     * current scope unchanged.
     */
    public void clearSlot(Node node) {
        int slotIdx = node.depth;

        if (slotIdx < this.frameArray.length) {
            this.frameArray[slotIdx] = null;
            this.scope.removeSlot(node);
        }
    }

    /**
     * The bucket chain is searched from its head through parent links for the first node whose
     * order is at most upperOffset. If none is found, the current scope's node is used. A found
     * node is swapped for the scope's node when label (null-safe) and value are equal, and the
     * bucket is then passed to pollBelow with the same bounds.
     */
    public Node findSlot(int searchIndex, int upperOffset) {
        Node foundNode = null;

        Node[] arr = this.slots.buckets;
        if (searchIndex < arr.length) {
            Node currentNode = this.slots.buckets[searchIndex];
            while (currentNode != null) {
                if (currentNode.order <= upperOffset) {
                    foundNode = currentNode;
                    break;
                }
                currentNode = currentNode.parent;
            }
        }

        Node scopeNode;
        if (foundNode == null) {
            foundNode = this.scope.getSlot(searchIndex);
        } else {
            scopeNode = this.scope.getSlot(searchIndex);

            if (scopeNode != null) {
                if ((foundNode.label == null ? scopeNode.label == null : foundNode.label.equals(scopeNode.label))
                        && foundNode.getValue().equals(scopeNode.getValue())) {
                    foundNode = scopeNode;
                }
            }

            this.slots.pollBelow(searchIndex, upperOffset);
        }

        return foundNode;
    }

    public void putSlot(Node node) {
        int depth = node.depth;

        // The array grows to twice the depth and keeps the old entries, so a length of 4 with
        // depth 5 becomes 10.
        if (depth >= this.frameArray.length) {
            Node[] tempArray = this.frameArray;
            this.frameArray = new Node[depth * 2];
            System.arraycopy(tempArray, 0, this.frameArray, 0, tempArray.length);
        }

        this.frameArray[depth] = node;

        // Only a node with no holder is added to the current scope, so a node already owned by a
        // scope stays where it is.
        if (node.holder == null) {
            this.scope.addSlot(node);
        }
    }

    /**
     * Each result character is the table entry at start plus i, XORed with the key; callers pass
     * adjacent ranges of the one shared table.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        final short[] stringTable = {1852, 1808, 1819, 1818, 6192, 6163, 6175, 6173, 6160, 6186, 6173, 6158, 6165, 6173, 6174, 6160, 6169, 6184, 6173, 6174, 6160, 6169, 4398, 4365, 4353, 4355, 4366, 4404, 4355, 4368, 4363, 4355, 4352, 4366, 4359, 4406, 4379, 4370, 4359, 4406, 4355, 4352, 4366, 4359, 4304, 4300, 4301, 4311, 1548, 1552, 1553, 1547, 1628, 1565, 1558, 1549, 1557, 1628, 1558, 1561, 1557, 1565, 8040, 8052, 8053, 8047, 7992, 8057, 8050, 8041, 8049, 7992, 8053, 8050, 8056, 8057, 8036, 361, 373, 372, 366, 313, 301, 7174, 7191, 7172, 7191, 7195, 8857, 8878, 8893, 8846, 8893, 8872, 8892, 6012, 5967, 5967, 5980, 5956, 6002, 5979, 4548, 4579, 4600, 4578, 4607, 4603, 4595, 4544, 4607, 4581, 4607, 4596, 4602, 4595, 4550, 4599, 4580, 4599, 4603, 4595, 4578, 4595, 4580, 4567, 4600, 4600, 4601, 4578, 4599, 4578, 4607, 4601, 4600, 4581, 1944, 1983, 1956, 1982, 1955, 1959, 1967, 1923, 1956, 1980, 1955, 1977, 1955, 1960, 1958, 1967, 1946, 1963, 1976, 1963, 1959, 1967, 1982, 1967, 1976, 1931, 1956, 1956, 1957, 1982, 1963, 1982, 1955, 1957, 1956, 1977, 2036, 2046, 2025, 2035, 2031, 2018, 2035, 2030, 2020, 2040, 2027, 2024, 2020, 2022, 2027, 2040, 2033, 2022, 2037, 2030, 2022, 2021, 2027, 2018, 2040};

        for (int i = 0; i < end - start; ++i) {
            result[i] = (char) (stringTable[start + i] ^ key);
        }

        return new String(result);
    }
}
