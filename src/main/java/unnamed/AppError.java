/*
 * Signals internal failures as an unchecked Error, with an optional detail message.
 */
package unnamed;

/**
 * Internal Error.
 */
public final class AppError extends Error {

    public AppError() {
        super();
    }

    public AppError(final String message) {
        super(message);
    }
}
