package renaming2;

import app.constant.ConstantValueRef;
import app.model7.CopyContext;
import app.sets.IndexedList;
import app.pelvivik.ArchiveLoader;
import app.pelvivik.ClassFile;
import app.pelvivik.MemberRef;
import app.pelvivik.MethodEntry;
import codec2.Formatter;
import descriptor3.MethodDescriptor;
import descriptor3.NamedType;
import descriptor3.NameResolver;
import naming.NameStrategy;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds rename mappings for classes, methods and fields of the pool. applyMappings reuses
 * interface maps from rebuildMappings when they exist, otherwise it recomputes them per interface.
 */
public class MappingRenamer implements NameResolver {
    public final ArchiveLoader classPool;
    public final NameStrategy nameGenerator; // Our name generator
    public final CopyContext mappingStore; // Our name storage
    public List<HierarchyNode> classNodes = new ArrayList<>();
    public List<HierarchyNode> interfaceNodes = new ArrayList<>();
    public Map<String, Map<String, String>> mappingsByClass = new HashMap<>(); // Interface name -> method name mappings

    private static short[] encodedTable = {5897};

    @Override
    public String lookup(String clazz) {
        // Returns null for classes with no new name.
        String newClassname = mappingStore.getNewName(clazz);
        return newClassname;
    }

    public MappingRenamer(ArchiveLoader classPool, NameStrategy generator, CopyContext mappings) {
        this.classPool = classPool;
        this.nameGenerator = generator;
        this.mappingStore = mappings;
    }

    /**
     * Returns every reachable node once, in reverse post-order, so each parent comes before all
     * its descendants. A child reached through several parents is emitted only once.
     */
    public static List<HierarchyNode> sortByHierarchy(List<HierarchyNode> nodes) {
        List<HierarchyNode> result = new ArrayList<>();
        // Iterative depth-first traversal; a node is prepended once all its children are done
        LinkedList<HierarchyNode> queue = new LinkedList<>();
        // Parallel to queue: for each stacked node, the index of its next child to try. Both lists
        // grow and shrink together.
        LinkedList<Integer> state = new LinkedList<>();
        HashSet<HierarchyNode> visited = new HashSet<>();
        for (HierarchyNode node : nodes) {
            queue.add(node);
            state.add(0);
        }
        while (!queue.isEmpty()) {
            HierarchyNode node = queue.getLast();
            int index = state.removeLast();
            visited.add(node);
            List<HierarchyNode> children = node.children;
            while (index < children.size()) {
                HierarchyNode child = children.get(index);
                if (visited.contains(child)) {
                    index++;
                } else {
                    state.add(index + 1);  // save state for current node before exploring child
                    queue.add(child);
                    state.add(0);
                    break;
                }
            }
            if (index == children.size()) {
                // Prepending after all children are finished places this node ahead of them.
                result.add(0, node);
                queue.removeLast();
            }
        }
        return result;
    }

    // Step 1: Build class hierarchy
    public final void collectHierarchy() {
        Map<String, HierarchyNode> cache = new HashMap<>();
        Map<String, ClassFile> classMap = classPool.classes;
        List<HierarchyNode> roots = new ArrayList<>();
        List<HierarchyNode> interfaceList = new ArrayList<>();
        for (ClassFile cf : classMap.values()) {
            // Only lazy classes start a walk, but their supertypes get nodes whether lazy or not.
            if (!cf.lazy) continue;
            // Walk up the supertypes of this class
            LinkedList<ClassFile> stackNode = new LinkedList<>();
            LinkedList<HierarchyNode> stackChild = new LinkedList<>();
            stackNode.add(cf);
            stackChild.add(null);
            while (!stackNode.isEmpty()) {
                ClassFile node = stackNode.removeFirst();
                HierarchyNode child = stackChild.removeFirst();
                boolean wasCached = true;
                // One node per class name, so walks from different classes share the same graph.
                HierarchyNode cachedNode = cache.get(node.className);
                if (cachedNode == null) {
                    wasCached = false;
                    cachedNode = new HierarchyNode(node);
                    cache.put(node.className, cachedNode);
                }
                if (child != null) {
                    // The node that led here becomes a child of this supertype. An interface with
                    // two parent interfaces is a child of both.
                    cachedNode.children.add(child);
                }
                // Reaching an existing node ends this branch of the walk.
                if (wasCached) continue; // Already processed this hierarchy
                boolean hasParent = false;
                boolean isInterface = node.hasFlag(Modifier.INTERFACE);
                if (isInterface) {
                    // Interfaces may extend other interfaces, but no superclass logic needed
                    for (String interfaceName : node.interfaceNames) {
                        // Only supertypes present in the pool are linked. A class whose superclass
                        // is outside the pool, e.g. java/lang/Object, becomes a root.
                        ClassFile superNode = classMap.get(interfaceName);
                        if (superNode != null) {
                            stackNode.add(superNode);
                            stackChild.add(cachedNode);
                            hasParent = true;
                        }
                    }
                } else {
                    ConstantValueRef superClassName = node.superClass;
                    if (superClassName != null) {
                        ClassFile superNode = classMap.get((String) superClassName.value);
                        if (superNode != null) {
                            stackNode.add(superNode);
                            stackChild.add(cachedNode);
                            hasParent = true;
                        }
                    }
                }
                // Nodes with no in-pool supertype are roots, split by the interface flag.
                if (!hasParent) {
                    (isInterface ? interfaceList : roots).add(cachedNode);
                }
            }
        }
        classNodes = roots;
        interfaceNodes = interfaceList;
    }

