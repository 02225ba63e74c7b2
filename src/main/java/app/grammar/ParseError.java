/*
 * Carries a failure from building the class into the ANTLR error path: the cause's message is kept
 * here and returned as this recognition error's message.
 */
package app.grammar;

import org.antlr.runtime.IntStream;
import org.antlr.runtime.RecognitionException;

/**
 * An exception thrown while the tree walker builds the class, recorded as a recognition error at
 * the walker's current node with the exception's message.
 */
public class ParseError extends RecognitionException {
    public final String errorMessage;

    public ParseError(IntStream input, Exception cause) {
        super(input);
        this.errorMessage = cause.getMessage();
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
