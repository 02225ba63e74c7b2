/*
 * Extends LoadingMap so that a key whose load threw a RuntimeException fails the same way on later
 * reads instead of running the loader again.
 */
package util.collect;

import java.util.HashMap;
import java.util.Map;

import app.functional.Function2;

public class FailureCachingMap<X, Y> extends LoadingMap<X, Y> {
    public final Map<X, RuntimeException> failures;

    public FailureCachingMap(final Map<X, Y> map, final Function2<X, Y> function2) {
        super(map, function2);
        this.failures = new HashMap<X, RuntimeException>();
    }

    // Rethrows the first failure recorded for a key instead of loading it again.
    @Override
    public Y get(final Object o) {
        // Failures are kept in a separate HashMap that nothing here clears; successful loads still
        // go into the backing map through super.get.
        RuntimeException ex = this.failures.get(o);
        if (ex == null) {
            try {
                return super.get(o);
            }
            catch (RuntimeException exception2) {
                ex = exception2;
                this.failures.put((X)o, exception2);
            }
        }
        throw ex;
    }
}
