/*
 * Merges a DescriptorSet into the child tree of a ClassInfo. For each descriptor it finds or
 * creates the child node named by className, then adds an EventInfo member for memberName unless
 * that member already exists. When b is true, the existing children are indexed first so they are
 * reused, and new members are labelled. When b is false, the index starts empty, so each distinct
 * className gets a newly created child.
 */
package app.tree4;

import app.entry.NodeDescriptor;
import app.property.PropertyFactory;
import app.router.ClassInfo;
import app.router.EventInfo;
import app.scope.BaseScope;
import app.scope.ScopeKey;
import app.signature.TypeMapper;
import app.source.DescriptorSet;
import app.types.TypeSignature;

import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeBuilder {
    public static final Logger logger;
    private static short[] encodedStrings;
    
    public static void syncChildren(final ClassInfo classInfo, final DescriptorSet descriptorSet, final boolean b) {
        // Keyed by class name, so descriptors in one call that share a className all land on the
        // same child node.
        final TreeMap<Object, Object> treeMap = new TreeMap<Object, Object>();
        if (b) {
            for (final ClassInfo classInfo2 : classInfo.children) {
                treeMap.put(classInfo2.getName(), classInfo2);
            }
        }
        for (final NodeDescriptor nodeDescriptor : descriptorSet.nodes) {
            // The factory runs only on a miss, and that miss is also what appends the new node to
            // classInfo.children.
            final ClassInfo classInfo3 = (ClassInfo)treeMap.computeIfAbsent(nodeDescriptor.className, new ChildNodeFactory(classInfo, b));
            // Skipping members that already exist means merging the same set twice adds no
            // duplicate EventInfo.
            if (classInfo3.findMember(nodeDescriptor.memberName) != null) {
                continue;
            }
            final PropertyFactory property = PropertyFactory.create(classInfo3.context, classInfo3.descriptor, nodeDescriptor.memberName, TypeSignature.DEFAULT);
            final BaseScope eventInfo = new EventInfo(classInfo3, property, 25);
            // The descriptor's type string is parsed into a type and registered on the new member
            // before it is added.
            eventInfo.registerComponent(TypeMapper.parse(nodeDescriptor.type));
            ((List)classInfo3.members).add(eventInfo);
            // New members are labelled only in the reuse mode, consistent with how
            // ChildNodeFactory labels new nodes.
            if (!b) {
                continue;
            }
            eventInfo.addValue(ScopeKey.LABEL, decodeRange(0, 13, 6497));
        }
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(TreeBuilder.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    static {
        TreeBuilder.encodedStrings = new short[] { 6400, 6405, 6405, 6404, 6405, 6465, 6403, 6424, 6465, 6443, 6432, 6437, 6457 };
        logger = LoggerFactory.getLogger(TreeBuilder.class);
    }
}
