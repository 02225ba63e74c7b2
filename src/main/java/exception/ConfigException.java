package exception;

/**
 * An application exception with a detail message.
 */
public class ConfigException extends AppException {

    /**
     * Constructs a new ConfigException with the specified message.
     *
     * @param message the detail message
     */
    public ConfigException(String message) {
        // The message goes to AppException unchanged.
        super(message);
    }
}
