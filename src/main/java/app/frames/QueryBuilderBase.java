package app.frames;

import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.PatternList;
import descriptor2.Type;
import nodes.ExprNode;
import nodes.Expression;
import nodes.Invocation;
import nodes2.Declaration;
import nodes2.NamedNode;
import nodes2.Reference;
import nodes2.ScopedNode;

/**
 * Subclasses supply the node factories; only the binding helpers below are shared.
 */
public abstract class QueryBuilderBase {
    public abstract void applyTo(Type x, Expression expression);

    public abstract Declaration createJoin(int i, Expression qualifier, ClassType baseType, String name, String arg1, TypeResolver.MethodInfo spec, ExprNode node);

    public abstract NamedNode createTarget(int index, ClassType type, String name, TypeResolver.MethodInfo spec, ExprNode node);

    public abstract Invocation createSource(int mode, Type base, Expression constantField, ClassType arg1, String baseList, String targetList);

    public abstract Reference createFilter(int index, ClassType type, String name, TypeResolver.MethodInfo spec, ExprNode node);

    // A group becomes null when empty and its only entry when it holds one; anything else is returned as is.
    public static Element collapseList(Element elementList) {
        if (elementList != null && elementList.isList()) {
            int sz = elementList.size();
            if (sz != 0) {
                if (sz != 1) {
                    // Two or more entries are rewrapped in a new PatternList built from the
                    // group's elements.
                    elementList = new PatternList(elementList.toList());
                } else {
                    elementList = elementList.getFirst();
                }
            } else {
                elementList = null;
            }
        }
        return elementList;
    }

    /**
     * Overwrites all three fields of rangeVar. spec must be non-null. scope becomes null when
     * spec.parameterTypes is null or an empty group.
     */
    public void bindParts(ScopedNode rangeVar, String name, TypeResolver.MethodInfo spec, ExprNode child1) {
        Element child2 = collapseList(spec.parameterTypes);
        rangeVar.name = name;
        rangeVar.scope = child2;
        rangeVar.owner = child1;
    }
}
