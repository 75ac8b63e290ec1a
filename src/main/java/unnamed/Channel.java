package unnamed;

import java.io.IOException;

/**
 * An SSH "session" channel (commands, subsystems); forwarding channels extend it with their own
 * type and open data.
 */
public class Channel extends Message2 {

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
		if (accepted && connection != null) {
			connection.activateChannel(this);
		}
	}
}
