/*
 * Unchecked exception for load failures, built from either a message or a wrapped exception.
 */
package app.config;

public class LoadException extends RuntimeException {

    public LoadException(Exception ex) {
        super(ex);
    }

    public LoadException(String message) {
        super(message);
    }
}
