package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and replaces the metadata of a remote object through its session.
 */
public class MetadataStore {

	/** The object's metadata, or null when it cannot be read. */
	public Map load(FtpSession session, FileEntry file) {
		S3Object object = session.getInfo(file.getPath());
		// A copy, so callers can change it without touching the object.
		return object == null ? null : new HashMap(object.metadata);
	}

	/**
	 * Gives the object the metadata (replacing what it had) and returns the metadata that the
	 * service answers with, or null when it fails.
	 */
	public Map store(FtpSession session, FileEntry file, Map metadata) {
		S3Object object = session.getInfo(file.getPath());
		if (object == null)
			return null;
		// Cleared first, so keys absent from the new metadata are dropped rather than kept.
		object.metadata.clear();
		object.metadata.putAll(metadata);
		// The object goes into the update without a content stream.
		object.dataInputStream = null;
		return session.getMetadata(file.getPath(), object);
	}
}
