package unnamed;

/**
 * Raised when an SSH or SFTP message holds data that cannot be read or written.
 */
public class ProtocolException2 extends SftpException {
	/**
	 * Anyone catching SftpException also catches this and ProtocolException.
	 */
	public ProtocolException2(String message) {
		super(message);
	}
}
