package unnamed;

import java.io.IOException;

/**
 * Public-key authentication with a key file; the transport signs with <code>key</code>.
 */
public class KeyAuthOperation extends Operation {
	public KeyFile key;

	/**
	 * Always throws, success included; the state from session.run travels in the exception.
	 */
	@Override
	public void authenticate(Session session, String service) throws IOException, ProtocolException {
		// The transport runs the whole exchange; it ends in a state (4 complete, 2 failed).
		throw new ProtocolException(session.run(this, null));
	}

	@Override
	public boolean canAuthenticate() {
		// Needs both a user name and a key file.
		return username != null && key != null;
	}
}
