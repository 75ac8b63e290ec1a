package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton cache engine for file listings and other file related
 * information including SFV data.
 */
public final class FileListCache {

    public static Log log = LogFactory.getLog(FileListCache.class);

    private static FileListCache instance;

    private Hashtable fileCache = new Hashtable();
    private Hashtable settings = new Hashtable();
    private Hashtable loadedFiles = new Hashtable();
    private Hashtable infos = new Hashtable();

    /**
     * Retrieve instance of cache engine
     *
     * @return cache engine
     */
    synchronized public static FileListCache getInstance() {
        if (instance == null)
            instance = new FileListCache();

        return instance;
    }

    /**
     * Return for specified file any applicable SFV info
     *
     * @param file file to be looked up
     * @return SFV info if any
     */
    final synchronized public String lookup(FileEntry3 file) {
        FileEntry3 parent;
        // A file without a parent has no directory whose SFV data could apply.
        if ((parent = file.getParent()) != null) {
            Hashtable table;
            if ((table = (Hashtable) settings.get(parent.getPath())) == null) {
                return null;
            } else {
                // The settings table is keyed by the parent's path, then by the bare file name as
                // written in the SFV line.
                return (String) table.get(file.getName());
            }
        }

        return null;
    }

    /**
     * Only the loaded marker is removed; stored settings stay and are overwritten on the next
     * load.
     */
    final synchronized public void invalidate(String dirpath) {
        loadedFiles.remove(dirpath);
    }

    /**
     * Load specified parent directory SFV file info
     *
     * @param dir parent directory
     */
    final public void loadSfvFiles(FileEntry3 dir) {
        if (dir == null) return;
        String dirPath = dir.getPath();
        // A directory is parsed only once until invalidate() or clearAll() removes its marker;
        // this check and the final put are not synchronized, so two threads may both parse the
        // same directory, which only rewrites the same settings.
        if (loadedFiles.get(dirPath) != null) return;
        FileEntry3[] files = dir.listFiles();
        List vec = new Vector();

        for (int fi = 0; fi < files.length; fi++) {
            FileEntry3 file = files[fi];
            String ext = FileIconProvider.extensionOf(file.getName());
            if ("SFV".equalsIgnoreCase(ext))
                vec.add(file);
        }

        for (int vi = 0; vi < vec.size(); vi++) {
            FileEntry3 sfvFile = (FileEntry3) vec.get(vi);
            LineNumberReader lnr = null;
            try {
                try {
                    lnr = new LineNumberReader(new InputStreamReader(sfvFile.openInput(), GlobalOptions.getInstance().viewEncoding));
                } catch (FileNotFoundException fnfe) {
                    AppContext.getInstance().createItemPanel(null).info(fnfe.getMessage());

                    // A file that cannot be opened is reported and skipped; the remaining SFV
                    // files are still read.
                    continue;
                } catch (UnsupportedEncodingException fnfe) {
                    AppContext.getInstance().createItemPanel(null).info(fnfe.getMessage());

                    continue;
                }

                String line;
                while ((line = lnr.readLine()) != null) {
                    line = line.trim();
                    // Lines starting with a semicolon are comment lines and yield no entry.
                    if (line.startsWith(";"))
                        continue;
                    int pos;
                    // The split is at the last space, so a file name containing spaces stays
                    // whole; a line with no space, or whose only space is at index 0, is ignored.
                    if ((pos = line.lastIndexOf(' ')) > 0) {
                        String key = line.substring(0, pos);
                        String val = line.substring(pos + 1);

                        // Later lines and later SFV files overwrite an earlier value stored for
                        // the same name in this directory.
                        storeSetting(dirPath, key, val);
                    }

                }
            } catch (IOException ioe) {
                AppContext.getInstance().createItemPanel(null).info(ioe.getMessage());
            } finally {
                if (lnr != null) {
                    try {
                        lnr.close();
                    } catch (IOException ioe) {
                    }
                }

            }
        }

        // The marker is stored even when no SFV file was found or every file failed to open, so a
        // failed directory is not retried until invalidated.
        loadedFiles.put(dirPath, vec);
    }

