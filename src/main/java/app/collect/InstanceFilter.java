package app.collect;

/**
 * Filter that tests whether an element is an instance of some class.
 */
public final class InstanceFilter implements Filter<Object> {

    public final Class type;

    public InstanceFilter(Class type) {
        this.type = type;
    }

    @Override
    public boolean test(Object e) {
        // isInstance is false for null, so null elements are rejected.
        return type.isInstance(e);
    }
}
