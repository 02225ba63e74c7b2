package app.collect;

/**
 * A managed resource.
 */
public interface ManagedResource extends AutoCloseable {

}
