/*
 * Keeps the user's saved settings as one lazily created shared object. initialize reads a
 * properties file from the config folder into public fields and four string lists, and getInstance
 * runs it on first use. Each list is stored as numbered keys such as find.history.0 and
 * find.history.1. save rewrites the whole file from the current fields, and each add method puts
 * an entry at the newest end, trims the list and saves at once.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user's saved state beside sites.xml (store.prop in the program folder): the bookmark
 * sync settings (site, category, remote path, auto run) and the recent entries of the find and
 * search dialogs. The lists keep the newest entry last.
 */
public final class BookmarkStore {
    private static Log log = LogFactory.getLog(BookmarkStore.class);
    /**
     * Cap on each recent list: adding a 21st distinct entry drops the oldest one, at index 0.
     */
    private static final int MAX_RECENT = 20;
    /**
     * Set only by initialize, so calling initialize again replaces the object that earlier callers
     * hold.
     */
    private static BookmarkStore instance = null;

    public String siteId = "";
    public String categoryId = "";
    public String remotePath = "";
    public boolean autoRun = false;
    /**
     * Raw lists meant to hold Strings: writeList casts each element, so any other type throws
     * ClassCastException during save.
     */
    public List recentHistory = new ArrayList();
    public List searchPaths = new ArrayList();
    public List containsTexts = new ArrayList();
    public List searchPatterns = new ArrayList();

    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    public static BookmarkStore getStore() {
        return getInstance();
    }

    /**
     * Loads the store from the program folder; a missing or unreadable file gives an empty store.
     */
    public static synchronized void initialize() {
        // Fields are read into a fresh store, and it is published only at the end; if load throws,
        // the store keeps its empty defaults.
        BookmarkStore store = new BookmarkStore();
        File f = getFile();
        if (f.exists()) {
            Properties p = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                p.load(in);
                store.siteId = p.getProperty("sync.siteId", "");
                store.categoryId = p.getProperty("sync.categoryId", "");
                store.remotePath = p.getProperty("sync.remotePath", "");
                // Boolean.valueOf gives true only for "true", ignoring case; any other text reads
                // as false.
                store.autoRun = Boolean.valueOf(p.getProperty("sync.autoRun", "false")).booleanValue();
                readList(p, "find.history", store.recentHistory);
                readList(p, "search.path", store.searchPaths);
                readList(p, "search.text", store.containsTexts);
                readList(p, "search.pattern", store.searchPatterns);
            } catch (IOException e) {
                log.error("Failed to read " + f, e);
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                }
            }
        }
        instance = store;
    }

    private static File getFile() {
        return new File(AppPaths.getConfigDir(), "store.prop");
    }

    private static void readList(Properties p, String name, List list) {
        // Reading stops at the first missing index, so with keys .0, .1 and .3 only two entries
        // load.
        for (int i = 0; p.getProperty(name + "." + i) != null; i++) {
            list.add(p.getProperty(name + "." + i));
        }
    }

    private static void writeList(Properties p, String name, List list) {
        for (int i = 0; i < list.size(); i++) {
            // save starts from an empty Properties, so a list that has shrunk leaves no stale
            // higher-numbered keys behind.
            p.setProperty(name + "." + i, (String) list.get(i));
        }
    }

    public final synchronized void save() {
        Properties p = new Properties();
        // Nulls are written as empty strings because Properties, being a Hashtable, rejects null
        // values.
        p.setProperty("sync.siteId", siteId == null ? "" : siteId);
        p.setProperty("sync.categoryId", categoryId == null ? "" : categoryId);
        p.setProperty("sync.remotePath", remotePath == null ? "" : remotePath);
        p.setProperty("sync.autoRun", String.valueOf(autoRun));
        writeList(p, "find.history", recentHistory);
        writeList(p, "search.path", searchPaths);
        writeList(p, "search.text", containsTexts);
        writeList(p, "search.pattern", searchPatterns);
        OutputStream out = null;
        try {
            // The file is truncated and rewritten in full; an IOException is only logged, and the
            // caller is not told.
            out = new FileOutputStream(getFile());
            p.store(out, "DalriNex");
        } catch (IOException e) {
            log.error("Failed to save " + getFile(), e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    public final boolean isAutoRun() {
        return autoRun;
    }

    /**
     * True when the bookmarks are to be retrieved from the sync site on the idle timer.
     */
    public final boolean hasPendingChanges() {
        return autoRun;
    }

    /**
     * Null or empty items are ignored. A repeated item is removed and appended, so [a, b, c] plus
     * b becomes [a, c, b]. Every accepted add writes the file.
     */
    private void addRecent(List list, String item) {
        if (item == null || item.equals("")) {
            return;
        }
        list.remove(item);
        list.add(item);
        while (list.size() > MAX_RECENT) {
            list.remove(0);
        }
        save();
    }

    public final void addSearchPath(String path) {
        addRecent(searchPaths, path);
    }

    public final void addSearchPattern(String pattern) {
        addRecent(searchPatterns, pattern);
    }

    public final void addContainsText(String text) {
        addRecent(containsTexts, text);
    }
}
