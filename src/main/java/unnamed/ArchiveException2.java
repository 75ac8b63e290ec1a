package unnamed;

import java.io.IOException;

/**
 * Chain of errors met while closing the entries of an archive (TrueZIP's ChainableIOException).
 */
public class ArchiveException2 extends de.schlichtherle.io.ChainableIOException
{
    /**
     * prior is the error met earlier; null starts a new chain.
     */
    public ArchiveException2(ArchiveException2 prior, IOException cause)
    {
        super(prior, cause);
    }

    /** The chain to throw, the most severe error first. */
    public IOException unwrap()
    {
        return sortPriority();
    }
}
