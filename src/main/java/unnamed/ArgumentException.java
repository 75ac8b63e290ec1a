package unnamed;

/**
 * An exception thrown when arguments passed to methods
 * are invalid. This subclass of RuntimeException simply
 * provides for convenience.
 */
public final class ArgumentException extends IllegalArgumentException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public ArgumentException() {
        super();
    }

    public ArgumentException(String message) {
        super(message);
    }

}
