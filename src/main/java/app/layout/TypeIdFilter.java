/*
 * Accepts a Pipeline whose filter is CLASS_TYPE_PARAMETER_BOUND and whose target, read as a
 * Constant.ShortPair, has a parameter equal to id.
 */
package app.layout;

import app.functional.Predicate2;

import app.records.Filter;
import app.records.Constant;

import annotation.Pipeline;

/**
 * 类型匹配过滤器。
 */
public class TypeIdFilter implements Predicate2 {

    public final Integer id;

    /**
     * The Function2 argument is not kept.
     */
    public TypeIdFilter(app.functional.Function2 _This, Integer id) {
        this.id = id;
    }

    @Override
    public boolean test(Object pv) {
        Pipeline p = (Pipeline) pv;
        return p.filter == Filter.CLASS_TYPE_PARAMETER_BOUND && ((Constant.ShortPair) p.target).parameter == id.intValue();
    }
}
