/*
 * Points user.home at a JUnit temporary folder so that resolving the program home creates its
 * folder afresh, then checks the written logging properties, loads them into the LogManager, and
 * opens the two key stores created with it. The finally block undoes the home override, the cached
 * home and the logging setup, so later tests see the real home. Two helpers walk Swing component
 * trees to find the splash window by the status text on one of its labels, and the second test
 * then hides that window.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resources.images.ImageLoader;

/**
 * What the start does before the main window: the program folder with its logging configuration and
 * key stores on first start (in a temporary home), and the splash window (needs a display: Xvfb).
 */
class StartupTest {


	@Test
	void firstStartWritesTheProgramFolderLoggingConfigAndKeyStores(@TempDir Path home) throws Exception {
		// Kept so the finally block can restore it.
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// Drops the cached home so the next AppPaths call resolves it again from the changed
		// user.home.
		ProgramHome.forgetResolvedHome();
		try {
			File config = AppPaths.getLoggingConfigFile();
			assertEquals(home.resolve(".dalrinex").resolve("logging.prop").toFile(), config);
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(config)) {
				p.load(in);
			}
			assertEquals("java.util.logging.FileHandler", p.getProperty("handlers"));
			assertEquals("%h/.dalrinex/log%u.txt", p.getProperty("java.util.logging.FileHandler.pattern"));
			// read as main() reads it
			try (InputStream in = new FileInputStream(config)) {
				// The root logger's level checked next comes from this file.
				LogManager.getLogManager().readConfiguration(in);
			}
			assertEquals(Level.INFO, Logger.getLogger("").getLevel());

			File cacerts = AppPaths.getKeyStoreFile(true);
			assertEquals("cacerts", cacerts.getName());
			KeyStore store = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(cacerts)) {
				// The empty store opens with the options' cipherSeed as its password; a wrong
				// password would make load throw.
				store.load(in, GlobalOptions.getInstance().cipherSeed.toCharArray());
			}
			assertEquals(0, store.size());
			// The client store sits beside cacerts and also exists as a file after the first
			// start.
			assertEquals(new File(cacerts.getParentFile(), "clientcerts"), AppPaths.getKeyStoreFile(false));
			assertTrue(AppPaths.getKeyStoreFile(false).isFile());
		} finally {
			System.setProperty("user.home", userHome);
			ProgramHome.forgetResolvedHome();
			// Reloads the JVM's default logging configuration so the file handler aimed at the
			// temporary home is not kept.
			LogManager.getLogManager().readConfiguration();
		}
	}

	/**
	 * Depth-first search through nested containers; returns the first label whose text equals text
	 * exactly, or null when none does.
	 */
	private static JLabel labelWithText(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel) child).getText()))
				return (JLabel) child;
			if (child instanceof Container) {
				JLabel found = labelWithText((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static JWindow shownSplash(String status) {
		// Only a showing JWindow counts, so a splash hidden earlier does not match.
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isShowing() && labelWithText((JWindow) w, status) != null)
				return (JWindow) w;
		return null;
	}

	@Test
	void splashShowsTheLogoAndStatusUntilHidden() {
		ImageIcon logo = (ImageIcon) ImageLoader.installIcon("logo_pane.jpg");
		SplashScreen.getInstance().setIcon(logo.getImage());
		SplashScreen.getInstance().setStatusText("Load options...");
		JWindow splash = shownSplash("Load options...");
		assertNotNull(splash);
		// The window is at least as wide as the logo it shows.
		assertTrue(splash.getWidth() >= logo.getIconWidth());
		SplashScreen.getInstance().hide();
		assertFalse(splash.isShowing());
	}
}
