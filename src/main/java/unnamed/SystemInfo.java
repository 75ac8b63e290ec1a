/*
 * Describes the local machine through the FtpSite type it extends, with one lazily created shared
 * instance returned by getInstance. The host name and user name are resolved once in static
 * initialisers. When a lookup fails or returns nothing, they fall back to a translated label,
 * "localhost" or "anonymous". Permission and metadata queries consult the global options first and
 * use this object's own settings only when the global value is zero.
 */
package unnamed;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.Icon;

import resources.bundle.StringUtil;

public final class SystemInfo extends FtpSite {
    public static SystemInfo instance = null;

    public static String hostName = null;
    /**
     * Same as hostName but never null; it serves as the directory name and in the test-mode check.
     */
    private static final String safeHostName;

    static {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostName = addr.getHostName();
        } catch (UnknownHostException e) {
            // If the lookup fails, hostName gets a translated display name, which then also
            // becomes safeHostName.
            hostName = StringUtil.tran("My Computer");
            log.error(e.getMessage(), e);
        }

        safeHostName = hostName != null ? hostName : "localhost";
    }

    private static final String userName;

    static {
        String u = System.getProperty("user.name");
        userName = u != null ? u : "anonymous";
    }

    public SystemInfo() {
        super(0);
    }

    public static FtpSite getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }

        return instance;
    }

    @Override
    public final String getHost() {
        if (AppContext.testMode) {
            // In test mode, a machine whose name is a suffix of a fixed development host name is
            // shown under a neutral label instead of its real name.
            if ("dev-laptop.example".endsWith(safeHostName)) {
                return "Test Machine";
            }
        }

        return hostName;
    }

    @Override
    public final String getKey() {
        return "0";
    }

    public static String getSafeHostName() {
        return safeHostName;
    }

    @Override
    public final String getDirectory() {
        return safeHostName;
    }

    @Override
    public final String getName() {
        if (AppContext.testMode) {
            // Test mode likewise shows one fixed development user name under a neutral label.
            if ("devuser".equals(userName)) {
                return "User";
            }
        }

        return userName;
    }

    @Override
    public final String getSeparator() {
        // The platform separator, for example "/" on Unix-like systems and "\" on Windows.
        return File.separator;
    }

    public static final char getFileSeparatorChar() {
        return File.separatorChar;
    }

    @Override
    public final int computeValue(int mode, int feature) {
        // get the global option settings first
        int value = GlobalOptions.getInstance().getFileExistsOption(mode,
                feature);

        // A zero global value defers to this site's own permission for the same mode and feature.
        if (value == 0) {
            value = getPermission(mode, feature);
        }
        return value;
    }

    @Override
    public final int getMetadataRule() {
        int rule = GlobalOptions.getInstance().metadataRule;

        // A zero global rule defers to this site's mode.
        if (rule == 0) {
            return this.overwriteMode;
        } else {
            return rule;
        }
    }

    @Override
    public final Icon getIcon() {
        return AppContext.defaultIcon;
    }
}
