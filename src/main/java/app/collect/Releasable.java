/*
 * Declares a single release operation for objects that free their resources.
 */
package app.collect;

public interface Releasable {
    void release();
}
