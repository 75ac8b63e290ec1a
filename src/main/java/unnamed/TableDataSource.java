package unnamed;

/**
 * Permissions of a remote file as a protocol keeps them (an S3 access control list, SFTP mode
 * bits); getDescription gives them as text.
 */
public interface TableDataSource {
	/**
	 * Text form of the permissions. FTP sends it after SITE CHMOD.
	 */
	public String getDescription();
}
