package unnamed;

/**
 * Told about each file a walk over the file model (search, delete, rename, chmod) reaches.
 * Only the members the file model calls are here so far.
 */
public interface SearchListener {
	/** A file is about to be handled; throws when the user has cancelled. */
	public void fileStarted(FileEntry3 file) throws UserCanceledException;

	/** A file was left alone. */
	public void fileSkipped(FileEntry3 file);
}
