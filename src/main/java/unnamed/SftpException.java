/*
 * IOException subtype used to signal SFTP failures, optionally with a message.
 */
package unnamed;

import java.io.IOException;

public class SftpException extends IOException {
   public SftpException() {
      super();
   }

   public SftpException(String message) {
      super(message);
   }
}
