/*
 * Drives the main window through its menu actions. mainWindow builds one MainFrame on the event
 * thread for the whole class, in the program home ProgramHome prepares. Tests open dialogs through
 * MainFrame calls and then fill or click their components. Helpers run code on the event thread
 * (run), poll a condition (waitFor), wait for a window to show (opened), search component trees
 * (find, button) and read fields by reflection (field). Tests that replace a static command or a
 * file put it back in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import resources.bundle.StringUtil;

/**
 * Options menu and the Tools items that hand work to other programs, run in the main window as
 * MainFrameWindow builds it (under Xvfb). No licence is set: the Pro boxes must refuse.
 */
@Timeout(120)
public class OptionsDialogTest {
	/**
	 * Shared by all tests and set on the event thread in mainWindow.
	 */
	static JFrame frame;
	static MainFrame mf;
	static File home;

	@BeforeAll
	static void mainWindow() throws Exception {
		// Every test needs a display, so the whole class is skipped without one.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		home = ProgramHome.start();
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			// Built, shown and started on the event thread, as Swing components must be.
			mf = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
			frame.setVisible(true);
			mf.start();
		});
	}

	@AfterAll
	static void close() throws Exception {
		// frame is null when setup was skipped.
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * Blocks until r has run on the event thread; a failure inside r surfaces wrapped in
	 * InvocationTargetException.
	 */
	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Calls done on the test thread every 50 ms, 200 times, about ten seconds, and then fails.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The showing window of that type that the item opened (modal, so it is started later). */
	static <T extends Window> T opened(Class<T> type, Runnable opener) throws Exception {
		// invokeLater rather than invokeAndWait, because a modal window would block the caller
		// until it closed.
		SwingUtilities.invokeLater(opener);
		for (int i = 0; i < 200; i++) {
			// isShowing filters out hidden or disposed windows that getWindows still returns. For
			// plain JDialog, only one containing a JOptionPane counts, which picks out the message
			// boxes.
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()
						&& (type != JDialog.class || !find((Container) w, JOptionPane.class).isEmpty()))
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " did not open");
	}

	/**
	 * Depth first, each component before its children; the tests' get(0) and get(2) depend on this
	 * order.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		// Returns the first button whose text matches exactly, and fails rather than returning
		// null.
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The Pro notice (a modal question) showing now: its text, then it is answered No. */
	static String answerProNotice() throws Exception {
		// The notice is already opening, so the opener does nothing.
		JDialog notice = opened(JDialog.class, () -> {
		});
		// The message can be any object, and String.valueOf gives its text.
		String text = String.valueOf(find(notice, JOptionPane.class).get(0).getMessage());
		// Answering No closes the notice so the next box can be tried.
		run(() -> button(notice, javax.swing.UIManager.getString("OptionPane.noButtonText")).doClick());
		return text;
	}

	@Test
	void globalOptionsChangedOnThreeTabsAreKeptAfterARestart() throws Exception {
		// Opened through invokeLater inside opened, since the options dialog is modal.
		GlobalOptionsDialog dialog = opened(GlobalOptionsDialog.class, () -> mf.globalOptions());
		JCheckBox showTabs = field(dialog, "showTabsCheck");
		JSpinner retries = field(dialog, "connectRetryCountSpinner");
		JSpinner queueRetries = field(dialog, "queueRetryCountSpinner");
		JComboBox tabPosition = field(dialog, "tabPositionCombo");
		JButton logFonts = field(dialog, "logFontsButton");
		JTextField logFile = field(dialog, "logFileField");
		// The %u in the pattern set below becomes 0 when no other handler holds the file.
		File logTarget = new File(home, "custom0.log.0"); // count > 1: FileHandler adds the generation
		// Read before the change so the box is flipped whichever way it was saved.
		final boolean tabsBefore = showTabs.isSelected();
		run(() -> {
			logFile.setText(new File(home, "custom%u.log").getPath()); // General: logging
			showTabs.setSelected(!tabsBefore); // General
			retries.setValue(Integer.valueOf(8)); // Connection
			queueRetries.setValue(Integer.valueOf(4)); // Transfer
			tabPosition.setSelectedIndex(3); // Display: Bottom
		});
		// Display: the log font, picked in the font chooser
		FontChooserDialog chooser = opened(FontChooserDialog.class, () -> logFonts.doClick());
		// The size and bold choice are set in the modal chooser, which opened was used to wait
		// for.
		run(() -> {
			chooser.sizeField.setValue(17);
			chooser.boldBox.setSelected(true);
			button(chooser, "OK").doClick();
		});
		// Waits until the button shows size 17, the sign that the chooser's choice has reached the
		// options dialog.
		waitFor(() -> logFonts.getFont().getSize() == 17);
		JButton ok = field(dialog, "okButton");
		// OK saves the options and closes the dialog.
		run(() -> ok.doClick());
		assertFalse(dialog.isShowing());

		// A fresh instance read from the saved file, as at the next start, so none of the values
		// come from memory.
		GlobalOptions.resetInstance();
		GlobalOptions again = GlobalOptions.getInstance();
		again.loadOptions();
		assertEquals(!tabsBefore, again.loadTabs);
		assertEquals(8, again.getRetryCount());
		assertEquals(4, again.getQueueItemRetryCount());
		assertEquals(3, again.tabPlacement);
		assertEquals(17, again.getLogFont().getSize());
		assertTrue(again.getLogFont().isBold());
		// the next start logs where Logging says
		java.util.logging.LogManager.getLogManager().readConfiguration(new java.io.FileInputStream(AppPaths.getLoggingConfigFile()));
		java.util.logging.Logger.getLogger("unnamed").severe("options test");
		assertTrue(logTarget.length() > 0);
		// reset closes the handlers, releasing the file so that later tests do not log into it.
		java.util.logging.LogManager.getLogManager().reset();
		// the reopened dialog shows what was saved
		GlobalOptionsDialog reopened = opened(GlobalOptionsDialog.class, () -> mf.globalOptions());
		// Fields of the reopened dialog show it was filled from the saved values.
		assertEquals(Integer.valueOf(8), ((JSpinner) field(reopened, "connectRetryCountSpinner")).getValue());
		assertEquals(3, ((JComboBox) field(reopened, "tabPositionCombo")).getSelectedIndex());
		// cancel closes the dialog without saving.
		run(() -> reopened.cancel());
	}

	@Test
	void okSavesTheOptionsWhenTheLogConfigCannotBeRead() throws Exception {
		// The file is moved aside and a folder made in its place so that reading it fails; finally
		// puts the file back.
		File config = AppPaths.getLoggingConfigFile();
		File kept = new File(config.getPath() + ".kept");
		assertTrue(config.renameTo(kept) && config.mkdir()); // a folder where the file should be
		try {
			// The error message appears before the options dialog and must be answered first.
			JDialog message = opened(JDialog.class, () -> mf.globalOptions());
			assertEquals("Cannot load log config file.", find(message, JOptionPane.class).get(0).getMessage());
			run(() -> button(message, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick());
			// The options dialog is already opening after the message, so the opener is empty.
			GlobalOptionsDialog dialog = opened(GlobalOptionsDialog.class, () -> {
			});
			JSpinner retries = field(dialog, "connectRetryCountSpinner");
			JButton ok = field(dialog, "okButton");
			run(() -> {
				retries.setValue(Integer.valueOf(6));
				ok.doClick();
			});
			assertFalse(dialog.isShowing());
			// Saving still worked although the log config could not be read.
			assertEquals(6, GlobalOptions.getInstance().getRetryCount());
		} finally {
			// The folder is empty, so delete removes it before the original file is renamed back.
			config.delete();
			kept.renameTo(config);
		}
	}

	@Test
	void speedLimitAndChecksumBoxesShowTheProNoticeWithoutALicence() throws Exception {
		// Depends on no licence having been set for this run.
		assertFalse(AppContext.getInstance().licensed);
		GlobalOptionsDialog dialog = opened(GlobalOptionsDialog.class, () -> mf.globalOptions());
		for (String name : new String[] { "obeyDownloadLimitCheck", "obeyUploadLimitCheck", "verifyCrcCheck" }) {
			JCheckBox box = field(dialog, name);
			// invokeLater, because the click opens a modal notice that would block invokeAndWait.
			SwingUtilities.invokeLater(() -> box.doClick());
			// Compared with the translated message; name in the failure text tells which box
			// failed.
			assertEquals(StringUtil.tran("This function is available in DalriNex Pro only"), answerProNotice(), name);
			// The box is unticked after No, on the event thread, so the test waits for it.
			waitFor(() -> !box.isSelected());
		}
		run(() -> dialog.cancel());
	}

	@Test
	void skipFilterSetInTheDialogIsSavedAndMatchesItsFiles() throws Exception {
		FilterSettingsDialog dialog = opened(FilterSettingsDialog.class, () -> MainFrame.filters());
		// Index 2 in find's depth-first order is the panel this test fills.
		FilterPanel skipByExtension = find(dialog, FilterPanel.class).get(2);
		run(() -> {
			find(skipByExtension, JTextField.class).get(0).setText("*.bak");
			// Add is translated through StringUtil, while OK comes from the strings bundle key ok,
			// so each matches the label shown.
			button(skipByExtension, StringUtil.tran("Add")).doClick();
			button(dialog, java.util.ResourceBundle.getBundle("resources/bundle/strings").getString("ok")).doClick();
		});
		assertFalse(dialog.isShowing());
		FileAssociations.createInstance(); // read back from the file, as at the next start
		// *.bak is stored as BAK, and isSkipped matches the lower-case name, so matching ignores
		// case.
		assertTrue(FileAssociations.getSkipList().contains("BAK"));
		assertTrue(FileAssociations.isSkipped("old.bak"));
		assertFalse(FileAssociations.isSkipped("old.txt"));
	}

	@Test
	void escapeClosesADialogThroughTheLoadedKeymap() throws Exception {
		// The keymap loaded at start binds the cancel action to Escape.
		assertEquals(KeyStroke.getKeyStroke("ESCAPE"), NamedAction.keymap.get("cancel"));
		FilterSettingsDialog dialog = opened(FilterSettingsDialog.class, () -> MainFrame.filters());
		run(() -> {
			JComponent root = dialog.getRootPane();
			// Looks up the binding the root pane holds while focus is inside the dialog and runs
			// its action directly instead of sending a key event.
			Object key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ESCAPE"));
			assertNotNull(key, "Escape is bound in the dialog");
			root.getActionMap().get(key).actionPerformed(new java.awt.event.ActionEvent(root, 0, "cancel"));
		});
		assertFalse(dialog.isShowing());
	}

	@Test
	void diskReportListsTheLocalFolderLargestFirst() throws Exception {
		// Sizes of 10, 3000 and 5000 bytes: the folder totals 8010, and sub (5000) is larger than
		// big.bin (3000), which is larger than small.txt (10).
		File dir = Files.createTempDirectory(home.toPath(), "report").toFile();
		Files.write(new File(dir, "small.txt").toPath(), new byte[10]);
		Files.write(new File(dir, "big.bin").toPath(), new byte[3000]);
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "sub/inner.dat").toPath(), new byte[5000]);
		// Tab 0 of the primary tabs is the local file view; making it the selected site makes the
		// report use its folder.
		DirectorySearchHost local = (DirectorySearchHost) mf.primaryTabs.getComponentAt(0);
		run(() -> {
			local.changeDirectory(FileEntry3.fromFile(dir));
			AppContext.getInstance().selectedSite = local;
		});
		// The folder change completes asynchronously, so the test waits until the view reports the
		// new folder.
		waitFor(() -> local.getCurrentDirectory() != null && dir.equals(local.getCurrentDirectory().toFile()));
		JDialog report = opened(JDialog.class, () -> MainFrame.diskReport());
		String text = find(report, JTextArea.class).get(0).getText();
		run(() -> report.dispose());
		assertTrue(text.startsWith(dir.getAbsolutePath()), text);
		// Positions in the report text: largest first puts sub before big.bin before small.txt,
		// all after the folder path that starts the text.
		int sub = text.indexOf("sub" + File.separator), big = text.indexOf("big.bin"), small = text.indexOf("small.txt");
		assertTrue(sub > 0 && sub < big && big < small, text);
		// The total of 10 + 3000 + 5000 = 8010, formatted the way the program formats sizes.
		assertTrue(text.contains(AppUtils.formatByteSize(8010)), text);
	}

	/** Help and web items go to the desktop command; stubs/bin/gnome-open records the URL. */
	@Test
	void helpHandsItsUrlToTheDesktopCommand() throws Exception {
		File log = new File(home, "open.log");
		// The static command is saved and restored in finally so that later tests launch as
		// before.
		String saved = SystemLauncher.openFileCommand;
		// The program puts what it opens in place of %p, and env gives the command the log
		// location in its environment.
		SystemLauncher.openFileCommand = "env DESKTOP_OPEN_LOG=" + log.getAbsolutePath() + " "
				+ new File("stubs/bin/gnome-open").getAbsolutePath() + " %p";
		try {
			MainFrame.helpContents();
			// The launch runs as a separate process, so the test waits until the log has a line.
			waitFor(() -> log.exists() && !Files.readAllLines(log.toPath()).isEmpty());
			assertEquals(AppContext.manualUrl, Files.readAllLines(log.toPath()).get(0));
		} finally {
			SystemLauncher.openFileCommand = saved;
		}
	}

	/** Tools > FTP Server and Web Start settings run javaws; stubs/bin/javaws records the call. */
	@Test
	void webStartItemsRunJavawsWithTheUrlTheProgramHolds() throws Exception {
		Assumptions.assumeTrue(SystemLauncher.osType == 30, "the Linux launch path");
		File log = new File(home, "javaws.log");
		String saved = SystemLauncher.defaultCommand;
		// stubs/bin goes first on PATH so that javaws resolves to the recording script.
		SystemLauncher.defaultCommand = "env JAVAWS_LOG=" + log.getAbsolutePath() + " PATH="
				+ new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH") + " %p";
		try {
			MainFrame.launchFtpServer();
			MainFrame.configJavaWebStart();
			// Two launches, two lines: one holds the server JNLP URL and the other -viewer.
			waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 2);
			List<String> lines = Files.readAllLines(log.toPath());
			assertTrue(lines.contains(AppContext.getInstance().serverJnlpUrl), lines.toString());
			assertTrue(lines.contains("-viewer"), lines.toString());
		} finally {
			SystemLauncher.defaultCommand = saved;
		}
	}

	@Test
	void mimeTypesOpensTheProgramChooserForTheTypedExtension() throws Exception {
		// mimeTypes first asks for an extension in a modal dialog with a combo box.
		JDialog ask = opened(JDialog.class, () -> MainFrame.mimeTypes());
		run(() -> {
			JComboBox types = find(ask, JComboBox.class).get(0);
			// A value set straight into the combo box; the program chooser then opens for it.
			types.setSelectedItem("log");
			button(ask, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		ProgramChooserDialog chooser = opened(ProgramChooserDialog.class, () -> {
		});
		// The chooser's title ends with the extension, and programName holds it.
		assertTrue(chooser.getTitle().endsWith(": log"), chooser.getTitle());
		assertEquals("log", chooser.programName);
		run(() -> chooser.dispose());
	}

	@Test
	void aProgramWithoutANameIsKeptWhenTheAssociationsAreSaved() throws Exception {
		// An association with a null name is put first in the list for an unused extension, then
		// saved and read back.
		FileAssociations.getInstance().associationsFor("zzq").add(0, new Association(null, "/usr/bin/true", "%file", 0));
		FileAssociations.getInstance().saveProperties();
		FileAssociations.createInstance(); // read back from the file, as at the next start
		// The path survives the round trip, so the entry was written even without a name.
		assertEquals("/usr/bin/true", ((Association) FileAssociations.getInstance().associationsFor("zzq").get(0)).path);
	}
}
