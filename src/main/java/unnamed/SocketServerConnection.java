/*
 * Serves a data connection from a listening server socket. It accepts the peer lazily on the first
 * stream request and wraps the accepted socket through the global SSL interface with the site
 * profile. The accepted socket takes the server socket's timeout, setTimeout updates both sockets,
 * and close shuts both down.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketServerConnection implements DataConnection
{
	public ServerSocket serverSocket = null;
	public Socket socket = null;
	public SiteProfile settings;

	public SocketServerConnection(ServerSocket serverSocket, SiteProfile settings)
	{
		this.serverSocket = serverSocket;
		this.settings = settings;
	}

	public final void setTimeout(int timeout) throws IOException
	{
		serverSocket.setSoTimeout(timeout);

		if (socket != null)
		{
			socket.setSoTimeout(timeout);
		}
	}

	public final int getLocalPort()
	{
		return serverSocket.getLocalPort();
	}

	private void acceptConnection() throws IOException
	{
		// Only the first call blocks in accept; later calls reuse the wrapped socket until close
		// clears it.
		if (socket == null)
		{
			Socket accepted = serverSocket.accept();
			accepted.setSoTimeout(serverSocket.getSoTimeout());

			try
			{
				socket = GlobalOptions.getInstance().getSslInterface().wrapSocket(settings, accepted, true);
			}
			catch (Exception e)
			{
				// Any wrapping failure is rethrown as an IOException carrying only its message.
				throw new IOException(e.getMessage());
			}
		}
	}

	public final OutputStream getOutputStream() throws IOException
	{
		acceptConnection();
		return socket.getOutputStream();
	}

	public final InputStream getInputStream() throws IOException
	{
		acceptConnection();
		return socket.getInputStream();
	}

	public final void close() throws IOException
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}

		serverSocket.close();
	}
}
