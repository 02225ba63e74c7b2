/*
 * Maps each node to a new PathNode built from the group's key and that node; the input must be a
 * Node2 that is also a Node, or a cast throws.
 */
package app.rewrite2;

import functional.Mapper;
import ast.Node;
import ast.Node2;
import ast.PathNode;

public class WrapperMapper implements Mapper {

    public final BranchMerger.BranchGroup group;

    @Override
    public Object apply(Object node) {
        Node2 node2 = (Node2) node;
        return new PathNode(group.key, (Node) node2);
    }

    public WrapperMapper(BranchMerger merger, BranchMerger.BranchGroup group) {
        this.group = group;
    }
}
