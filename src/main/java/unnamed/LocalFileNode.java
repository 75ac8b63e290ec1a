package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import resources.bundle.StringUtil;

/**
 * File node backed by an ArchiveFile, so one type covers plain local files, archive files and
 * entries inside archives. The file field is null only if set so from outside; methods that check
 * it throw UnexpectedException.
 */
public final class LocalFileNode extends FileEntry3
{
    public ArchiveFile file = null;

    // name endings recognized as archives
    public static final String[] archiveExtensions = ".ear|.jar|.war|.zip".split("\\|");
    /**
     * These are matched only when tar support is switched on in the global options; the plain
     * archive extensions always match.
     */
    public static final String[] compressedTarExtensions = ".tar|.tgz|.tar.gz|.tbz2|.tar.bz2|.tar.bzip2".split("\\|");

    /**
    * Creates a file node from either a local file path or a single 
    * entry within an archive. 
    */
    private LocalFileNode(String fullPath)
    {
        valid = true;

        // open local file
        file = new ArchiveFile(fullPath, FileLocator.fileConfig);
        inArchive = insideArchive(file.getAbsolutePath());

        // generate the canonical path
        try
        {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            // If the path cannot be canonicalized, the path as given becomes the display path, so
            // the node stays usable for files that do not exist yet.
            canonicalPath = fullPath;
        }
    }

    /**
    * Creates a file node from either a local file path or a single 
    * entry within an archive.
    */
    private LocalFileNode(ArchiveFile _file)
    {
        valid = true;

        // local or archive file
        file = _file;
        inArchive = insideArchive(file.getAbsolutePath());

        // generate the canonical path
        try
        {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            // Falls back to the absolute path when canonicalization fails.
            canonicalPath = file.getAbsolutePath();
        }
    }

    /**
    * Creates a file node from either a local file path or a single 
    * entry within an archive.
    */
    private LocalFileNode(ArchiveFile parent, String name, FileLocator opt)
    {
        valid = true;

        // local, archive, or sub-archive file
        file = new ArchiveFile(parent, name, opt);
        inArchive = insideArchive(file.getAbsolutePath());
    }

    /**
    * Returns a node representing the local file or opens archive files for reading.
    */
    private static LocalFileNode fromFile(ArchiveFile _file)
    {
        return new LocalFileNode(_file);
    }

    /**
    * Returns a node representing the local file or opens archive files for reading.
    */
    public static LocalFileNode fromPath(String fullPath)
    {
        // Normalizing with the platform separator first keeps the canonical path consistent with
        // the paths built by resolve.
        String sep = SystemInfo.getInstance().getSeparator();
        String path = LocalFileNode.normalizePath(fullPath, sep);

        LocalFileNode node = new LocalFileNode(path);
        return node;
    }

