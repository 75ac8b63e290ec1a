package unnamed;

/**
 * The SSH settings of one site: its key (the site's id), its start directory and the options
 * handed to the transport when it connects.
 */
public class AbstractKey {
	/**
	 * Plain public fields with no checks; any of them may be null.
	 */
	public String key;
	public String directory;
	public ConnectOptions settings;
}
