package app.rewrite2;

import java.util.Map;

import app.collect.Filter;
import app.collect.Iterables;
import app.types.Owner;
import ast.TypedPairNode;

/**
 * Accepts a node only when its type filter is non-empty and every entry passes ConstantKeyMatcher.
 */
public class HasAnnotatedChildren implements Filter
{
    public final Map parameters;

    @Override
    public boolean test(Object object)
    {
        TypedPairNode e = (TypedPairNode) object;

        return !e.typeFilter().isEmpty() && Iterables.all(e.typeFilter(), new ConstantKeyMatcher(this));
    }

    public HasAnnotatedChildren(Owner aOwner, Map properties)
    {
        this.parameters = properties;
    }
}