    public final void assignClassNames() {
        // Interfaces are named before classes, and each list is processed parent-first.
        List<HierarchyNode> nodes = new ArrayList<>(sortByHierarchy(interfaceNodes));
        nodes.addAll(sortByHierarchy(classNodes));
        for (HierarchyNode h : nodes) {
            ClassFile cf = h.classInfo;
            if (!cf.lazy) continue;
            String oldClassName = cf.className;
            // For "a/b/C" this gives "C". Without a '/', lastIndexOf is -1, so the whole name is
            // used with an empty package prefix.
            String oldSimpleName = oldClassName.substring(oldClassName.lastIndexOf('/') + 1);
            // A true result means the name must be replaced.
            if (nameGenerator.isLegalName(NameStrategy.Kind.CLASS, oldSimpleName, null, null)) {
                String newClassName;
                do {
                    String newSimpleName = nameGenerator.generateName(oldClassName,
                            oldClassName.substring(oldClassName.lastIndexOf('/') + 1));
                    newClassName = oldClassName.substring(0, oldClassName.lastIndexOf('/') + 1) + newSimpleName;
                } while (classPool.classes.containsKey(newClassName));
                // Forward map old -> new in typeMap, reverse map new -> old in annotationMap.
                mappingStore.recordRename(oldClassName, newClassName);
            }
        }
    }

    /**
     * inherited maps method keys to new names and is updated in place. Overriding and implementing
     * methods thus share one new name.
     */
    public final void assignMemberNames(ClassFile cf, Map<String, String> inherited) {
        String oldCn = cf.className;
        String newCn = mappingStore.getNewName(oldCn);
        newCn = newCn != null ? newCn : oldCn;
        // One-char separator between owner, name and descriptor in rename keys and values.
        String prefix = decodeString(0, 1, 5929);
        // Collect already used names to avoid clashes
        Set<String> usedNames = new HashSet<>();
        // Existing method names, so generated names avoid clashing with names that are kept.
        for (MethodEntry method : cf.methods) {
            usedNames.add(method.ownerName);
        }
        {
            IndexedList<MethodEntry, String> methods = cf.methods;
            for (int idx = 0; idx < methods.size(); idx++) {
                MethodEntry method = methods.get(idx);
                String key = methods.keyAt(idx);
                // Private methods are neither overridden nor inherited, so their new name is never
                // shared through inherited.
                boolean pinned = method.hasFlag(Modifier.PRIVATE);
                String name = method.ownerName;
                // Native methods keep their names because JNI binds them by class and method name.
                if (cf.lazy && !method.hasFlag(Modifier.NATIVE)) {
                    if (nameGenerator.isLegalName(NameStrategy.Kind.METHOD, oldCn, name, method.descriptor)) {
                        // A key already in inherited reuses the ancestor's new name so overrides
                        // stay linked.
                        if (pinned || !inherited.containsKey(key)) {
                            do {
                                name = nameGenerator.nextFieldName(oldCn, name, method.descriptor);
                            } while (usedNames.contains(name));
                            if (!pinned) {
                                inherited.put(key, name);
                            }
                        } else {
                            name = inherited.get(key);
                        }
                        // Key is old owner + old name + old descriptor. Value is new owner + new
                        // name + descriptor with renamed types.
                        mappingStore.recordRename(
                                Formatter.concat(oldCn, prefix).append(method.ownerName).append(prefix)
                                        .append(method.descriptor).toString(),
                                (newCn + prefix + name + prefix + resolveName(false, method.descriptor))
                        );
                    }
                } else if (!pinned) {
                    // A kept non-private name is recorded so subclass overrides also keep it.
                    inherited.put(key, name);
                }
            }
        }

        // Fields of non-lazy classes are never renamed. Their methods above still feed inherited.
        if (!cf.lazy) {
            return;
        }
        usedNames = new HashSet<>();
        for (MemberRef field : cf.fields) {
            usedNames.add(field.name);
        }
        for (MemberRef field : cf.fields) {
            if (!nameGenerator.isLegalName(NameStrategy.Kind.FIELD, oldCn, field.name, field.descriptor)) {
                continue;
            }
            String name;
            do {
                name = nameGenerator.nextMethodName(oldCn, field.name, field.descriptor);
            } while (usedNames.contains(name));

            mappingStore.recordRename(
                    Formatter.concat(oldCn, prefix).append(field.name).append(prefix)
                            .append(field.descriptor).toString(),
                    (newCn + prefix + name + prefix + resolveName(true, field.descriptor))
            );
        }
    }

