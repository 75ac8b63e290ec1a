/*
 * Wraps three different exception types as a FileNotFoundException, for callers that can only
 * throw or catch that type. Each constructor copies the localized message and keeps the original
 * as the cause.
 */
package unnamed;

import java.io.FileNotFoundException;

public final class WrappedFileNotFoundException extends FileNotFoundException
{
    public WrappedFileNotFoundException(RootNode mExc)
    {
        // A null argument gives a null message and a null cause rather than an error.
        super(mExc != null ? mExc.getLocalizedMessage() : null);
        initCause(mExc);
    }

    public WrappedFileNotFoundException(ArchiveAccessException aaExc)
    {
        super(aaExc != null ? aaExc.getLocalizedMessage() : null);
        initCause(aaExc);
    }

    public WrappedFileNotFoundException(ArchiveException aExc)
    {
        super(aExc != null ? aExc.getLocalizedMessage() : null);
        initCause(aExc);
    }
}
