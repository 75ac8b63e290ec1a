package unnamed;

/**
 * Thrown to indicate that a fatal error has occurred.
 */
public final class FatalError extends Error {

    /**
     * Creates a new instance of <code>FatalError</code> without detail message.
     */
    public FatalError() {
    }


    /**
     * Constructs an instance of <code>FatalError</code> with the specified detail message.
     * @param msg the detail message.
     */
    public FatalError(String msg) {
        // As an Error, this passes through catch (Exception) blocks and need not be declared.
        super(msg);
    }
}
