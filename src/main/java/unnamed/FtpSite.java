package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of every site a file lives on: the local machine (SystemInfo, key "0") and the remote
 * sites (SiteProfile). Holds the site key, the password kept for this session only, and the
 * overwrite decisions the user made in this session ("All" buttons of the overwrite dialog).
 */
public abstract class FtpSite {
    protected static Log log = LogFactory.getLog(FtpSite.class);

    /** Folders visited in this session, shared by all sites; each entry knows its own site. */
    private static final List<FileEntry3> listing = new ArrayList<FileEntry3>();

    public String key = "-1";
    /** Session-wide choice for metadata conflicts (0 ask, 1 overwrite, 2 skip). */
    public int overwriteMode = 0;
    /** A password entered for this session only; it is never saved. */
    public String defaultPassword = "";

    /** Session choices by size relation and operation type. */
    private final Map permissions = new HashMap();

    /**
     * A site failed, or a text could not be encrypted or decrypted.
     */
    public static class SiteException extends Exception {
        public SiteException(String message) {
            super(message);
        }
    }

    public FtpSite(int kind) {
        // Kind 0 is the local machine; every other kind keeps "-1" until a subclass sets its key.
        if (kind == 0) {
            key = "0";
        }
    }

    public String getKey() {
        return key;
    }

    public final String getId() {
        // The three aliases all go through getKey, so subclasses override that one alone.
        return getKey();
    }

    public final String getSiteId() {
        return getKey();
    }

    public final String getSiteKey() {
        return getKey();
    }

    public abstract String getHost();

    /** The login user. */
    public abstract String getName();

    public final String getUser() {
        return getName();
    }

    /** The host name the site's host keys and caches are filed under. */
    public String getDirectory() {
        return getHost();
    }

    public String getSeparator() {
        return "/";
    }

    /** The path of the site's top folder; remote paths starting with it are absolute. */
    public String getRootPath() {
        return getSeparator();
    }

    public Icon getIcon() {
        return null;
    }

    public List<FileEntry3> loadListing() {
        // Returns the shared static list itself, so a change made through one site is seen by
        // every site.
        return listing;
    }

    /**
     * The session choice for a size relation (AppContext.compareSizes) and operation type, 0 when
     * none was made.
     */
    public final int getPermission(int relative, int operationType) {
        // Both parts are packed into one key: relation 2 and type 3 give 203. Types of 100 or more
        // would share keys with other relations.
        Integer v = (Integer) permissions.get(Integer.valueOf(relative * 100 + operationType));
        return (v == null) ? 0 : v.intValue();
    }

    public final void setPermission(int relative, short operationType, int value) {
        // Same key formula as getPermission, so the choice stored here is the one found there.
        permissions.put(Integer.valueOf(relative * 100 + operationType), Integer.valueOf(value));
    }

    public final void clearOverwriteRules() {
        // Forgets only the choices by size and type; overwriteMode stays.
        permissions.clear();
    }

    /**
     * What to do when a file exists: 0 ask, else the option chosen for this case.
     */
    public int computeValue(int relative, int operationType) {
        return getPermission(relative, operationType);
    }

    /** What to do on a metadata conflict: 0 ask. */
    public int getMetadataRule() {
        return overwriteMode;
    }
}
