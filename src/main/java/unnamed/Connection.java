/*
 * Declares a closable connection whose response comes back as an ArchiveEntry.
 */
package unnamed;

import java.io.IOException;

public interface Connection {
	public abstract ArchiveEntry getResponse();
    public abstract void close() throws IOException;
}