    private synchronized void storeSetting(String dirPath, String key, String val) {
        Hashtable table;
        if ((table = (Hashtable) settings.get(dirPath)) == null) {
            table = new Hashtable();
            settings.put(dirPath, table);
        }

        table.put(key, val);
    }

    /**
     * Retrieve cached information for specified file
     *
     * @param file file that information is sought for
     * @return cached information, if any
     */
    final synchronized public TableDataSource getInfo(FileEntry3 file) {
        String key = file.getUrl(false, true);

        return (TableDataSource) infos.get(key);
    }

    /**
     * Store information on specified file in the cache
     *
     * @param file file to be updated with information
     * @param info information to be applied
     */
    final synchronized public void setInfo(FileEntry3 file, TableDataSource info) {

        String key = file.getUrl(false, true);

        infos.put(key, info);
    }

    /**
     * Retrieve cached information of sub-directory and files for specified
     * directory file.
     *
     * @param parent directory file to have its children listed
     * @return directory/file listing for specified destination path
     */
    final synchronized public FileEntry3[] getCachedFiles(FileEntry3 parent) {
        String key = parent.getUrl(false, true);
        CacheEntry entry;
        if ((entry = (CacheEntry) fileCache.get(key)) != null) {
            // Entries older than 30 minutes (1800000 ms) are dropped on read and reported as a
            // miss, so a stale listing is never returned even if the cleaner has not yet swept it.
            if ((entry.timestamp + 1800000l) < System.currentTimeMillis()) {
                log.debug("removing cache entry for " + entry.file.getUrl(false, true));
                fileCache.remove(key);
                return null;
            }

            return entry.files;
        }

        return null;
    }

    /**
     * Cache listing of certain file.
     *
     * @param parentFile parent file to store files under
     * @param files      files to store
     */
    final synchronized public void cacheFiles(FileEntry3 parentFile, FileEntry3[] files) {
        String key = parentFile.getUrl(false, true);

        // The old entry is always removed first, so passing null or an empty array clears the
        // listing instead of caching it.
        fileCache.remove(key);

        if (files != null && files.length > 0)
            fileCache.put(key, new CacheEntry(parentFile, files, System.currentTimeMillis()));
    }

    final synchronized public void removeEntriesFor(String dirpath) {
        for (Iterator i = fileCache.values().iterator(); i.hasNext(); ) {
            CacheEntry entry;
            // Matches by the cached directory's parent path, so this removes listings of the
            // direct subdirectories of dirpath, not of dirpath itself.
            if (dirpath.equals(parentPath((entry = (CacheEntry) i.next()).file))) {
                log.debug("removing cache entry for " + entry.file.getUrl(false, true));
                i.remove();
            }
        }
    }

    private static String parentPath(FileEntry3 file) {
        FileEntry3 parent = file.getParent();
        return parent == null ? null : parent.getPath();
    }

    /**
     * Remove cached listing associated with specified file
     *
     * @param file file whose cached listing is to be removed
     */
    final synchronized public void removeCached(FileEntry3 file) {
        if (file == null) return;

        String key = file.getUrl(false, true);
        fileCache.remove(key);
    }

    /**
     * Removes all existing entries from all caches.
     */
    final synchronized public void clearAll() {
        fileCache.clear();
        settings.clear();
        loadedFiles.clear();
        infos.clear();
    }

    public static DeferredTask getCleaner() {
        return CacheCleaner.getInstance();
    }

    /**
     * Exposes the live table; callers must synchronize on the cache instance while iterating it,
     * as the cleaner does.
     */
    public static Hashtable getCacheMap(FileListCache instance) {
        return instance.fileCache;
    }

}
