package unnamed;

import java.io.IOException;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;

/**
 * A direct-tcpip channel to a host and port seen from the server; its data is read from
 * <code>stdout</code> and written to the library channel's output stream. It opens when its
 * ChannelRequest is sent.
 */
public class PortForward extends Channel {
	public int channelId;

	public PortForward(SshClient client, String host, int port, MessageSink2 listener) throws IOException {
		try {
			// The library channel is only created here, not connected; it opens when its
			// ChannelRequest is sent.
			ChannelDirectTCPIP forward = (ChannelDirectTCPIP) client.router.session.openChannel("direct-tcpip");
			forward.setHost(host);
			forward.setPort(port);
			jsch = forward;
			stdout = forward.getInputStream();
		} catch (JSchException e) {
			// JSchException is wrapped so callers only have to deal with IOException; the cause is
			// kept.
			throw new IOException(e.getMessage(), e);
		}
		connection = client.router;
		setListener(listener);
		channelId = jsch.getId();
		// Registered in pending under the library channel's id, which exists once the channel has
		// been created.
		client.transport.pending.put(new Integer(channelId), this);
	}

	@Override
	public String getChannelType() {
		return "direct-tcpip";
	}
}
