package exception;

import jadx.core.dex.nodes.IDexNode;

/**
 * An exception that can attach a node context to its message.
 */
public class ContextualException extends FormattedException {

    public ContextualException(String message) {
        super(message);
    }

    /**
     * The cause is null. The superclass builds the message from the context and the message.
     */
    public ContextualException(IDexNode context, String message) {
        super(context, message, null);
    }

    public ContextualException(IDexNode context, String message, Throwable cause) {
        super(context, message, cause);
    }
}
