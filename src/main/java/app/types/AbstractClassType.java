/*
 * Serves as the base for attributes whose type comes from a classifier type that subclasses
 * supply. Type, signature and erasure all forward to that classifier. isSameType widens the
 * inherited check so that any two class-type attributes with equal names and equivalent outer
 * nodes count as the same. toClassType asks the outer node to find the class type matching this
 * attribute.
 */
package app.types;

import app.collect.Strings;
import app.util8.CoreUtils;

public abstract class AbstractClassType extends Attribute
{
    public abstract TypeNode getClassifierType();

    /** The field's type (the same as getClassifierType). */
    @Override
    public TypeNode getType() {
        return getClassifierType();
    }

    @Override
    public StringBuilder appendSignature(StringBuilder sb)
    {
        return this.getClassifierType().appendSignature(sb);
    }

    @Override
    public StringBuilder appendErasure(StringBuilder sb)
    {
        TypeNode classifierType = getClassifierType();
        return classifierType.appendErasure(sb);
    }

    @Override
    public boolean isSameType(Attribute rhs)
    {
        // The inherited comparison is tried first, and the name/outer test only runs when it says
        // no.
        if (super.isSameType(rhs))
            return true;
        if (rhs instanceof AbstractClassType)
        {
            AbstractClassType r = (AbstractClassType) rhs;
            // Names are compared with Strings.equals, and outers with
            // AbstractScopedResolver.equivalent rather than by reference.
            return Strings.equals(r.getName(), getName()) && AbstractScopedResolver.equivalent(r.getOuter(), getOuter());
        }
        return false;
    }

    public Edge toClassType()
    {
        TypeNode paramNode = getOuter();
        // With no outer node there is nothing to search, so the operation is reported as
        // unsupported instead of returning null.
        if (paramNode == null)
        {
            throw CoreUtils.createUnsupportedOperationException();
        }
        return paramNode.findClassType(this);
    }

}
