/*
 * Signals unreadable class data as an unchecked error, with a numeric code kept alongside the
 * message.
 */
package bytecode.format;

/**
 * A class file that cannot be read: bad magic, an unknown constant tag or a malformed attribute.
 */
public class ClassFormatException extends RuntimeException {
    public final int code;

    public ClassFormatException(String message, int code) {
        super(message);
        this.code = code;
    }
}
