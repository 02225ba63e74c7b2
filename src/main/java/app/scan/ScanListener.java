/*
 * Subclasses implement both callbacks. ModifierFlags gives the severity, running from TRACE to
 * ERROR, and onFailed also passes the throwable.
 */
package app.scan;

/** The engine's logger: messages of a severity, with or without a throwable. */
public abstract class ScanListener {
   public enum ModifierFlags {
      TRACE, INFO, WARNING, ERROR
   }

   public abstract void onVisited(String message, ModifierFlags flags);

   public abstract void onFailed(String message, ModifierFlags flags, Throwable throwable);
}
