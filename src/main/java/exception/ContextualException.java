package exception;

import app.router.ErrorContext;

/**
 * An exception that can attach an ErrorContext to its message.
 */
public class ContextualException extends FormattedException {

    public ContextualException(String message) {
        super(message);
    }

    /**
     * The cause is null. The superclass builds the message from the context and the message.
     */
    public ContextualException(ErrorContext context, String message) {
        super(context, message, null);
    }

    public ContextualException(ErrorContext context, String message, Throwable cause) {
        super(context, message, cause);
    }
}
