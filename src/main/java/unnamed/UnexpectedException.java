package unnamed;

/**
 * Thrown when an object is in a state the code does not allow, such as a file node without a path.
 * Unchecked, so it needs no throws clause.
 */
public final class UnexpectedException extends RuntimeException {
    /**
     * Carries no message. The stack trace shows where the state was found.
     */
    public UnexpectedException() {
        super();
    }
}
