package unnamed;

/**
 * Base of exceptions that carry a message and the exception that caused them (TransferException).
 */
public class BaseException extends Exception {
    public BaseException(String message, Throwable cause) {
        // The cause is kept, so getCause reports the underlying error.
        super(message, cause);
    }
}
