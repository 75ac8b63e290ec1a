/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package unnamed;

public final class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
