package unnamed;

/**
 * An SFTP packet that carries the id of the request it belongs to, so that a reply can be matched
 * to the thread waiting for it (ResponseQueue).
 */
public interface PacketRequest {
	/**
	 * The id the reply carries back; ResponseQueue matches the reply on it.
	 */
	FileHandle getRequestId();
}
