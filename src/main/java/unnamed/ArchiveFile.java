package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.schlichtherle.io.ArchiveException;

/**
 * A local file, an archive file opened as a folder, or an entry inside an archive. The archive
 * work is handed on to TrueZIP's de.schlichtherle.io.File.
 */
public class ArchiveFile extends de.schlichtherle.io.File
{
    /** Name of this file inside its enclosing archive, or null outside archives. */
    public String entryName;
    /** The enclosing archive, or null outside archives. */
    public ArchiveFile archive;
    /** The entries of this file when it is an archive, else null. */
    public ArchiveFileSystem fileSystem;
    /** The plain file this one stands for. */
    public File backingFile;

    public ArchiveFile(String path)
    {
        super(path);
        init();
    }

    public ArchiveFile(String path, FileLocator config)
    {
        super(path, config);
        init();
    }

    public ArchiveFile(File parent, String name, FileLocator config)
    {
        super(parent, name, config);
        init();
    }

    public ArchiveFile(File file)
    {
        super(file);
        init();
    }

    public ArchiveFile(File file, FileLocator config)
    {
        super(file, config);
        init();
    }

    public ArchiveFile(File file, ArchiveFile innerArchive, FileLocator config)
    {
        super(file, innerArchive, config);
        init();
    }

    public ArchiveFile(ArchiveFile template, File file, ArchiveFile enclArchive)
    {
        super(template, file, enclArchive);
        init();
    }

    private void init()
    {
        // init runs after every constructor, so these four fields always reflect TrueZIP's view of
        // this instance.
        entryName = getEnclEntryName();
        de.schlichtherle.io.File encl = getEnclArchive();
        // An enclosing archive made by TrueZIP is wrapped in a new ArchiveFile, not reused. That
        // wrapper runs init too, so nested archives build their chain up to the outermost one.
        archive = encl == null ? null : encl instanceof ArchiveFile ? (ArchiveFile) encl : new ArchiveFile(encl);
        // This must follow the line above: the ArchiveFileSystem constructor reads
        // archive.fileSystem of the enclosing archive.
        fileSystem = isArchive() ? new ArchiveFileSystem(this) : null;
        // The plain java.io.File under TrueZIP's view.
        backingFile = getDelegate();
    }

    /** True when this file is an archive (opened as a folder). */
    public final boolean isRooted()
    {
        return isArchive();
    }

    /** True when this file is an archive, which cannot be overwritten as a plain file. */
    public final boolean isLocked()
    {
        return isArchive();
    }

    /** Writes all changed archives and releases them, forgetting their cached state. */
    public static void unmountAll() throws CacheException
    {
        try
        {
            // TrueZIP's own ArchiveException is turned into CacheException, so callers catch one
            // type for every archive.
            umount();
        }
        catch (ArchiveException e)
        {
            throw new CacheException(e);
        }
    }

    /** Releases the handles of all archives, so that an archive file can be deleted. */
    public static void releaseHandle() throws CacheException
    {
        // This releases every archive, not only one.
        unmountAll();
    }

    /** Releases the handles of all archives after their entries changed. */
    public static void releaseAll() throws CacheException
    {
        // Same as unmountAll: every archive is written and released.
        unmountAll();
    }

    /** Writes the changes of all archives to their files. */
    public static void close() throws CacheException
    {
        try
        {
            // Unlike unmountAll, this writes the changes but keeps the archives mounted.
            update();
        }
        catch (ArchiveException e)
        {
            throw new CacheException(e);
        }
    }

    /** Copies a file into or out of an archive, keeping its time. */
    public static void copyFile(File from, File to) throws IOException
    {
        cp_p(from, to);
    }

    /** Copies a stream to another and closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        cat(in, out);
    }

    /** The entry is not in its archive because the archive is a plain file inside another archive. */
    public static class EntryMissingException extends FileNotFoundException
    {
        public EntryMissingException(String path)
        {
            super(path);
        }
    }

    /** The entry is not in its archive because the archive is a plain file. */
    public static class ParentMissingException extends FileNotFoundException
    {
        public ParentMissingException(String path)
        {
            super(path);
        }
    }
}
