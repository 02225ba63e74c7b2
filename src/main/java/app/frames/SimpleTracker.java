/*
 * Builds query nodes with no type inference. Each factory override passes its arguments straight
 * into the matching node constructor, and the join, target and filter nodes take the method's
 * parameter types collapsed into one element. applyTo does nothing, so nodes keep the types they
 * were built with.
 */
package app.frames;

import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.Type;

import nodes.ExprNode;
import nodes.Expression;
import nodes.Invocation;

import nodes2.Declaration;
import nodes2.NamedNode;
import nodes2.Reference;

public class SimpleTracker extends QueryBuilderBase {
    @Override
    public Invocation createSource(int index, Type type, Expression target, ClassType owner, String name, String signature) {
        return new Invocation(index, type, target, owner.internalName, name, signature);
    }

    @Override
    public Declaration createJoin(int index, Expression target, ClassType owner, String name, String signature, TypeResolver.MethodInfo info, ExprNode arguments) {
        Element parameters = QueryBuilderBase.collapseList(info.parameterTypes);
        // The method's declared type parameters, return type and parameter types go in unchanged;
        // no bindings are substituted here.
        return new Declaration(index, info.typeParameters, info.returnType, target, owner.internalName, name, signature, parameters, arguments);
    }

    @Override
    public NamedNode createTarget(int index, ClassType owner, String name, TypeResolver.MethodInfo info, ExprNode arguments) {
        Element parameters = QueryBuilderBase.collapseList(info.parameterTypes);
        return new NamedNode(index, owner, name, parameters, arguments);
    }

    @Override
    public Reference createFilter(int index, ClassType owner, String name, TypeResolver.MethodInfo info, ExprNode arguments) {
        Element parameters = QueryBuilderBase.collapseList(info.parameterTypes);
        return new Reference(index, owner, name, parameters, arguments);
    }

    /**
     * Pushing no expected type into the expression leaves every node's type exactly as the
     * factories set it.
     */
    @Override
    public void applyTo(Type type, Expression node) {
    }
}
