package exception;

import jadx.core.utils.ErrorsCounter;
import jadx.core.dex.nodes.IDexNode;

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

    public FormattedException(IDexNode context, String message, Throwable cause) {
        // ErrorsCounter.formatMsg combines context and message. The other two constructors keep the
        // message exactly as given.
        super(ErrorsCounter.formatMsg(context, message), cause);
    }
}
