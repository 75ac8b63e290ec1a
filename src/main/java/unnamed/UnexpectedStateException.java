/*
 * An unchecked exception carrying only a message, so methods can throw it without declaring it.
 */
package unnamed;

public final class UnexpectedStateException extends RuntimeException {

    public UnexpectedStateException(String message) {
        super(message);
    }
}
