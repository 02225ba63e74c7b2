package app.collect;

/**
 * Declares nothing of its own beyond implementing ManagedResource.
 */
public final class NoOpCloseable implements ManagedResource {

   /** Nothing to release. */
   @Override
   public void close() {
   }
}
