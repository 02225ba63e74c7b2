package renaming2;

import app.pelvivik.ClassFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph node for one class. Children are its direct subtypes within the pool.
 */
public class HierarchyNode {
    public final ClassFile classInfo;
    public final List<HierarchyNode> children = new ArrayList<>();

    public HierarchyNode(ClassFile cf) {
        this.classInfo = cf;
    }
}
