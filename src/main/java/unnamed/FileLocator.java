/*
 * Declares lookups that turn names and files into ArchiveFile or Named results, joins them with
 * the FileResolver and ArchiveDetector contracts, and holds three shared LocatorConfig instances.
 */
package unnamed;

import java.io.File;

public interface FileLocator extends FileResolver, de.schlichtherle.io.ArchiveDetector {

    static final LocatorConfig defaultConfig = new LocatorConfig(null);
    static final LocatorConfig pathConfig = new LocatorConfig(LocatorConfig.baseConfig);
    static final LocatorConfig fileConfig = new LocatorConfig(LocatorConfig.pathSettings);
    
    Named findByName(String actionName);
    ArchiveFile findByFile(File imgUrl);
    ArchiveFile findByFileOr(File f, ArchiveFile alternate);
    ArchiveFile findWithin(ArchiveFile context, File f, ArchiveFile alternate);
    ArchiveFile findOrNull(String fName);
    ArchiveFile findByFileAndName(File path, String fileName);
}
