package unnamed;

import org.apache.commons.httpclient.UsernamePasswordCredentials;

/**
 * A user name and password for HTTP authentication (Basic or Digest after a 401).
 */
public class Credentials extends UsernamePasswordCredentials {

	public String userName;
	public String password;

	/**
	 * Fields stay null here; the two-argument form also hands them to the superclass.
	 */
	public Credentials() {
	}

	public Credentials(String userName, String password) {
		super(userName, password);
		this.userName = userName;
		this.password = password;
	}
}
