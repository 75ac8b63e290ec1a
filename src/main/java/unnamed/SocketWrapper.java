package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketWrapper implements DataConnection {
	public Socket socket;

	public SocketWrapper(final Socket socket) {
		this.socket = null;
		this.socket = socket;
	}

	public final void setTimeout(int timeout) throws IOException {
		this.socket.setSoTimeout(timeout);
	}

	public final int getLocalPort() {
		return this.socket.getLocalPort();
	}

	public final OutputStream getOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	public final InputStream getInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	public final void close() throws IOException {
		this.socket.close();
	}
}