    /**
    * Return true if the name ends with any supported archive extensions such as '.jar', '.war', '.zip', etc.
    */
    public static boolean isArchive(String virtualPath)
    {
        if (virtualPath == null)
        {
            return false;
        }
        for (int i = 0; i < archiveExtensions.length; i++)
        {
            // Case-sensitive suffix match, so "A.JAR" is not treated as an archive.
            if (virtualPath.endsWith(archiveExtensions[i]))
            {
                return true;
            }
        }
        if (GlobalOptions.getInstance().doubleClickTarSupport)
        {
            for (int i = 0; i < compressedTarExtensions.length; i++)
            {
                if (virtualPath.endsWith(compressedTarExtensions[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
    * True when a part of the path is an archive: the node is an archive opened as a folder or an
    * entry inside one.
    */
    private static boolean insideArchive(String path)
    {
        String[] parts = path.split(java.util.regex.Pattern.quote(SystemInfo.getFileSeparatorChar() + ""));
        for (int i = 0; i < parts.length; i++)
        {
            if (isArchive(parts[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
    * Resolve a file path and return a file node.
    */
    public static LocalFileNode resolve(LocalFileNode parent, String e, boolean makeValid)
    {
        String sep = SystemInfo.getInstance().getSeparator();

        // path from drive letter or root
        boolean absolutePath = false;
        String path = null;

        Object ret = null;
        // A name accepted by NumberParser.isAbsolute is taken as an absolute path; any other name is
        // joined to the parent's display path.
        if (NumberParser.isAbsolute(e))
        {
            absolutePath = true;
            path = LocalFileNode.normalizePath(e, sep);
        }

        // file path relative to the parent
        else
        {
            absolutePath = false;
            // Only the first character of the separator is passed to combinePath.
            path = LocalFileNode.normalizePath(LocalFileNode.combinePath(parent.getDisplayPath(), e, sep.charAt(0)), sep);
        }

        // default root
        if (path == null)
        {
            // A null result from normalization falls back to the root separator.
            path = sep;
        }

        // full path
        Object node = null;
        // Absolute paths and makeValid open a fresh node from the full path; otherwise the child
        // is opened relative to the parent's ArchiveFile and keeps the combined path as its
        // display path.
        if (absolutePath || makeValid)
        {
            node = new LocalFileNode(path);
        }

        // relative name
        else
        {
            // In this branch parent must not be null, since its file is used directly.
            node = new LocalFileNode(parent.file, e, FileLocator.defaultConfig);
            ((LocalFileNode)node).setCanonicalPath(path);
        }
        return (LocalFileNode)node;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final int hashCode()
    {
        if (file == null)
        {
            // Hash follows the underlying file, so two nodes for the same file hash alike.
            throw new UnexpectedException();
        }
        return file.hashCode();
    }

    /**
    * Nodes of the same file are equal, as their hash codes are.
    */
    @Override
    public final boolean equals(Object o)
    {
        return o instanceof LocalFileNode && file != null && file.equals(((LocalFileNode)o).file);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean makeDirectory(ResourceRef ref)
    {
        return file.mkdir();
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean makeDirectories()
    {
        return file.mkdirs();
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean isVirtual()
    {
        return false;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean walk(FileVisitor visitor, int cur, SearchOptions searchOptions) throws UserCanceledException
    {
        if (file == null)
        {
            throw new UnexpectedException();
        }
        boolean returnValue = false;
        if (searchOptions.enabled)
        {
            // The depth counts this node; children are listed only while the incremented depth
            // stays below maxDepth, so maxDepth 1 visits just the start node.
            ++cur;
            if (cur < searchOptions.maxDepth)
            {
                // local or artificially created archive file object
                if (!isDirectory() && searchOptions.archives && LocalFileNode.isArchive(getName()))
                {
                    // Reopening an archive file with the file configuration lets isDirectory
                    // report true, so its entries are walked like a folder's.
                    file = new ArchiveFile(file.getAbsolutePath(), FileLocator.fileConfig);
                }

                // visit contents of archives
                FileEntry3[] directoryEntries = null;
                if (isDirectory() && ((directoryEntries = listChildren()) != null))
                {
                    for (int i = 0; i < directoryEntries.length; i++)
                    {
                        // The listener is notified once per child, and each child inherits this
                        // node's listener before it is walked.
                        listener.fileStarted(this);
                        directoryEntries[i].listener = listener;
                        directoryEntries[i].walk(visitor, cur, searchOptions);
                    }
                }
            }

            // return true if the file was accepted and opened
            if (searchOptions.matches(this))
            {
                visitor.addMessage(this);
                returnValue = true;
            }
        }
        else
        {
            returnValue = false;
        }
        return returnValue;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final String[] listNames()
    {
        return file.list();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final FileEntry3[] listChildren()
    {
        String[] names = null;
        if ((names = file.list()) == null)
        {
            // An empty array, never null, is returned when the file cannot be listed.
            return new FileEntry3[0];
        }

        // create the array
        Object ret;
        FileEntry3[] nodes = new FileEntry3[names.length];
        for (int i = 0; i < names.length; i++)
        {
            // Children are resolved as relative names, so entries inside an archive stay tied to
            // the parent's ArchiveFile.
            ret = LocalFileNode.resolve(this, names[i], false);
            nodes[i] = (FileEntry3)ret;
        }
        return nodes;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String getCanonicalPath() throws IOException
    {
        return file.getCanonicalPath();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String getName()
    {
        return file.getName();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean delete() throws UserCanceledException
    {
        if (file == null)
        {
            throw new UnexpectedException();
        }
        boolean ok = true;
        FileEntry3[] directoryEntries = null;
        // Children are deleted first because a directory is removed only once it is empty; the
        // first failure stops the deletion and returns false.
        if (isDirectory() && ((directoryEntries = listChildren()) != null))
        {
            for (int i = 0; i < directoryEntries.length; i++)
            {
                listener.fileStarted(this);
                directoryEntries[i].listener = listener;
                if (!(ok = directoryEntries[i].delete()))
                {
                    return false;
                }
            }
        }
        ok = file.delete();

        // report the result
        if (listener instanceof ProgressDialog)
        {
            if (ok)
            {
                ((ProgressDialog)listener).addMessage(StringUtil.tran("ok") + " " + getDisplayPath());
            }
            else
            {
                ((ProgressDialog)listener).addMessage(StringUtil.tran("Error") + " " + getDisplayPath());
            }
        }

        return ok;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean createFile() throws java.io.IOException
    {
        return file.createNewFile();
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean renameTo(FileEntry3 target)
    {
        // The target must be a LocalFileNode, otherwise the cast throws ClassCastException.
        if (!target.valid)
        {
            return false;
        }
        return file.renameTo(((LocalFileNode)target).file);
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean exists()
    {
        return file.exists();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final FileEntry3 getParent()
    {
        String parentName = null;
        if ((parentName = file.getParent()) == null)
        {
            return null;
        }

        // return the cached value
        FileEntry3 parentNode = null;
        // A cached parent is used only if it still exists; a missing or stale entry is rebuilt
        // from its path.
        if (((parentNode = FileEntry3.findCached(parentName)) == null) || !parentNode.exists())
        {
            parentNode = LocalFileNode.fromPath(parentName);
        }

        // re-open archive files
        else
        {
            ArchiveFile parent = new ArchiveFile(parentName);
            // A rooted parent is reopened as an ArchiveFile node, replacing the cached node.
            if (parent.isRooted())
            {
                parentNode = LocalFileNode.fromFile(parent);
            }
        }
        return parentNode;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final long getSize()
    {
        return file.length();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final Date getLastModified()
    {
        return new Date(file.lastModified());
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean isDirectory()
    {
        return file.isDirectory();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean canWrite()
    {
        return file.canWrite();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String getDisplayPath()
    {
        // The canonical path is computed once and cached; a failure falls back to the absolute
        // path.
        if (canonicalPath == null)
        {
            try
            {
                canonicalPath = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                canonicalPath = file.getAbsolutePath();
            }
        }
        return canonicalPath;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean isFile()
    {
        return file.isFile();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean isHidden()
    {
        return file.isHidden();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final InputStream openInput() throws FileNotFoundException
    {
        return new FileInput(file);
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final OutputStream openOutput() throws FileNotFoundException
    {
        // Writes go through ArchiveOutputStream2, so entries inside archives can be written as
        // well.
        return new ArchiveOutputStream2(file);
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final OutputStream openAppendOutput(boolean noOpen) throws FileNotFoundException
    {
        // noOpen is passed on unchanged to ArchiveOutputStream2.
        return new ArchiveOutputStream2(file, noOpen);
    }
}
