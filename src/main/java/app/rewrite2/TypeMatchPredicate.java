/*
 * Filter that casts each tested object to Node2 and accepts it exactly when Node2.isPhrasingNode
 * does.
 */
package app.rewrite2;

import app.collect.Filter;

import ast.Node2;

public class TypeMatchPredicate implements Filter
{
    @Override
    public boolean test(Object obj)
    {
        return Node2.isPhrasingNode((Node2) obj);
    }

    public TypeMatchPredicate(BranchMerger branchMerger)
    {
    }
}
