package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

/**
 * The connection protocol: opens session channels on the SSH library's session (SFTP subsystem
 * channels, and exec channels whose open goes out with their command) and tells their listeners.
 */
public class MessageRouter {
	/** The authenticated library session, given by Session.run. */
	public com.jcraft.jsch.Session session;
	public int timeout;
	private Map channels = new HashMap();

	public boolean open(Channel channel, MessageSink2 listener) throws IOException {
		return route(channel, listener);
	}

	public boolean route(Message2 message, MessageSink2 listener) throws IOException {
		// An unsupported type is thrown, not reported as false like a failed open.
		if (!"session".equals(message.getChannelType())) {
			throw new IOException("The SSH transport does not open channels of type " + message.getChannelType());
		}
		// Every session-type message is taken to be a Channel; anything else fails this cast.
		Channel channel = (Channel) message;
		channel.connection = this;
		try {
			// SFTP channels connect now. Exec channels are left unconnected here, with their
			// streams taken first, so their command can go out with the open.
			if (channel instanceof SftpChannel) {
				channel.jsch = session.openChannel("sftp");
				channel.jsch.connect(timeout);
			} else {
				channel.jsch = session.openChannel("exec");
				channel.stdout = channel.jsch.getInputStream();
				channel.stderr = ((ChannelExec) channel.jsch).getErrStream();
			}
		} catch (JSchException e) {
			// A failed open gives false. The channel is then neither registered nor confirmed, and
			// no listener is told.
			return false;
		}
		// Registered before the confirmation, so shutdown still closes it if the confirmation
		// throws.
		channels.put(channel, listener);
		channel.onOpenConfirmation(channel.getChannelType(), true, null);
		return true;
	}

	/**
	 * Both the channel's own listener and the one given at open are told; either may be null.
	 */
	public void activateChannel(Channel channel) {
		if (channel.listener != null) {
			channel.listener.onOpen(channel);
		}
		if (channels.get(channel) != null) {
			((MessageSink2) channels.get(channel)).onOpen(channel);
		}
	}

	/** Closes every channel opened here and tells its listeners. */
	public void shutdown() {
		for (Iterator i = channels.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Channel channel = (Channel) entry.getKey();
			// Disconnected before either listener hears of the close.
			channel.jsch.disconnect();
			if (channel.listener != null) {
				channel.listener.onClose(channel);
			}
			if (entry.getValue() != null) {
				((MessageSink2) entry.getValue()).onClose(channel);
			}
		}
		// Cleared after the loop, so a second shutdown does nothing.
		channels.clear();
	}
}
