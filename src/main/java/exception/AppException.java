/*
 * Carries only a message. As a RuntimeException it needs no throws clauses along the call chain.
 */
package exception;

/**
 * The engine's unchecked exception: thrown where a node, value or signature does not have the
 * shape the code expects.
 */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
