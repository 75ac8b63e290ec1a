/*
 * Plain TCP socket, connected at construction, typed as an FtpConnection.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

public final class HostSocket extends Socket implements FtpConnection {
   public HostSocket(String host, int port) throws IOException {
      super(host, port);
   }
}
