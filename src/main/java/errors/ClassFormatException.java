/*
 * An unchecked error for unreadable class files. The code is kept in a field and also shown in the
 * message, e.g. malformed class file (7).
 */
package errors;

/**
 * A class file that cannot be read; code tells which structure was malformed.
 */
public class ClassFormatException extends RuntimeException {
    public final int code;

    public ClassFormatException(int code) {
        super("malformed class file (" + code + ")");
        this.code = code;
    }
}
