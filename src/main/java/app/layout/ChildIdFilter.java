package app.layout;

import app.functional.Predicate2;

import app.records.Filter;
import app.records.Payload;

import app.pipeline.Pipeline;

public class ChildIdFilter implements Predicate2 {

    public final Integer id;

    public ChildIdFilter(ClassInfo.ChildFinder _This, Integer id) {
        this.id = id;
    }

    @Override
    public boolean test(Object pv) {
        Pipeline p = (Pipeline) pv;
        return p.kind == Filter.CHILD_ID && ((Payload.ChildId) p.payload).value == id.intValue();
    }

}
