package unnamed;

import java.io.File;
import java.util.Collections;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.archive.spi.ArchiveDriver;
import de.schlichtherle.io.archive.tar.TarBZip2Driver;

/**
 * Which file names are archives and which driver reads them (TrueZIP's DefaultArchiveDetector).
 * Only the names that LocalFileNode.isArchive accepts are opened as archives, so the tar types
 * follow the tar support option.
 */
public class LocatorConfig extends DefaultArchiveDetector implements FileLocator
{
    /** The archive types TrueZIP knows by default. */
    public static final DefaultArchiveDetector baseConfig = ArchiveDetector.DEFAULT;

    /** The archive types of the local pane; .tar.bzip2 has no driver by default. */
    public static final DefaultArchiveDetector pathSettings = new DefaultArchiveDetector(
        new DefaultArchiveDetector("ear|jar|war|zip|tar|tgz|tar.gz|tbz2|tar.bz2"), "tar.bzip2", new TarBZip2Driver());

    /** A configuration with the archive types of parent, or with none when parent is null. */
    public LocatorConfig(DefaultArchiveDetector parent)
    {
        // A null parent becomes ArchiveDetector.NULL. The empty map adds no archive types beyond
        // the parent's.
        super(parent != null ? parent : ArchiveDetector.NULL, Collections.EMPTY_MAP);
    }

    public ArchiveDriver getArchiveDriver(String path)
    {
        // A name that LocalFileNode.isArchive rejects gets no driver and is treated as a plain
        // file, even when the suffix list knows it. Both must accept a name for it to open as an
        // archive.
        return LocalFileNode.isArchive(path) ? super.getArchiveDriver(path) : null;
    }

    public Named findByName(String name)
    {
        ArchiveDriver driver = getArchiveDriver(name);
        // Null when there is no driver, or when the driver is not Named.
        return driver instanceof Named ? (Named) driver : null;
    }

    public ArchiveFile findByFile(File file)
    {
        // Built against this configuration, so the same archive rules apply inside the file.
        return new ArchiveFile(file, this);
    }

    public ArchiveFile findByFileOr(File file, ArchiveFile innerArchive)
    {
        return new ArchiveFile(file, innerArchive, this);
    }

    public ArchiveFile findWithin(ArchiveFile template, File file, ArchiveFile enclArchive)
    {
        // No configuration is passed here, unlike the other finders; only the template and
        // enclosing archive go in.
        return new ArchiveFile(template, file, enclArchive);
    }

    public ArchiveFile findOrNull(String path)
    {
        return new ArchiveFile(path, this);
    }

    public ArchiveFile findByFileAndName(File parent, String name)
    {
        return new ArchiveFile(parent, name, this);
    }

    public ArchiveFile resolve(File file)
    {
        // Same as findByFile.
        return findByFile(file);
    }

    public ArchiveFile resolve(File parent, String name)
    {
        // Same as findByFileAndName.
        return findByFileAndName(parent, name);
    }
}
