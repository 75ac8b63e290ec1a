/*
 * Message number 60 carries an old and a new password as two strings. writeBody and readBody
 * handle them in the same order, old then new, and wrap any failure in a ProtocolException.
 */
package unnamed;

/**
 * The <code>PasswordChangeRequest</code> message
 * (SSH_MSG_USERAUTH_PWD_CHANGEREQ), carrying two strings.
 */
public class PasswordChangeRequest extends Message {
	private String oldPassword;
	private String newPassword;

	public PasswordChangeRequest() {
		super(60);
	}

	@Override
	public final String getName() {
		return "SSH_MSG_USERAUTH_PWD_CHANGEREQ";
	}

	@Override
	public final void writeBody(PacketWriter writer) throws ProtocolException {
		try {
			writer.writeString(oldPassword);
			writer.writeString(newPassword);
		} catch (Exception ex) {
			// Only the message text of the failure is passed on; the original exception is not
			// attached.
			throw new ProtocolException(ex.getMessage());
		}
	}

	@Override
	public final void readBody(DataReader reader) throws ProtocolException {
		try {
			oldPassword = reader.readString();
			newPassword = reader.readString();
		} catch (Exception ex) {
			throw new ProtocolException(ex.getMessage());
		}
	}
}
