package unnamed;

/**
 * An extra test a sync scan applies to each entry that passed the include and exclude patterns;
 * an entry is kept only when every filter accepts.
 */
public interface FileFilter2
{
	/**
	 * No entry is passed in, so the filter must get the entry it tests some other way.
	 */
	public boolean accept();
}
