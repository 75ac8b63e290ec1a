package unnamed;

/**
 * The owner can be changed through setOwner after the entry is created.
 */
public interface ArchiveEntry {

	public String getName();

	public boolean isDirectory();

	public long getSize();

	public long getLastModified();

	public void setLastModified(long time);

	public FilteredFileList getOwner();


	public void setOwner(FilteredFileList owner);

}
