/*
 * Message-only SftpException subtype that, unlike ErrorException, is not final.
 */
package unnamed;

public class MessageException extends SftpException {
   public MessageException(String message) {
      super(message);
   }
}
