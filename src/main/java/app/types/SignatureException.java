/*
 * An IllegalStateException that carries a message and a cause, both passed unchanged to the
 * superclass.
 */
package app.types;

public class SignatureException extends IllegalStateException
{
    public SignatureException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
