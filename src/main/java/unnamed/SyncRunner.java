package unnamed;

import java.util.Vector;

/**
 * Opens a file in a window of the viewer a registered handler supplies (the sync report, open
 * after download); the window is a ViewerHost.
 */
public final class SyncRunner implements Runnable
{
	private final HandlerEntry entry;
	private final FileEntry3 file;
	private final Vector files;

	public SyncRunner(HandlerEntry entry, FileEntry3 file, Vector files)
	{
		this.entry = entry;
		this.file = file;
		this.files = files;
	}

	/**
	 * ViewerHost.open does all the work; this object only carries its arguments to whichever
	 * thread runs it.
	 */
	public final void run()
	{
		ViewerHost.open(entry, file, files);
	}
}
