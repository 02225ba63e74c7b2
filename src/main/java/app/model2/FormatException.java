/*
 * Unchecked exception; the first constructor runs String.format on its format and arguments before
 * passing the cause on.
 */
package app.model2;

public class FormatException extends RuntimeException {
    public FormatException(Throwable cause, String format, Object... args) {
        super(String.format(format, args), cause);
    }

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
