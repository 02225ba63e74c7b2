package app.layout;

import app.functional.Predicate2;

import app.records.Filter;
import app.records.Payload;

import app.pipeline.Pipeline;

/**
 * 类型匹配过滤器。
 */
public class TypeIdFilter implements Predicate2 {

    public final Integer id;

    public TypeIdFilter(ClassInfo.TypeFinder _This, Integer id) {
        this.id = id;
    }

    @Override
    public boolean test(Object pv) {
        Pipeline p = (Pipeline) pv;
        return p.kind == Filter.TYPE_ID && ((Payload.TypeId) p.payload).value == id.intValue();
    }
}
