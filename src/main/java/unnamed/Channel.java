package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

/**
 * An SSH "session" channel (commands, subsystems); forwarding channels extend it with their own
 * type and open data.
 */
public class Channel extends Message2 {
	/** The SSH library's channel, given when the connection opens this one. */
	public com.jcraft.jsch.Channel jsch;

	/** The command's output and error output. */
	public InputStream stdout;
	public InputStream stderr;

	/** Runs a command on this channel; false when the server refuses it. */
	public boolean execute(String command) throws IOException {
		((ChannelExec) jsch).setCommand(command);
		try {
			// Only a JSchException becomes false; the command goes to the server when the channel
			// connects, within the connection's timeout.
			jsch.connect(connection.timeout);
		} catch (JSchException e) {
			return false;
		}
		return true;
	}

	public String getTargetHost() {
		return null;
	}

	@Override
	public String getChannelType() {
		return "session";
	}

	@Override
	public int getInitialWindowSize() {
		return 131072;
	}

	@Override
	public int getMaxPacketSize() {
		return 32768;
	}

	@Override
	public int getMaxWindowSize() {
		return 131072;
	}

	@Override
	public byte[] getChannelData() {
		return null;
	}

	/** Data of a request that carries none of its own. */
	public byte[] getDefaultData() {
		return null;
	}

	@Override
	public void onOpenConfirmation(String label, boolean accepted, byte[] data) throws IOException {
		// A refused open, or a channel with no connection, is never activated.
		if (accepted && connection != null) {
			connection.activateChannel(this);
		}
	}
}
