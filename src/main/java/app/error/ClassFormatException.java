/*
 * An unchecked exception that only wraps a cause, so callers need not declare it.
 */
package app.error;

/**
 * Failure of an instantiator: wraps what went wrong while looking up or calling the platform's
 * allocation method.
 */
public class ClassFormatException extends RuntimeException {

  public ClassFormatException(Throwable cause) {
    super(cause);
  }
}
