/*
 * Accepts an ExecutionContext whose expression key equals the key of the query given at
 * construction. The ClassInfo argument is not kept.
 */
package app.layout;

import app.functional.Predicate2;

import app.typemodel.Expression;

/**
 * 按执行上下文的查询表达式过滤
 */
public class QueryFilter implements Predicate2 {

    public final Expression query;

    public QueryFilter(ClassInfo _This, Expression query) {
        this.query = query;
    }

    @Override
    public boolean test(Object pv) {
        ExecutionContext ctx = (ExecutionContext) pv;
        return ctx.expression.key.equals(query.key);
    }
}
