/*
 * Builds the main window on the event thread through open, then checks its menus, its two tab
 * panes, the view toggles, adding and closing tabs, how the popup behaves when focus moves, and
 * the saving of the window layout. The tests share process-wide state through AppContext,
 * GlobalOptions and static BrowserTab fields, so each test disposes its frame and restores any
 * flag it changes. Calls on the event thread and synthetic mouse clicks go through LocalTabTest's
 * helpers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window as MainFrameWindow builds it (under Xvfb): menus, the two panes, a view toggle,
 * and the window state saved and restored.
 */
public class MainFrameTest {

	@BeforeAll
	static void programFolder() throws Exception {
		// The test is skipped on a headless system before ProgramHome.start runs.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ProgramHome.start();
	}

	/**
	 * The array carries the frame out of the anonymous Runnable. Building, showing and starting
	 * the frame all happen in one invokeAndWait, so the caller only receives a window that has
	 * already started.
	 */
	private static MainFrame open(final JFrame[] frame) throws Exception {
		final MainFrame[] mf = new MainFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new JFrame();
				mf[0] = new MainFrame(frame[0], frame[0].getContentPane(), new ConnectionConfig());
				frame[0].setVisible(true);
				mf[0].start();
			}
		});
		return mf[0];
	}

	@Test
	void windowShowsMenusPanesAndTogglesTheQuickConnectBar() throws Exception {
		JFrame[] frame = new JFrame[1];
		final MainFrame mf = open(frame);
		// Building a MainFrame registers it as the AppContext main panel. The left tab then holds
		// a DirectorySearchHost, which is also the selected site.
		assertSame(mf, AppContext.getInstance().mainPanel);
		assertEquals(7, frame[0].getJMenuBar().getMenuCount());
		assertEquals(1, mf.primaryTabs.getTabCount());
		assertEquals(1, mf.secondaryTabs.getTabCount());
		assertTrue(mf.primaryTabs.getComponentAt(0) instanceof DirectorySearchHost);
		assertTrue(mf.secondaryTabs.getComponentAt(0) instanceof RemoteTab);
		assertSame(mf.primaryTabs.getComponentAt(0), AppContext.getInstance().selectedSite);

		// The checkbox item at index 1 of the third menu toggles the quick-connect bar; clicking
		// it flips both the bar's visibility and the saved option.
		final JMenu view = frame[0].getJMenuBar().getMenu(2);
		final boolean before = mf.quickConnectBar.isVisible();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JCheckBoxMenuItem) view.getItem(1)).doClick();
			}
		});
		assertEquals(!before, mf.quickConnectBar.isVisible());
		assertEquals(!before, GlobalOptions.getInstance().viewQuickConnectBar);

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The item is unchecked first and its action is then run directly, so the action
				// sees the state a real click would leave.
				mf.queuePanelItem.setSelected(false);
				mf.queuePanelItem.getAction().actionPerformed(new java.awt.event.ActionEvent(mf.queuePanelItem, 0, ""));
			}
		});
		assertFalse(mf.queuePanel.isShowing());
		frame[0].dispose();
	}

	/** New Tab adds a tab on its side; a click on a tab's close button closes it, but not the last one. */
	@Test
	void newTabAddsATabAndItsCloseButtonClosesIt() throws Exception {
		JFrame[] frame = new JFrame[1];
		final MainFrame mf = open(frame);
		final BrowserTab first = (BrowserTab) mf.primaryTabs.getComponentAt(0);
		// The New Tab toolbar button is found by its action's type and clicked at its centre
		// through the AWT-style dispatch.
		LocalTabTest.run(() -> {
			for (Component c : first.toolBar.getComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof NewTabAction)
					LocalTabTest.click(c, new Point(c.getWidth() / 2, c.getHeight() / 2), 1);
		});
		assertEquals(2, mf.primaryTabs.getTabCount());
		BrowserTab added = (BrowserTab) mf.primaryTabs.getComponentAt(1);
		// the second click is on the side's last tab, which stays
		for (int click = 0; click < 2; click++) {
			// the close button, where the user sees it: on the first tab
			Point close = LocalTabTest.call(() -> {
				// Validating first gives the tab component real bounds, so the point of its close
				// button can be converted.
				frame[0].validate();
				// Child 1 of the first tab's header component is taken as the close button.
				Component button = ((Container) mf.primaryTabs.getTabComponentAt(0)).getComponent(1);
				return SwingUtilities.convertPoint(button, button.getWidth() / 2, button.getHeight() / 2, mf.primaryTabs);
			});
			// The computed point must fall inside tab 0's bounds, so that the click goes to that
			// tab's header.
			assertTrue(LocalTabTest.call(() -> mf.primaryTabs.getBoundsAt(0).contains(close)));
			LocalTabTest.run(() -> LocalTabTest.click(mf.primaryTabs, close, 1));
			// The first pass closes the first tab and leaves 2 tabs as 1. The second pass clicks
			// the last tab's close button, and the count stays at 1.
			assertEquals(1, mf.primaryTabs.getTabCount());
			assertSame(added, mf.primaryTabs.getComponentAt(0));
		}
		// After the first tab closes, the selected site follows the tab that remains.
		assertSame(added, AppContext.getInstance().selectedSite);
		frame[0].dispose();
	}

	/**
	 * A right click on a row of the left pane shows the popup and moves the focus to the table; the
	 * popup the user sees keeps its items, and the item clicked with the mouse acts once.
	 */
	@Test
	void popupKeepsItsItemsWhenTheTableGainsTheFocus() throws Exception {
		JFrame[] frame = new JFrame[1];
		open(frame);
		// Focus is put on the path field first, so that the table gaining focus on the right click
		// can be observed.
		final BrowserTab tab = (BrowserTab) AppContext.getInstance().primarySite;
		LocalTabTest.run(() -> tab.pathField.requestFocusInWindow());
		LocalTabTest.waitFor(() -> tab.pathField.isFocusOwner());
		final AtomicBoolean focused = new AtomicBoolean();
		tab.fileTable.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				focused.set(true);
			}
		});
		boolean before = BrowserTab.synchronizedBrowsing;
		JMenuItem sync = LocalTabTest.call(() -> {
			// Button 3 is a popup trigger on press; here it clicks at the top-left corner of row
			// 0's first cell.
			LocalTabTest.click(tab.fileTable, tab.fileTable.getCellRect(0, 0, true).getLocation(), 3);
			for (Component c : tab.contextMenu.getComponents())
				if (c instanceof JCheckBoxMenuItem)
					return (JMenuItem) c;
			return null;
		});
		// Focus moves asynchronously, so the test polls until both the focus and the visible popup
		// are seen.
		LocalTabTest.waitFor(() -> focused.get() && tab.contextMenu.isVisible());
		assertSame(tab.contextMenu, LocalTabTest.call(() -> sync.getParent()));
		LocalTabTest.run(() -> LocalTabTest.click(tab.contextMenu, sync.getLocation(), 1));
		assertEquals(!before, BrowserTab.synchronizedBrowsing);
		assertFalse(LocalTabTest.call(() -> tab.contextMenu.isVisible()));
		// synchronizedBrowsing is a static field, so it is put back for the tests that follow.
		BrowserTab.synchronizedBrowsing = before;
		frame[0].dispose();
	}

	@Test
	void windowSizeIsSavedAndRestored() throws Exception {
		final JFrame[] frame = new JFrame[1];
		final MainFrame mf = open(frame);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0].setSize(812, 603);
				frame[0].validate();
				mf.tabSplit.setDividerLocation(301);
				// The state is saved with the new size and divider position, and the frame is then
				// disposed before a fresh window is opened.
				MainFrame.saveState();
				frame[0].dispose();
			}
		});
		// The saved layout is written to layout.properties in the program's config folder, and the
		// next open reads it back.
		assertTrue(new File(AppPaths.getConfigDir(), "layout.properties").isFile());
		JFrame[] again = new JFrame[1];
		MainFrame restored = open(again);
		assertEquals(new Dimension(812, 603), again[0].getSize());
		// the left/right divider stays where it was left, start after start
		assertEquals(301, restored.tabSplit.getDividerLocation());
		again[0].dispose();
	}
}
