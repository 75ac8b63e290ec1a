package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

/**
 * The user-authentication side of a connection. The SSH library runs each method's messages
 * itself, so run() chooses the method by the kind of Operation and reports the state it ended in
 * (4 complete, 2 failed).
 */
public class Session {
	public Transport transport;
	public EventSink credentials;

	public void setCredentials(EventSink credentials) {
		this.credentials = credentials;
	}

	public int run(Operation operation, MessageRouter router) throws IOException {
		// Fails before any connection is opened.
		if (!operation.canAuthenticate()) {
			throw new CredentialException("The user name or the credentials of the authentication method are missing");
		}
		com.jcraft.jsch.Session ssh = transport.open(operation.username);
		String method;
		// Only keyboard-interactive gets a matcher; other methods get prompts that answer nothing,
		// so the library never asks the user.
		ssh.setUserInfo(new Prompts(operation instanceof KeyboardInteractiveOperation ? ((KeyboardInteractiveOperation) operation).matcher : null));
		if (operation instanceof PasswordChangeOperation) {
			method = "password";
			ssh.setPassword(((PasswordChangeOperation) operation).password);
		} else if (operation instanceof KeyboardInteractiveOperation) {
			method = "keyboard-interactive";
		} else if (operation instanceof KeyAuthOperation) {
			method = "publickey";
			KeyFile key = ((KeyAuthOperation) operation).key;
			try {
				// Identities from earlier runs are cleared so only this key is offered.
				transport.jsch.removeAllIdentity();
				transport.jsch.addIdentity(operation.username, key.data, null,
						key.passphrase == null ? null : key.passphrase.getBytes(StandardCharsets.UTF_8));
			} catch (JSchException e) {
				throw new IOException(e.getMessage());
			}
		} else {
			throw new IOException("The SSH transport does not offer the authentication method " + operation.getClass().getName());
		}
		// Only the chosen method is tried, so a refusal ends in failure instead of falling through
		// to another method.
		ssh.setConfig("PreferredAuthentications", method);
		try {
			transport.start(ssh);
		} catch (JSchException e) {
			// The library tells outcomes only by message text: one starting "Auth fail" is a
			// refusal (2).
			if (e.getMessage() != null && e.getMessage().startsWith("Auth fail")) {
				return 2;
			}
			// with a password of its own, the library reports a refused password as a prompt for
			// another one, which Prompts declines: that is a failure, not a cancel
			if (e.getMessage() != null && e.getMessage().startsWith("Auth cancel")) {
				return operation instanceof PasswordChangeOperation ? 2 : 5;
			}
			throw new IOException(e.getMessage(), e);
		}
		if (router != null) {
			// The router then uses the authenticated session with the transport's timeout.
			router.session = ssh;
			router.timeout = transport.timeout;
		}
		return 4;
	}

	/** The library runs the SSH_MSG_USERAUTH exchanges itself and hands out none of its messages. */
	public void registerMessage(Class type, int id) throws IOException {
		throw new IOException("The SSH transport does not offer raw authentication messages");
	}

	public void sendMessage(Message message) throws IOException {
		throw new IOException("The SSH transport does not offer raw authentication messages");
	}

	public Message readMessage(int id) throws IOException {
		throw new IOException("The SSH transport does not offer raw authentication messages");
	}

	/** Answers keyboard-interactive prompts through the operation's matcher; host keys go to the transport. */
	private final class Prompts implements UserInfo, UIKeyboardInteractive {
		private final PromptMatcher matcher;

		Prompts(PromptMatcher matcher) {
			this.matcher = matcher;
		}

		/** Also asked for a new password when the server demands a change: with no matcher, none is given. */
		public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
			if (matcher == null) {
				return null;
			}
			NamedFlag[] flags = new NamedFlag[prompt.length];
			for (int i = 0; i < prompt.length; i++) {
				flags[i] = new NamedFlag(prompt[i], echo[i]);
			}
			matcher.processPrompts(name, instruction, flags);
			String[] answers = new String[prompt.length];
			for (int i = 0; i < prompt.length; i++) {
				// An unanswered prompt is sent as an empty string.
				answers[i] = flags[i].value == null ? "" : flags[i].value;
			}
			return answers;
		}

		public boolean promptYesNo(String message) {
			// Host-key questions are decided by the transport.
			return Transport.acceptHostKey(message);
		}

		public String getPassphrase() {
			return null;
		}

		/**
		 * No password is given here; the password method uses the one set on the session.
		 */
		public String getPassword() {
			return null;
		}

		public boolean promptPassword(String message) {
			return false;
		}

		public boolean promptPassphrase(String message) {
			return false;
		}

		public void showMessage(String message) {
		}
	}
}
