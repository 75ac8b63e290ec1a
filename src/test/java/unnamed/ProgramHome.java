package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

/**
 * The program's start before its window, in a fresh temporary home: the program folder (not one
 * resolved earlier in this JVM), the shared XML reader, options and context as MainFrameWindow.main
 * makes them.
 */
final class ProgramHome {

	private ProgramHome() {
	}

	/** Forgets the program folder resolved earlier in this JVM, so the next start looks again. */
	static void forgetResolvedHome() throws Exception {
		// Each entry is Class.field in package unnamed. All three fields are static, so set(null,
		// null) clears the cached value.
		for (String name : new String[] { "AppPaths.homeDir", "AppPaths.configDir", "GlobalOptions.optionsFile" }) {
			Field field = Class.forName("unnamed." + name.substring(0, name.indexOf('.')))
					.getDeclaredField(name.substring(name.indexOf('.') + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Starts in a new temporary home and returns it. */
	static File start() throws Exception {
		File home = Files.createTempDirectory("dalrinex-home").toFile();
		// user.home changes before the cached folders are cleared, so the next resolution finds
		// the new home.
		System.setProperty("user.home", home.getPath());
		forgetResolvedHome();
		// The reader is in place before loadResources and loadSettings, in the same order
		// MainFrameWindow.main uses.
		AppContext.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		GlobalOptions.resetInstance();
		AppContext.resetInstance();
		AppPaths.startApp();
		AppContext.loadResources();
		AppContext.loadSettings();
		// no first-run product chooser (a modal dialog); confirmOnExit stays set: the workers run on it
		GlobalOptions.getInstance().firstRun = false;
		return home;
	}

	/**
	 * The site list of a first start in the current home's program folder: Quick and Site
	 * categories, passwords under the default key.
	 */
	static BookmarkManager firstSites() throws Exception {
		// A reader is made here only when no start() has set one.
		if (AppContext.xmlReader == null) {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			AppContext.xmlReader = f.newSAXParser().getXMLReader();
		}
		// Sites and bookmarks left from an earlier test would otherwise end up in this list.
		AppContext.getInstance().siteProfiles.clear();
		AppContext.getInstance().bookmarkTable.clear();
		BookmarkManager manager = BookmarkManager.createInstance();
		manager.initializeBookmarks();
		// Moves the passwords from no key to the key taken from the register code, and must
		// succeed.
		org.junit.jupiter.api.Assertions.assertTrue(
				manager.changeMasterKey(null, GlobalOptions.getInstance().getDecodedRegisterCode()));
		// The list is saved before the tree is built from it.
		manager.save(false);
		manager.initTree();
		return manager;
	}
}
