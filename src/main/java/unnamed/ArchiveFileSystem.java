package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import de.schlichtherle.io.ArchiveException;

/**
 * The entries of one archive file, read and written through TrueZIP's File and file streams.
 */
public final class ArchiveFileSystem
{
    /** Class whose lock the shutdown hook holds while it unmounts. */
    public static Class registryClass;

    /** The archive whose entries this holds. */
    public final ArchiveFile archive;

    /** The file system of the archive that encloses this one, or null. */
    public final ArchiveFileSystem parentFileSystem;

    public ArchiveFileSystem(ArchiveFile archive)
    {
        this.archive = archive;
        // It is null for an archive outside any other archive. It relies on ArchiveFile.init
        // having set archive.archive before this runs.
        this.parentFileSystem = archive.archive != null ? archive.archive.fileSystem : null;
    }

    private de.schlichtherle.io.File entry(String entryName) throws FileNotFoundException
    {
        // An archive name on a plain file holds no entries: the entry belongs to the enclosing
        // archive, or to the plain file system.
        if (archive.isFile())
        {
            if (parentFileSystem != null)
            {
                throw new ArchiveFile.EntryMissingException(archive.getPath());
            }
            throw new ArchiveFile.ParentMissingException(archive.getPath());
        }
        // The archive's own detector is used, so archive names inside this one are recognised the
        // same way.
        return new de.schlichtherle.io.File(archive, entryName, archive.getArchiveDetector());
    }

    public boolean exists(String entryName)
    {
        // This does not run entry()'s plain-file check, so it never throws EntryMissingException
        // or ParentMissingException.
        return new de.schlichtherle.io.File(archive, entryName, archive.getArchiveDetector()).exists();
    }

    public InputStream openInput(String entryName) throws IOException
    {
        // It throws EntryMissingException or ParentMissingException when the archive is really a
        // plain file.
        return new de.schlichtherle.io.FileInputStream(entry(entryName));
    }

    public OutputStream openOutput(String entryName) throws IOException
    {
        return new de.schlichtherle.io.FileOutputStream(entry(entryName));
    }

    /** The entry's name in the enclosing archive. */
    public String resolve(String entryName)
    {
        // For example, entryName "a.zip" and "x.txt" give "a.zip/x.txt".
        return archive.entryName + "/" + entryName;
    }

    public static Logger getLogger()
    {
        // This is TrueZIP's logger, so its settings govern TrueZIP's own messages.
        return Logger.getLogger("de.schlichtherle.io");
    }

    /**
     * Writes the changes of the archives whose path starts with prefix ("" for all) and, when
     * umount is set, releases them. The wait and close flags say how open entry streams are met.
     */
    public static void unmount(String prefix, boolean waitInput, boolean closeInput, boolean waitOutput,
        boolean closeOutput, boolean umount, boolean resetStatistics) throws CacheException
    {
        try
        {
            // An empty prefix acts on all archives. Any other prefix is made into one File for
            // TrueZIP to act on. A null prefix throws NullPointerException here.
            if (prefix.length() == 0)
            {
                // umount writes and releases. update only writes, and the archives stay mounted
                // with their cached state.
                if (umount)
                    de.schlichtherle.io.File.umount(waitInput, closeInput, waitOutput, closeOutput);
                else
                    de.schlichtherle.io.File.update(waitInput, closeInput, waitOutput, closeOutput);
            }
            else
            {
                de.schlichtherle.io.File file = new de.schlichtherle.io.File(prefix);
                if (umount)
                    de.schlichtherle.io.File.umount(file, waitInput, closeInput, waitOutput, closeOutput);
                else
                    de.schlichtherle.io.File.update(file, waitInput, closeInput, waitOutput, closeOutput);
            }
        }
        catch (ArchiveException e)
        {
            // TrueZIP's ArchiveException becomes CacheException, as in ArchiveFile.
            throw new CacheException(e);
        }
    }
}
