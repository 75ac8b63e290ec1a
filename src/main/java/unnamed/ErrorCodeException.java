/*
 * Declares a checked exception whose constructor takes a code and a context.
 */
package unnamed;

public final class ErrorCodeException extends Exception {

    public ErrorCodeException(final int code, final String context) {
    }

}
