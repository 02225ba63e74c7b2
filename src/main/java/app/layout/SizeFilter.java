/*
 * Accepts an ExecutionContext whose expression has the wanted variadic flag and that matches kind,
 * then checks the expression's argument count against count.
 */
package app.layout;

import app.functional.Predicate2;

import app.typemodel.ClassType;
import app.typemodel.Expression;

/**
 * 按特定执行上下文过滤。
 */
public class SizeFilter implements Predicate2 {

    public final boolean flag;
    public final ClassType kind;
    public final boolean strict;
    public final int count;

    public SizeFilter(ClassInfo _This, boolean flag, ClassType kind, boolean strict, int count) {
        this.kind = kind;
        this.strict = strict;
        this.count = count;
        this.flag = flag;
    }

    @Override
    public boolean test(Object pv) {
        ExecutionContext ctx = (ExecutionContext) pv;
        Expression q = ctx.expression;
        if (q.variadic == flag && ctx.matches(kind)) {
            // With count 2, strict mode accepts any variadic expression, or a fixed one with 2 or
            // more arguments. Non-strict mode accepts a variadic one with at most 2 arguments, or
            // a fixed one with exactly 2.
            if (strict) {
                return q.variadic || q.arguments.size() >= count;
            } else {
                return q.variadic ? q.arguments.size() <= count : q.arguments.size() == count;
            }
        }
        return false;
    }
}
