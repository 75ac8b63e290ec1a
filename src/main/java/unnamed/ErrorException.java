/*
 * Message-only SftpException subtype; it adds no state or behavior.
 */
package unnamed;

public final class ErrorException extends SftpException {
   public ErrorException(String message) {
      super(message);
   }
}
