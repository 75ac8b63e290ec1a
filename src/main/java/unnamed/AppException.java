package unnamed;

/**
 * Base of the application's checked exceptions (ConfigException, DefaultRecord, ProgramException, TextException).
 */
public class AppException extends Exception {
    public AppException() {
        super();
    }

    public AppException(String msg) {
        super(msg);
    }

    /**
     * The cause is kept, so getCause reports the underlying error.
     */
    public AppException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
