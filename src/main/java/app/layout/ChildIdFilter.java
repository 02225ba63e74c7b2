/*
 * Accepts a Pipeline only when its filter is CLASS_TYPE_PARAMETER and its target, read as a
 * Constant.ShortValue, has an index equal to id.
 */
package app.layout;

import app.functional.Predicate2;

import app.records.Filter;
import app.records.Constant;

import annotation.Pipeline;

public class ChildIdFilter implements Predicate2 {

    public final Integer id;

    public ChildIdFilter(app.functional.Function2 _This, Integer id) {
        this.id = id;
    }

    @Override
    public boolean test(Object pv) {
        Pipeline p = (Pipeline) pv;
        // The filter test comes first, so the cast runs only for CLASS_TYPE_PARAMETER pipelines.
        return p.filter == Filter.CLASS_TYPE_PARAMETER && ((Constant.ShortValue) p.target).index == id.intValue();
    }

}
