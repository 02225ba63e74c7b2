/*
 * Maps any argument to a new ScopedTerm that pairs the factory's type expression for the stored
 * key with the stored condition.
 */
package app.rewrite2;

import app.types.TypeNode;
import ast.Condition;
import ast.Node2;
import ast.Root;
import ast.ScopedTerm;
import functional.Mapper;

public class FactoryMapper implements Mapper {
    public final Root factory;
    public final TypeNode key;
    public final Condition options;

    @Override
    public Object apply(Object argument) {
        Node2 delete = (Node2) argument;
        return new ScopedTerm(this.factory.createTypeExpr(this.key), this.options);
    }

    public FactoryMapper(ExpressionRewriter objects, Root factory, TypeNode key, Condition options) {
        this.factory = factory;
        this.key = key;
        this.options = options;
    }
}
