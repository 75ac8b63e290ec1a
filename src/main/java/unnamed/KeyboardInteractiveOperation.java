package unnamed;

import java.io.IOException;

/**
 * Keyboard-interactive authentication; <code>matcher</code> answers the server's prompts.
 */
public class KeyboardInteractiveOperation extends Operation {
	public PromptMatcher matcher;

	@Override
	public void authenticate(Session session, String service) throws IOException, ProtocolException {
		// The transport runs the whole exchange; it ends in a state (4 complete, 2 failed).
		throw new ProtocolException(session.run(this, null));
	}

	@Override
	public boolean canAuthenticate() {
		// Both a username and a prompt matcher are needed. Either one null rules this method out.
		return username != null && matcher != null;
	}
}
