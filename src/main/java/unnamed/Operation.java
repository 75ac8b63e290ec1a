package unnamed;

import java.io.IOException;

/**
 * One SSH user authentication method, run for a user name against the session.
 */
public abstract class Operation {
	/**
	 * The user name these requests are made for; the method sends it with its requests.
	 */
	public String username;

	/** Sends this method's requests for the given service over the session. */
	public abstract void authenticate(Session session, String service) throws IOException, ProtocolException;

	/** Whether everything this method needs has been given. */
	public abstract boolean canAuthenticate();
}
