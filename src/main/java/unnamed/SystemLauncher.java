package unnamed;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Detects the OS and Java version once when the class loads, and picks the commands used to open
 * files and folders. In those commands, %p marks where the target is put.
 */
public final class SystemLauncher {
    private static Log log = LogFactory.getLog(SystemLauncher.class);

    // Static variables
    public final static String LINE_SEPARATOR;
    // OS type: 10 Windows 95/98/Me, 11 other Windows, 12 Windows Vista/7,
    // 20 Mac OS 7-9, 21 other Mac OS X, 22 Mac OS X 10.5/10.6, 30 Linux,
    // 40 Solaris/SunOS, 41 AIX, 50 OS/2, 0 others
    public static int osType;
    // Java minor version, e.g. 5 for 1.5
    public static int javaVersion;

    // File manager variables
    public static String fileManagerName;
    public static String openCommand;
    public static String openFileCommand;
    public static String defaultCommand;

    // Initialize static constants and variables
    static {
        String appName = AppContext.getInstance().productName;
        String appVer = AppContext.getInstance().version;

        // The composed name is not stored or used after this point.
        appName = appName + " " + appVer +
                  " (Java " + System.getProperty("java.vm.version") +
                  "; " + System.getProperty("os.name") + " " +
                  System.getProperty("os.version") + " " +
                  System.getProperty("os.arch") + ")";

        LINE_SEPARATOR = System.getProperty("line.separator");

        // Determine Java version
        String ver = System.getProperty("java.version");

        // An empty or missing version is treated as 4, and any version not listed below is treated
        // as 6, so the isJava5OrLater check stays true for newer JVMs.
        if ((ver == null) || ver.trim().equals("")) {
            javaVersion = 4;
        } else {
            ver = ver.trim();

            if (ver.startsWith("1.6")) {
                javaVersion = 6;
            } else if (ver.startsWith("1.5")) {
                javaVersion = 5;
            } else if (ver.startsWith("1.4")) {
                javaVersion = 4;
            } else if (ver.startsWith("1.3")) {
                javaVersion = 3;
            } else if (ver.startsWith("1.2")) {
                javaVersion = 2;
            } else if (ver.startsWith("1.1")) {
                javaVersion = 1;
            } else if (ver.startsWith("1.0")) {
                javaVersion = 0;
            } else {
                // Unknown, take the latest version...
                javaVersion = 6;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("detected Java version value = " + javaVersion);
        }

        // Determine OS type
        String osname = System.getProperty("os.name");
        String osversion = System.getProperty("os.version");

        // The os.name prefixes decide osType, and the helper methods below test those exact codes.
        if (osname.startsWith("Windows")) {
            fileManagerName = "Explorer";

            if (osname.startsWith("Windows 95") ||
                    osname.startsWith("Windows 98") ||
                    osname.startsWith("Windows Me")) {
                osType = 10;
                openCommand = "start \"%p\"";
                openFileCommand = "start \"%p\"";
                defaultCommand = null;
            } else {
                if (osname.startsWith("Windows Vista") ||
                        osname.startsWith("Windows 7")) {
                    osType = 12;
                } else {
                    // Assume the latest
                    osType = 11;
                }

                // The empty "" after start is needed because start takes the first quoted argument
                // as a window title.
                openCommand = "cmd /c start \"\" \"%p\"";
                openFileCommand = "cmd /c start \"\" \"%p\"";
                defaultCommand = "cmd /c %p";
            }
        } else if (osname.startsWith("Mac OS")) {
            if (osversion.startsWith("7.") || osversion.startsWith("8.") ||
                    osversion.startsWith("9.")) { // Mac OS 7 to 9
                osType = 20;
                fileManagerName = null;
                openCommand = null;
                openFileCommand = null;
                defaultCommand = null;
            } else if (osversion.startsWith("10.5") ||
                           osversion.startsWith("10.6")) { // Mac OS X v10.5.x , Mac OS X v10.6.x
                osType = 22;
                fileManagerName = "Finder";
                openCommand = "open -a Finder %p";
                openFileCommand = "open %p";
                defaultCommand = null;
            } else {
                // Any other Mac OS X version
                osType = 21;
                fileManagerName = "Finder";
                openCommand = "open -a Finder %p";
                openFileCommand = "open %p";
                defaultCommand = null;
            }
        } else if (osname.startsWith("OS/2")) { // OS/2
            osType = 50;
            fileManagerName = null;
            openCommand = null;
            openFileCommand = null;
            defaultCommand = "%p";
        } else {
            // assume unix/linux standard
            if (osname.startsWith("Linux")) {
                osType = 30;
            } else if (osname.startsWith("Solaris") ||
                           osname.startsWith("SunOS")) {
                osType = 40;
            } else if (osname.startsWith("AIX")) {
                osType = 41;
            } else {
                osType = 0;
            }

            String gnomeSessionId = null;
            String kdeSessionVersion = null;

            // For javaVersion 4 or lower these values are read from system properties, because
            // System.getenv is used only from Java 5 on.
            if (javaVersion <= 4) {
                gnomeSessionId = System.getProperty("GNOME_DESKTOP_SESSION_ID");
                kdeSessionVersion = System.getProperty("KDE_FULL_SESSION");
            } else {
                // Since Java 5
                gnomeSessionId = System.getenv("GNOME_DESKTOP_SESSION_ID");
                kdeSessionVersion = System.getenv("KDE_FULL_SESSION");
            }

            // A GNOME session variable or the gnome-open command selects GNOME, and GNOME is
            // checked before KDE. The KDE test runs only when GNOME is absent.
            if (((gnomeSessionId == null) ||
                    gnomeSessionId.trim().equals("")) &&
                    !commandExists("gnome-open")) {
                // If no gnome, check for KDE
                if (((kdeSessionVersion == null) ||
                        kdeSessionVersion.trim().equals("")) &&
                        !commandExists("kfmclient")) {
                    // Neither GNOME nor KDE
                    fileManagerName = null;
                    openCommand = null;
                    openFileCommand = null;
                    defaultCommand = "%p";
                } else {
                    // KDE, use Konqueror
                    fileManagerName = "Konqueror";
                    openCommand = "kfmclient exec %p";
                    openFileCommand = "kfmclient exec %p";
                    defaultCommand = null;
                }
            } else {
                // GNOME!
                fileManagerName = "Nautilus";
                openCommand = "gnome-open %p";
                openFileCommand = "gnome-open %p";
                defaultCommand = "%p";
            }
        }
    }

    /**
     * Check whether host OS is Microsoft Windows 95/98/Me/NT family
     * (Vista/7 not included).
     *
     * @return boolean
     */
    public static boolean isWindows() {
        // Vista/7 (12) is left out here; isWindowsExplorer includes it.
        return (SystemLauncher.osType == 10) ||
                (SystemLauncher.osType == 11);
    }

    // Check whether command exists
    private static boolean commandExists(String command) {
        // Used as a probe: the command is run once with no arguments, and the boolean result
        // decides desktop detection.
        return AppUtils.runProcess(command, null, null, null);
    }

    public static boolean launch(String command, String parameter, File workingDir,
                                 FileEntry3[] files) {
        if (command != null) {
            command = command.replaceAll("\"", "\"\"");
        }

        // Surround with quote if has whitespace
        if ((command != null) && (command.indexOf(" ") >= 0)) {
            command = "\"" + command + "\"";
        }

        // Dispatch order is Mac, then Windows, then a shell wrapper for everything else, including
        // OS/2.
        if (isMacOs()) { // Mac OS X uses the "open" command
            return launchMacOs(command, parameter, workingDir, files);
        } else if (isWindowsExplorer()) {
            return launchWindows(command, parameter, workingDir, files);
        } else {
            return launchWithShell(command, parameter, workingDir, files);
        }
    }

    /**
     * Launch through the default command wrapper, if there is one.
     *
     * @param command String
     * @param parameter String
     * @param workingDir File
     * @param files FileEntry3
     * @return boolean
     */
    public static boolean launchWithShell(String command, String parameter,
                                          File workingDir, FileEntry3[] files) {
        // A null command or parameter is concatenated as the text "null".
        String c = command + " " + parameter;

        String defaultCommand = SystemLauncher.defaultCommand;

        if (defaultCommand != null) {
            defaultCommand = defaultCommand.replaceAll("\"", "\"\"");
        }

        if (defaultCommand != null) {
            // Puts the whole command line in place of %p, for example "cmd /c %p" becomes "cmd /c
            // app arg".
            c = AppUtils.replaceAllText(defaultCommand, "%p", c);
        }

        return AppUtils.execCommand(c, workingDir, files);
    }

    /**
     * Use Application Name to launch the program through "open -a".
     *
     * @param command String
     * @param parameter String
     * @param workingDir File
     * @param files FileEntry3[]
     * @return boolean
     */
    public static boolean launchMacOs(String command, String parameter,
                                      File workingDir, FileEntry3[] files) {
        String commandArgs = command + " " + parameter;
        String c = AppUtils.replaceAllText("open -a %p", "%p",
                                           commandArgs);

        return AppUtils.execCommand(c, workingDir, files);
    }

    /**
     * Launch without using Shell, by passing application name directly to the OS
     * for execution.
     *
     * @param command String
     * @param parameter String
     * @param workingDir File
     * @param files FileEntry3
     * @return boolean
     */
    public static boolean launchWindows(String command, String parameter,
                                        File workingDir, FileEntry3[] files) {
        return AppUtils.runProcess(command, parameter, workingDir, files);
    }

    /**
     * Open a file specified in FileEntry3 with the system's open command.
     *
     * @param fileEntry FileEntry3
     * @return boolean
     */
    public static boolean openFile(FileEntry3 fileEntry, File workingDir) {
        log.debug("Opening " + fileEntry.getPath());

        String openFileCommand = SystemLauncher.openFileCommand;

        if (openFileCommand != null) {
            openFileCommand = openFileCommand.replaceAll("\"", "\"\"");
        }

        // Swaps %p for the %file placeholder, which execCommand is given together with the entry.
        return AppUtils.execCommand(AppUtils.replaceAllText(openFileCommand,
                                                            "%p", "%file"),
                                    workingDir, new FileEntry3[] { fileEntry });
    }

    /**
     * Passes the URL on to the status log.
     * @param urlString
     */
    public static void openUrl(String urlString) {
        StatusLog.append(urlString);
    }

    /**
     * Open containing folder
     * @param fileEntry
     */
    public static void openContainingFolder(FileEntry3 fileEntry) {
        // Root and special entries have no containing folder to show.
        if (fileEntry.root || fileEntry.special) {
            return;
        }

        // Now we have a proper file
        FileEntry3 fileToOpen = null;

        // A folder is opened itself; a file shows the folder that holds it
        if (fileEntry.isDirectory()) {
            fileToOpen = fileEntry;
        } else {
            fileToOpen = fileEntry.getParentFile();
        }

        // Open the file with selected application
        String openCommand = SystemLauncher.openCommand;

        if (openCommand != null) {
            openCommand = openCommand.replaceAll("\"", "\"\"");
        }

        AppUtils.execCommand(AppUtils.replaceAllText(openCommand, "%p", "%file"),
                             null, new FileEntry3[] { fileToOpen });
    }

    /**
     * Check whether host OS is Linux or not
     *
     * @return boolean
     */
    public static final boolean isLinux() {
        return SystemLauncher.osType == 30;
    }

    /**
     * Check whether host OS is *NIX-based or not.
     *
     * @return boolean <code>true</code> if *NIX else <code>false</code>
     */
    public static final boolean isUnixLike() {
        // All Mac OS X versions (21 and 22) are counted here.
        return ((SystemLauncher.osType == 30) ||
               (SystemLauncher.osType == 40) ||
               (SystemLauncher.osType == 41) ||
               (SystemLauncher.osType == 21) ||
               (SystemLauncher.osType == 22)); // Mac OS X
    }

    /**
     * Check whether host OS is Windows Explorer-based or not (95/98/Me/NT/XP/Vista/7)
     *
     * @return boolean <code>true</code> if Windows Explorer-based else <code>false</code>
     */
    public static final boolean isWindowsExplorer() {
        return (SystemLauncher.osType == 10) ||
                (SystemLauncher.osType == 11) ||
                (SystemLauncher.osType == 12);
    }

    /**
     * Check whether host OS is Mac OS X
     *
     * @return boolean
     */
    public static final boolean isMacOs() {
        return ((SystemLauncher.osType == 21) ||
               (SystemLauncher.osType == 22));
    }

    /**
     * Check whether host OS is Mac OS X 10.5 or 10.6
     *
     * @return boolean
     */
    public static final boolean isMacOsX105Plus() {
        return (SystemLauncher.osType == 22);
    }

    /**
     * Check whether current OS is Windows Vista/7 or not
     *
     * @return boolean
     */
    public static final boolean isWindowsVista() {
        return (SystemLauncher.osType == 12);
    }

    /**
     * Check whether JVM is Java 5 or 6.
     *
     * @return boolean
     */
    public static final boolean isJava5OrLater() {
        // Stays true for unknown newer versions because the version detection above maps them to
        // 6.
        return ((SystemLauncher.javaVersion == 5) ||
               (SystemLauncher.javaVersion == 6));
    }
}
