package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * There is a single shared instance. run deletes marked files first, then always unmounts.
 */
public final class ArchiveShutdownHook extends Thread {
	private static final ArchiveShutdownHook INSTANCE =
			new ArchiveShutdownHook();

 	/**
	 * The set of files which have been marked as delete on exit.
	 */
	public static final Set filesToDelete = Collections.synchronizedSet(
			new LinkedHashSet());

	/** @see #getInstance */
	private ArchiveShutdownHook() {
		super("TrueZIP ArchiveController Shutdown Hook");
		setPriority(MAX_PRIORITY);
	}

	public final void run() {
		// Locks the class held in ArchiveFileSystem.registryClass, loading and caching it first if
		// it is unset.
		synchronized (ArchiveFileSystem.registryClass != null
		              ? ArchiveFileSystem.registryClass
		              : (ArchiveFileSystem.registryClass
		                 = de.schlichtherle.key.PromptingKeyManager.class)) {
			try {
				de.schlichtherle.key.PromptingKeyManager.setPrompting(false);

				// Turn off logging for good.
				ArchiveFileSystem.getLogger().setLevel(Level.OFF);

				// Delete all files that must be deleted on exit.
				final Iterator i = filesToDelete.iterator();
				// LinkedHashSet keeps insertion order, so files are deleted in the order they were
				// marked.
				while (i.hasNext()) {
					final ArchiveFile file = (ArchiveFile) i.next();
					//if the file does not exist, forget about its deletion
					if (!file.exists())
						continue;
					//attempt delete
					if (!file.delete()) {
						// A failed delete is only reported, and the loop continues with the next
						// file.
						System.err.println(file.getPath() + ": failed to deleteOnExit()!");
					}
				}
			} finally {
				// Finally unmount all archive file systems.
				try {
					// Placed in finally so unmounting runs even if setup or deletion throws. Its
					// failure is printed, not rethrown.
					ArchiveFileSystem.unmount("", false, true,
							false, true, false, false);
				} catch (CacheException ignore) {
					ignore.printStackTrace();
				}
			}
		} // synchronized
	}

	/** Get a static instance of this shutdown hook. */
	public static ArchiveShutdownHook getInstance() { return INSTANCE; }
}
