/*
 * Unchecked exception, with or without a description, that callers need not declare.
 */
package app.util3;

public class AppException extends RuntimeException {

  public AppException() {
  }

  public AppException(String description) {
    super(description);
  }
}
