package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "New Shell Console" runs the options' shell command (a local terminal) in the local tab's
 * folder; stubs/bin/gnome-open stands in for the terminal and records what it was given in
 * desktop-open.log in its working folder.
 */
class ShellConsoleTest {
	@TempDir
	Path dir;

	@Test
	void newShellConsoleRunsTheShellCommandInTheTabsFolder() throws Exception {
		AppContext.loadResources();
		AppContext.loadSettings();
		GlobalOptions options = GlobalOptions.getInstance();
		options.shellCommand = new File("stubs/bin/gnome-open").getAbsolutePath();
		options.shellParameters = "-e bash";
		DirectorySearchHost[] tab = new DirectorySearchHost[1];
		SwingUtilities.invokeAndWait(() -> tab[0] = new DirectorySearchHost(true, FileEntry3.fromFile(dir.toFile())));
		SwingUtilities.invokeAndWait(() -> {
			tab[0].refreshMenuState();
			LocalTabTest.item(tab[0].contextMenu, "New Shell Console").doClick();
		});
		Path log = dir.resolve("desktop-open.log");
		// the stand-in creates the file before it writes the line
		for (int i = 0; i < 100 && (!Files.exists(log) || Files.size(log) == 0); i++) Thread.sleep(50);
		assertEquals("-e bash", new String(Files.readAllBytes(log)).trim());
	}
}
