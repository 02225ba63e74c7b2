/*
 * Holds one shared filter, alwaysTrue, whose test accepts every object, null included.
 */
package app.collect;

/**
 * Built-in filters.
 */
public final class Filters {

    public static final Filter<Object> alwaysTrue = new Filter<Object>() {
        @Override
        public boolean test(Object e) {
            return true;
        }
    };
}
