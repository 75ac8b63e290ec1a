package unnamed;

/**
 * Thrown when a message's data is not available.
 */
public final class MessageUnavailableException extends Exception {
  /**
   * Message is fixed, so callers cannot tell which message was missing.
   */
  public MessageUnavailableException() {
    super("The message is not available");
  }
}
