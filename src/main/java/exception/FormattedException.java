package exception;

import app.errors.LogHolder;
import app.router.ErrorContext;

/**
 * A general-purpose checked exception class for formatted exceptions.
 */
public class FormattedException extends Exception {

    public FormattedException(String message) {
        super(message);
    }

    public FormattedException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormattedException(ErrorContext context, String message, Throwable cause) {
        // LogHolder.format combines context and message. The other two constructors keep the
        // message exactly as given.
        super(LogHolder.format(context, message), cause);
    }
}
