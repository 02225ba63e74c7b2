/*
 * Checked exception whose one constructor only wraps a cause.
 */
package app.io;

public class ResourceException extends Exception {
  public ResourceException(Throwable cause) {
    super(cause);
  }
}
