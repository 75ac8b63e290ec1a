/*
 * Turns a listening ServerSocket into a connection for a single client. The first request for
 * either stream blocks in accept, and later requests reuse that socket. A timeout set beforehand
 * is copied to the accepted socket, and close shuts the client before the listener.
 */
package unnamed;

import java.net.ServerSocket;
import java.net.Socket;

public final class SocketConnection implements DataConnection {

  public ServerSocket serverSocket = null;
  public Socket clientSocket = null;

  public SocketConnection(ServerSocket socket) {
    serverSocket = socket;
  }

  public final void setTimeout(int milliseconds) throws java.io.IOException {
    serverSocket.setSoTimeout(milliseconds);
    // Until a client is accepted, only the listener gets the timeout, and acceptClient copies it
    // over afterwards.
    if (clientSocket != null) clientSocket.setSoTimeout(milliseconds);
  }

  public final int getLocalPort() {
    return serverSocket.getLocalPort();
  }

  // waits for the single client on first use
  private void acceptClient() throws java.io.IOException {
    if (clientSocket == null) {
      clientSocket = serverSocket.accept();
      clientSocket.setSoTimeout(serverSocket.getSoTimeout());
    }
  }

  public final java.io.OutputStream getOutputStream() throws java.io.IOException {
    acceptClient();
    return clientSocket.getOutputStream();
  }

  public final java.io.InputStream getInputStream() throws java.io.IOException {
    acceptClient();
    return clientSocket.getInputStream();
  }

  public final void close() throws java.io.IOException {
    if (clientSocket != null) {
      clientSocket.close();
      // Clearing the field means a later stream request would call accept again.
      clientSocket = null;
    }
    serverSocket.close();
  }

}
