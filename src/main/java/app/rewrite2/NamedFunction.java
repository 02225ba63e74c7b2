/*
 * Mapper whose apply ignores its argument and each time builds a new PathNode from the stored name
 * and target, casting the target from Node2 to Node.
 */
package app.rewrite2;

import functional.Mapper;

import ast.Node;
import ast.Node2;
import ast.PathNode;

public class NamedFunction implements Mapper
{
    public final String name;
    public final Node2 target;

    @Override
    public Object apply(Object obj)
    {
        return new PathNode(this.name, (Node) this.target);
    }

    public NamedFunction(BranchMerger branchMerger, String str, Node2 node2)
    {
        this.name = str;
        this.target = node2;
    }
}
