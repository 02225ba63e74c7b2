/*
 * Callback for TreeMap.computeIfAbsent that creates a child ClassInfo under the stored parent. The
 * child's path is the parent's path, then one decoded character, then the given name. The new node
 * is linked in both directions and, when withLabel is set, tagged with a decoded LABEL value.
 */
package app.tree4;

import app.router.ClassInfo;
import app.scope.ScopeKey;

import java.util.function.Function;

public final class ChildNodeFactory implements Function {
    private static short[] encodedStrings;
    public final ClassInfo parent;
    public final boolean withLabel;
    
    @Override
    public final Object apply(final Object o) {
        final ClassInfo parent = this.parent;
        final boolean withLabel = this.withLabel;
        final String str = (String)o;
        // The one-character range (indices 0 to 1) sits between the parent path and the name.
        final ClassInfo classInfo = new ClassInfo(parent.context, parent.getPath() + decodeRange(0, 1, -24669) + str, 25);
        // Adding to parent.children and setting the back-pointer makes the new node reachable from
        // either side of the tree.
        parent.children.add(classInfo);
        classInfo.parent = parent;
        // TreeBuilder passes its own flag here, so nodes are labelled only during a merge that
        // reuses existing children.
        if (withLabel) {
            classInfo.addValue(ScopeKey.LABEL, decodeRange(1, 14, -30731));
        }
        return classInfo;
    }
    
    public ChildNodeFactory(final ClassInfo parent, final boolean withLabel) {
        this.parent = parent;
        this.withLabel = withLabel;
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(ChildNodeFactory.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    static {
        ChildNodeFactory.encodedStrings = new short[] { -24697, -30828, -30831, -30831, -30832, -30831, -30763, -30825, -30836, -30763, -30785, -30796, -30799, -30803 };
    }
}
