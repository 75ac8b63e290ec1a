/*
 * Locates the application's per-user folders and starts the program. The config folder is resolved
 * lazily on first request, from an existing .dalrinex folder in the working directory or else one
 * under the user's home. The key store, logging, favicon and reports paths are derived from it,
 * created on demand and mostly cached in static fields. startApp loads the global options first,
 * then applies locale, look and feel and keymap from them, then loads bookmarks, file associations
 * and the bookmark store.
 */
package unnamed;

import dalrinex.ui.MainFrameWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class AppPaths
{
    private static File homeDir;
    private static File configDir;
    private static File tempDir;
    private static File faviconDir;
    private static File reportsDir;

    /**
     * When the argument is null, an existing .dalrinex folder under the working directory wins
     * over the one under the user's home; in that case homeDir stays null and only configDir is
     * set.
     */
    private static void resolveHome(File homeDir)
    {
        AppPaths.homeDir = homeDir;

        if (AppPaths.homeDir == null)
        {
            File userDir = new File(System.getProperty("user.dir"));
            File appDataDir = new File(userDir,".dalrinex");
            // Only an existing folder counts here; it is never created, so a fresh install falls
            // through to the home directory.
            if (appDataDir.exists())
            {
                System.out.println("Use the user's application directory as the config home.");
                configDir = ensureDirectory(appDataDir);
                return;
            }
        }
        if (AppPaths.homeDir == null)
            AppPaths.homeDir = new File(System.getProperty("user.home"));
        if (AppPaths.homeDir == null)
            System.err.println("Please define user.home environment to specify home directory.");

        configDir = ensureDirectory(new File(AppPaths.homeDir,".dalrinex"));
    }

    /**
     * Creates the folder with any missing parents. Failure to create or write is only reported on
     * standard error, and the same File is returned anyway, so callers must not assume it exists
     * or is writable; null input yields null.
     */
    private static File ensureDirectory(File dir)
    {
        if (dir==null)
            return null;
        if (!dir.isDirectory())
        {
            dir.mkdirs();
            if (!dir.isDirectory())
                System.err.println("Unable to create directory " + dir);
        }
        if (!dir.canWrite())
            System.err.println("The directory " + dir + " is not writable");
        return dir;
    }

    public static void startApp()
        throws Exception
    {
        try
        {
            if (MainFrameWindow.iconLoaded)
                SplashScreen.getInstance().setStatusText("Load options...");
            // Options must load first because the locale, look and feel and keymap below are all
            // read from this GlobalOptions instance.
            GlobalOptions.getInstance().loadOptions();
            GlobalOptions glob = GlobalOptions.getInstance();

            // set user locale
            Locale locale = new Locale(glob.localeLanguage, glob.localeCountry);
            Locale.setDefault(locale);

            try
            {
                // On Linux the three Plastic themes are registered with UIManager before the
                // configured class is applied.
                if (SystemLauncher.isLinux())
                {
                    UIManager.installLookAndFeel("Plastic", "com.jgoodies.looks.plastic.PlasticLookAndFeel");
                    UIManager.installLookAndFeel("Plastic 3D", "com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
                    UIManager.installLookAndFeel("Plastic XP", "com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
                }

                UIManager.setLookAndFeel(glob.lookAndFeelClassName);
            }
            catch (Exception ex)
            {
                // Fallback order is the configured class, then the platform's system look and
                // feel, then Metal. Startup continues even if all three fail.
                System.out.println("Error loading L&F: " + ex);
                try
                {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception ex2)
                {
                    try
                    {
                        UIManager.setLookAndFeel(new MetalLookAndFeel());
                    }
                    catch (Exception ex3)
                    {
                        System.out.println(ex3.getMessage());
                    }
                }
            }

            Keymaps.loadKeymap(glob.keymapProfile);
            if (MainFrameWindow.iconLoaded)
                SplashScreen.getInstance().setStatusText("Load sites profile...");
            BookmarkManager app = BookmarkManager.createInstance();
            // A failed bookmark load aborts startup: the outer handler prints the message again
            // and rethrows it to the caller.
            if (!app.loadBookmarks())
            {
                System.out.println("Failed to load sites");
                throw new RuntimeException("Failed to load sites");
            }
            app.initTree();

            if (MainFrameWindow.iconLoaded)
                SplashScreen.getInstance().setStatusText("Load customizations...");
            FileAssociations.createInstance();

            BookmarkStore.initialize();
        }
        catch (Exception ex1)
        {
            // Any failure inside startApp is printed and rethrown unchanged, so the caller decides
            // whether startup stops.
            System.out.println(ex1.getMessage());
            throw ex1;
        }
    }

    /**
     * Returns cacerts or clientcerts in the config folder, first writing an empty JKS key store
     * protected by the cipherSeed option when the file is missing. Creation errors are only
     * printed and the File is still returned; null means no config folder is known.
     */
    public static File getKeyStoreFile(boolean thisIsCaCerts)
    {
        File configDir = getConfigDir();
        String fileName = thisIsCaCerts ? "cacerts" : "clientcerts";
        if (null != configDir)
        {
            File file = new File(configDir, fileName);
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                    KeyStore keystore = KeyStore.getInstance("JKS");
                    keystore.load(null, GlobalOptions.getInstance().cipherSeed.toCharArray()); // empty keystore
                    keystore.store(new FileOutputStream(file), GlobalOptions.getInstance().cipherSeed.toCharArray());
                }
                catch (Exception ex)
                {
                    System.out.println(ex);
                }
            }

            return file;

        }
        return null;
    }

    /**
     * Returns logging.prop in the config folder, writing a default java.util.logging setup when it
     * is missing. That setup uses INFO level and a FileHandler with SimpleFormatter, rotating over
     * 5 files of at most 50000 bytes each.
     */
    public static File getLoggingConfigFile()
    {
        File configDir = AppPaths.getConfigDir();
        if (null != configDir)
        {
            File c = new File(configDir, "logging.prop");
            if (!c.exists())
            {
                Properties props = new Properties();
                LogConfig cfg = new LogConfig(props);
                cfg.setProperty("handlers", "java.util.logging.FileHandler");
                cfg.setProperty(".level", "INFO");
                // %h expands to the user's home and %u to a unique number, so logs land under the
                // home's .dalrinex even when the config folder came from the working directory.
                cfg.setProperty("java.util.logging.FileHandler.pattern", "%h/.dalrinex/log%u.txt");
                cfg.setProperty("java.util.logging.FileHandler.count", "5");
                cfg.setProperty("java.util.logging.FileHandler.limit", "50000");
                cfg.setProperty("java.util.logging.FileHandler.formatter", "java.util.logging.SimpleFormatter");
                try
                {
                    FileUtil.writeConfig(cfg, c, "DalriNex Log Configuration, see JDK1.4 logger properties for help");
                }
                catch (RuntimeException e)
                {
                    // Only a RuntimeException is caught and printed; the path is returned even
                    // though the file may not have been written.
                    e.printStackTrace();
                }
            }
            return c;
        }
        return null;
    }

    /**
     * Cached after the first successful lookup. With no config folder it returns null without
     * caching, so a later call tries again.
     */
    public static File getFaviconDir()
    {
        if (faviconDir == null)
        {
            File configDir=getConfigDir();
            if (configDir == null)
                return null;
            faviconDir = ensureDirectory(new File(configDir, "favicon"));
        }
        return faviconDir;
    }

    /**
     * Same lazy, retrying pattern as getFaviconDir, for the reports subfolder.
     */
    public static File getReportsDir()
    {
        if (reportsDir == null)
        {
            File configDir=getConfigDir();
            if (configDir == null)
                return null;
            reportsDir = ensureDirectory(new File(configDir, "reports"));
        }
        return reportsDir;
    }

    public static File getTempDir()
    {
        if (tempDir == null)
        {
            // Taken from java.io.tmpdir and cached; the folder is neither created nor checked
            // here.
            tempDir = new File(System.getProperty("java.io.tmpdir"));
            if (tempDir == null)
            {
                System.err.println("Please define java.io.tmpdir environment to specify temporary directory.");
                tempDir = ensureDirectory(new File(homeDir, "tmp"));
            }
        }
        return tempDir;
    }

    public static File getConfigDir()
    {
        if (configDir==null)
            AppPaths.resolveHome(null);
        return configDir;
    }

    /**
     * When resolution picked the working-directory .dalrinex, homeDir stays null, so this returns
     * null and repeats the lookup on each call.
     */
    public static File getHomeDir()
    {
        if (homeDir==null)
            AppPaths.resolveHome(null);
        return homeDir;
    }
}
