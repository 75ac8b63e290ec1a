package unnamed;

/**
 * The owner can be changed through setMetadata after the entry is created.
 */
public interface ArchiveEntry {

	public String getName();

	public boolean isDirectory();

	public long getSize();

	public long getTimeMillis();

	public void setTimestamp(long time);

	public FilteredFileList getMetadata();


	public void setMetadata(FilteredFileList owner);

}
