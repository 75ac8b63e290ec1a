/*
 * Checked exception that carries only a detail message.
 */
package unnamed;

public final class ResourceException extends Exception {
    public ResourceException(final String msg) {
        super(msg);
    }
}
