/*
 * Message exception for an unusable SSH key, with a fixed default message or one from the caller.
 */
package unnamed;

public final class InvalidSshKeyException extends MessageException {
  public InvalidSshKeyException() {
    super("The SSH key supplied is invalid");
  }

  public InvalidSshKeyException(String msg) {
    super(msg);
  }
}
