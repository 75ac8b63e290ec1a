package unnamed;

/**
 * One cached directory listing of FileListCache: the folder, its entries and when they were
 * listed (milliseconds).
 */
public final class CacheEntry {
	public final FileEntry3 file;
	public final FileEntry3[] files;
	public final long timestamp;

	public CacheEntry(FileEntry3 file, FileEntry3[] files, long timestamp) {
		this.file = file;
		// The array is stored as given, not copied, so callers must not change it afterwards.
		this.files = files;
		this.timestamp = timestamp;
	}
}
