/*
 * Checked exception that passes each constructor's arguments unchanged to FormattedException, so
 * all message formatting, including the form that takes a node context, comes from that class.
 */
package exception;

import jadx.core.dex.nodes.IDexNode;

/**
 * A general-purpose checked exception class for formatted exceptions.
 */
public class SimpleException extends FormattedException {

    public SimpleException(String message) {
        super(message);
    }

    public SimpleException(String message, Throwable cause) {
        super(message, cause);
    }

    public SimpleException(IDexNode context, String message, Throwable cause) {
        super(context, message, cause);
    }
}
