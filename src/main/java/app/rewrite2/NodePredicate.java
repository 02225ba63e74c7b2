/*
 * Filter that accepts only what Node2.isPhrasingNode accepts; input that is not a Node2 throws
 * ClassCastException.
 */
package app.rewrite2;

import app.collect.Filter;
import ast.Node2;

public class NodePredicate implements Filter {

    @Override
    public boolean test(Object t) {
        return Node2.isPhrasingNode((Node2) t);
    }

    public NodePredicate(BranchMerger merger) {
    }
}
