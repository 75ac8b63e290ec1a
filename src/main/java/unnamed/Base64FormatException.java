package unnamed;

/**
 * A value Base64Util cannot encode or decode.
 */
public class Base64FormatException extends Exception {
    /**
     * Only a message, no cause.
     */
    public Base64FormatException(String message) {
        super(message);
    }
}