    /**
     * Rewrites class names inside a descriptor via lookup. Returns the input unchanged when
     * resolution yields null.
     */
    public final String resolveName(boolean isField, String name) {
        String result;
        if (isField) {
            // It's a field descriptor
            result = new NamedType(name).resolve(this);
        } else {
            // It's a method descriptor
            MethodDescriptor md = MethodDescriptor.parse(name);
            result = md.toDescriptor(this);
        }
        return result != null ? result : name;
    }

    /**
     * Gathers super-interface names recursively, preferring maps from rebuildMappings. As a side
     * effect it assigns names to this interface's members.
     */
    public final Map<String, String> collectInheritedMappings(ClassFile cf) {
        Map<String, String> inherited = new HashMap<>();
        for (String ifaceName : cf.interfaceNames) {
            Map<String, String> ifaceMap = mappingsByClass.get(ifaceName);
            if (ifaceMap != null) {
                inherited.putAll(ifaceMap);
            } else {
                ClassFile iface = classPool.findClass(ifaceName);
                if (iface != null) {
                    inherited.putAll(collectInheritedMappings(iface));
                }
            }
        }
        assignMemberNames(cf, inherited);
        return inherited;
    }

    private static String decodeString(int offset, int end, int key) {
        char[] result = new char[end - offset];
        for (int i = 0; i < (end - offset); i++) {
            result[i] = (char) (encodedTable[offset + i] ^ key);
        }
        return String.valueOf(result);
    }

    public final void applyMappings() {
        // Parent-first order guarantees the superclass map is cached before any subclass reads it.
        List<HierarchyNode> nodes = sortByHierarchy(classNodes);
        // class name -> mapping for that class and its ancestors
        Map<String, Map<String, String>> cache = new HashMap<>();
        for (HierarchyNode h : nodes) {
            ClassFile cf = h.classInfo;
            // A fresh map per class keeps a subclass's additions out of its parent's and siblings'
            // maps.
            Map<String, String> mapping = new HashMap<>();
            // 1. Inherit from superclass
            ConstantValueRef superClassName = cf.superClass;
            if (superClassName != null) {
                Map<String, String> parentMap = cache.get((String) superClassName.value);
                if (parentMap != null) mapping.putAll(parentMap);
            }
            // 2. Inherit from all interfaces (and their ancestors)
            for (String ifaceName : cf.interfaceNames) {
                // Interface entries are added after superclass entries, so they win when a key
                // appears in both.
                Map<String, String> ifaceMapping = mappingsByClass.get(ifaceName);
                if (ifaceMapping != null) {
                    mapping.putAll(ifaceMapping);
                } else {
                    ClassFile iface = classPool.findClass(ifaceName);
                    if (iface != null) {
                        Map<String, String> inherited = collectInheritedMappings(iface);
                        mapping.putAll(inherited);
                    }
                }
            }
            assignMemberNames(cf, mapping);
            // Only cache for superclasses
            if (!h.children.isEmpty()) {
                cache.put(cf.className, mapping);
            }
        }
    }

    public final void rebuildMappings() {
        List<HierarchyNode> nodes = sortByHierarchy(interfaceNodes);
        // interface name -> mapping for that interface and its ancestors
        Map<String, Map<String, String>> cache = new HashMap<>();
        // Parent-first order means each super-interface map is already cached. Parents outside the
        // pool contribute nothing.
        for (HierarchyNode h : nodes) {
            ClassFile cf = h.classInfo;
            Map<String, String> mapping = new HashMap<>();
            // Inherit from all parent interfaces
            for (String ifaceName : cf.interfaceNames) {
                Map<String, String> ifaceMapping = cache.get(ifaceName);
                if (ifaceMapping != null) {
                    mapping.putAll(ifaceMapping);
                }
            }
            assignMemberNames(cf, mapping);
            cache.put(cf.className, mapping);
        }
        // Replaces any previous interface maps.
        mappingsByClass = cache;
    }
}
