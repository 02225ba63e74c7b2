package app.collect;

/**
 * Filter that tests whether one filter, or another, or both accept an element.
 */
public final class OrFilter implements Filter<Object> {

    public final Filter first;

    public final Filter second;

    public OrFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean test(Object e) {
        // Short-circuits: second is never consulted when first already accepts e.
        return first.test(e) || second.test(e);
    }
}
