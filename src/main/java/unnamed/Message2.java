package unnamed;

import java.io.IOException;

/**
 * An SSH connection-protocol channel: its type, window and packet sizes and open data, the
 * connection that carries it, and the listener told when it opens, gets data and closes.
 */
public abstract class Message2 {
	/** The connection this channel is opened on, set when it is opened. */
	public MessageRouter connection;

	/**
	 * May be null; the router checks it before telling it of an open or close.
	 */
	public MessageSink2 listener;

	public void setListener(MessageSink2 listener) {
		this.listener = listener;
	}

	/**
	 * MessageRouter opens only channels whose type is "session" and throws for any other.
	 */
	public abstract String getChannelType();

	public abstract int getInitialWindowSize();

	public abstract int getMaxPacketSize();

	public abstract int getMaxWindowSize();

	/** Type-specific data sent with the open request. */
	public abstract byte[] getChannelData();

	/** Called when the server answers the open request. */
	public abstract void onOpenConfirmation(String label, boolean accepted, byte[] data) throws IOException;
}
