package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The window controller: menu bar, toolbar, the two tab panes, the queue and log area, the quick
 * connect and command line bars, the status bar with its monitors. One instance, built by
 * MainFrameWindow (in a JFrame) or MainJApplet (in a JApplet) and kept in AppContext.mainPanel;
 * the static commands of the menus reach it there.
 */
public class MainFrame {
	private static Log log = LogFactory.getLog(MainFrame.class);

	public RootPaneContainer window;
	public Container contentPane;
	public ConnectionConfig config;

	public JMenuBar menuBar;
	public JToolBar toolBar;
	/** The File menu's Site Manager item (also shown in the quick connect history popup). */
	public JMenuItem menuItem;
	public JCheckBoxMenuItem commandLineItem, quickConnectItem, queuePanelItem, queueLeftItem, queueBottomItem;

	public JTabbedPane primaryTabs;
	public JTabbedPane secondaryTabs;
	public JSplitPane tabSplit;
	public JSplitPane mainSplit;
	public JPanel centerPanel;
	public JPanel statusBar;
	public JPanel monitorPanel;

	public ThreadTabs queuePanel;
	public TransferStatsPanel statsPanel;
	public QuickConnectBar quickConnectBar;
	/** The command line bar; its prompt follows the active tab (AppContext.setSelectedSite). */
	public CommandPanel siteListener;
	public MemoryMonitorPanel memoryMonitor;
	public MemoryMonitorPanel speedMonitor;

	/**
	 * The left pane's share of the width beside the divider. 0.5 splits it evenly.
	 */
	private double tabSplitRatio = 0.5;
	/**
	 * Set by the first close so that later calls do nothing.
	 */
	private boolean closed = false;

	public MainFrame(RootPaneContainer window, Container contentPane, ConnectionConfig config) {
		this.window = window;
		this.contentPane = contentPane;
		this.config = config;
		// Runs before anything below reads GlobalOptions, so the options already hold the
		// configuration.
		config.applyConfig();

		AppContext ctx = AppContext.getInstance();
		// Set first: panes(), saveState and the static commands find this instance through
		// mainPanel.
		ctx.mainPanel = this;
		ctx.mainFrame = findFrame(window);
		ctx.mainFrame.setTitle(ctx.appTitle + " " + ctx.version);
		// The close button does nothing by itself. The window listener takes over, so exit can ask
		// first.
		if (window instanceof JFrame) {
			((JFrame) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			((JFrame) window).addWindowListener(new MainWindowListener(this));
		}

		GlobalOptions options = GlobalOptions.getInstance();
		statsPanel = new TransferStatsPanel();
		ctx.queuePanel = statsPanel;
		queuePanel = new ThreadTabs(ctx.mainFrame);
		ctx.toolBar = queuePanel;
		queuePanel.updateThreadTabs();
		ctx.createDefaultPanel();
		quickConnectBar = new QuickConnectBar();
		siteListener = new CommandPanel();

		buildMenus();
		// buildToolBar takes the Site Manager action from menuItem, so the menus must be built
		// first.
		buildToolBar();

		primaryTabs = new ClosableTabbedPane(this, new TabIndexChecker(this, true));
		secondaryTabs = new ClosableTabbedPane(this, new TabIndexChecker(this, false));
		primaryTabs.addChangeListener(new TabChangeListener(this));
		secondaryTabs.addChangeListener(new TabChangeListener(this));
		// Needs both panes, so it comes after they are made.
		setTabPosition(options.tabPlacement);
		tabSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, primaryTabs, secondaryTabs);
		tabSplit.setBorder(null);
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The file panes get 70% of any added height; layoutPanes sets the weight again for each
		// position.
		mainSplit.setResizeWeight(0.7);
		mainSplit.setBorder(null);

		JPanel north = new JPanel();
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
		// Both get alignment 0 so that BoxLayout lines them up on the left edge. Mixed alignments
		// would shift one of them.
		toolBar.setAlignmentX(0);
		quickConnectBar.setAlignmentX(0);
		north.add(toolBar);
		north.add(quickConnectBar);
		monitorPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		statusBar = new JPanel(new BorderLayout());
		statusBar.add(siteListener, BorderLayout.NORTH);
		statusBar.add(statsPanel, BorderLayout.CENTER);
		statusBar.add(monitorPanel, BorderLayout.EAST);
		centerPanel = new JPanel(new BorderLayout());

		contentPane.setLayout(new BorderLayout());
		contentPane.add(north, BorderLayout.NORTH);
		contentPane.add(centerPanel, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		contentPane.addComponentListener(new ComponentResizeListener(this));

		// layoutMode, showMenu and showToolbar reach the options through applyConfig
		if (options.showMenu)
			window.getRootPane().setJMenuBar(menuBar);
		// The toolbar shows only when both flags are set.
		toolBar.setVisible(options.showToolbar && options.toolbarEnabled);
		statsPanel.setVisible(options.showStatusBar);
		siteListener.setVisible(options.viewCommandLine);
		quickConnectBar.setVisible(options.viewQuickConnectBar);
		// Needs centerPanel, mainSplit and tabSplit, which are all made above.
		layoutPanes();

		// A local tab on the left and a remote one on the right. Each side needs a tab, because
		// closeTab keeps the last one and tab 0 is read below.
		openSite(false, true, null, null, false);
		openSite(true, false, null, null, false);
		// The second openSite made the remote tab active. This makes the left local tab active
		// again.
		activateTab((BrowserTab) primaryTabs.getComponentAt(0), true);

		// Sizes the frame once the content is in place. The dividers wait for start, when the
		// panes have a size.
		loadLayout();
	}

	/** The JFrame that owns the dialogs: the window itself, the applet's host frame, or a hidden one. */
	private static JFrame findFrame(RootPaneContainer window) {
		if (window instanceof JFrame)
			return (JFrame) window;
		Component c = (Component) window;
		Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
		// An applet outside any JFrame gets a new JFrame that is never shown, so dialogs still
		// have an owner.
		return f instanceof JFrame ? (JFrame) f : new JFrame();
	}

	private void buildMenus() {
		menuBar = new JMenuBar();
		JMenu file = menu(StringUtil.tran("File"));
		file.add(new NewWindowAction(this));
		Action siteManager = new NamedAction(StringUtil.tran("Site Manager") + "...", AppContext.siteManagerIcon,
				StringUtil.tran("Site Manager"), null, "site_manager") {
			public void actionPerformed(ActionEvent e) {
				new SiteManagerDialog(AppContext.getInstance().mainFrame).setVisible(true);
			}
		};
		file.add(siteManager);
		// a second item on the same action, for the quick connect popup (a component has one parent)
		menuItem = new JMenuItem(siteManager);
		file.addSeparator();
		file.add(new ExitAction(this));

		JMenu edit = menu(StringUtil.tran("Edit"));
		edit.add(new SelectAllAction(this));
		edit.add(new UnselectAllAction(this));
		edit.add(new InvertSelectionAction(this));

		GlobalOptions options = GlobalOptions.getInstance();
		JMenu view = menu(StringUtil.tran("View"));
		commandLineItem = check(view, new CommandLineBarAction(this), options.viewCommandLine);
		quickConnectItem = check(view, new QuickConnectBarAction(this), options.viewQuickConnectBar);
		view.addSeparator();
		queuePanelItem = check(view, new QueuePanelAction(this), options.viewQueuePanel);
		JMenu position = new JMenu(StringUtil.tran("Queue Panel Position"));
		view.add(position);
		// Checked when queuePanelHPos is 2 or queuePanelVPos is 3, the values setQueuePanelLeft
		// and setQueuePanelBottom write.
		queueLeftItem = check(position, new QueuePanelLeftAction(this), options.queuePanelHPos == 2);
		queueBottomItem = check(position, new QueuePanelBottomAction(this), options.queuePanelVPos == 3);
		JMenu monitors = new JMenu(StringUtil.tran("Monitors"));
		view.add(monitors);
		// Both monitors start unchecked; none is made or shown until chosen.
		check(monitors, new MemoryMonitorAction(this), false);
		check(monitors, new SpeedMonitorAction(this), false);

		JMenu bookmarks = menu(StringUtil.tran("Bookmarks"));
		bookmarks.add(new ImportBookmarksAction(this));
		bookmarks.add(new ExportBookmarksAction(this));
		bookmarks.addSeparator();
		bookmarks.add(new CommitBookmarksAction(this));
		bookmarks.add(new RetrieveBookmarksAction(this));

		JMenu tools = menu(StringUtil.tran("Tools"));
		tools.add(new SynchronizeDirectoriesAction(this));
		tools.add(new CreateCrcAction(this));
		tools.add(new VerifyCrcAction(this));
		tools.addSeparator();
		tools.add(new BatchDownloadAction(this));
		tools.add(new TransferLogsAction(this));
		tools.add(new RawDirectoryAction(this));
		tools.add(new LockAction(this));
		// Unlock and Show Locks act on the active tab, as Lock does
		tools.add(new NamedAction(StringUtil.tran("Unlock"), null, null, null, "resource_unlock") {
			public void actionPerformed(ActionEvent e) {
				// The active tab is read at click time, and nothing happens without one.
				if (activeTab() != null)
					new UnlockAction(activeTab()).actionPerformed(e);
			}
		});
		tools.add(new NamedAction(StringUtil.tran("Show Locks"), null, null, null, "resource_locks") {
			public void actionPerformed(ActionEvent e) {
				if (activeTab() != null)
					new ShowLocksAction(activeTab()).actionPerformed(e);
			}
		});
		tools.addSeparator();
		tools.add(new DiskReportAction(this));
		tools.add(new ConfigWebStartAction(this));
		tools.add(new FtpServerAction(this));
		tools.add(new IdentServerAction(this));

		JMenu opts = menu(StringUtil.tran("Options"));
		opts.add(new GlobalOptionsAction(this));
		opts.add(new FiltersAction(this));
		opts.add(new MimeTypesAction(this));
		opts.addSeparator();
		opts.add(new CipherSettingsAction(this));
		opts.add(new ClientCertificatesAction(this));
		opts.add(new TrustedCertificatesAction(this));
		opts.add(new ExtraHostnamesAction(this));
		opts.addSeparator();
		opts.add(new SetMasterPasswordAction(this));
		opts.add(new ChangeMasterPasswordAction(this));
		opts.add(new ClearMasterPasswordAction(this));
		opts.addSeparator();
		opts.add(new ClearCacheAction(this));

		JMenu help = menu(StringUtil.tran("Help"));
		help.add(new HelpContentsAction(this));
		help.add(new SupportAction(this));
		help.add(new FeedbackAction(this));
		help.add(new CheckForUpdateAction(this));
		help.addSeparator();
		help.add(new AboutAction(this));
	}

	private JMenu menu(String name) {
		JMenu m = new JMenu(name);
		menuBar.add(m);
		return m;
	}

	private static JCheckBoxMenuItem check(JMenu menu, Action action, boolean selected) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setSelected(selected);
		menu.add(item);
		return item;
	}

	private void buildToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// The same action object as the File menu item, so the button and the item are enabled or
		// disabled together.
		toolBar.add(menuItem.getAction());
		toolBar.addSeparator();
		toolBar.add(new SynchronizeDirectoriesAction(this));
		toolBar.add(new TransferLogsAction(this));
		toolBar.add(new GlobalOptionsAction(this));
		toolBar.addSeparator();
		toolBar.add(new HelpContentsAction(this));
	}

	/** Places the file panes and the queue/log area as the view options say (queuePanelVPos 3 = below). */
	public final void layoutPanes() {
		GlobalOptions options = GlobalOptions.getInstance();
		// Emptied first so that tabSplit and queuePanel can move between the split and
		// centerPanel. A hidden queue leaves nothing in the split.
		centerPanel.removeAll();
		mainSplit.setTopComponent(null);
		mainSplit.setBottomComponent(null);
		if (options.viewQueuePanel) {
			// Any value but 1 puts the queue below, so both 3 and an unset value mean bottom.
			boolean bottom = options.queuePanelVPos != 1;
			mainSplit.setTopComponent(bottom ? (Component) tabSplit : queuePanel);
			mainSplit.setBottomComponent(bottom ? (Component) queuePanel : tabSplit);
			// Either way, the file panes get 70% of the added height.
			mainSplit.setResizeWeight(bottom ? 0.7 : 0.3);
			centerPanel.add(mainSplit, BorderLayout.CENTER);
		} else {
			centerPanel.add(tabSplit, BorderLayout.CENTER);
		}
		// Needed after removeAll and add so that the new tree is laid out and painted.
		centerPanel.revalidate();
		centerPanel.repaint();
	}

	/** The window is shown: first-run agreement, restored dividers, monitors. Also called init(). */
	public final void start() {
		GlobalOptions options = GlobalOptions.getInstance();
		AppContext ctx = AppContext.getInstance();
		if (options.firstRun && !options.agreeEula) {
			ProductChooserDialog chooser = new ProductChooserDialog(ctx.mainFrame);
			chooser.setVisible(true);
			// Set after the chooser has been shown, so it appears only on the first run.
			options.agreeEula = true;
			// the evaluation reminder belongs to the choice of evaluating Pro without a licence
			if (chooser.selectedOption == 0 && !ctx.licensed)
				new EvaluationDialog(ctx.mainFrame).setVisible(true);
		}
		// Here and not in the constructor: the window is showing, so the splits have a width to
		// place dividers in.
		applyLayout();
		BrowserTab tab = activeTab();
		if (tab != null && tab.focusComponent != null)
			tab.focusComponent.requestFocus();
	}

	/** Saves the state and stops the monitors; the window's host ends the program. */
	public final void close() {
		// A second call, from the menu and then the window, saves only once.
		if (closed)
			return;
		closed = true;
		saveState();
		// the unfinished queue is kept for the restore dialog at the next start
		if (AppContext.getInstance().scheduler != null)
			AppContext.getInstance().scheduler.saveQueue();
		if (memoryMonitor != null)
			memoryMonitor.stop();
		if (speedMonitor != null)
			speedMonitor.stop();
	}

	/** Exit menu item, window close button and the macOS Quit item. */
	public final void exit() {
		exitApplication(AppContext.getInstance().confirmOnExit);
	}

	/** Ends the program, after asking when confirm is set; the state is saved first. */
	public static void exitApplication(boolean confirm) {
		AppContext ctx = AppContext.getInstance();
		// Any answer but Yes, closing the dialog included, keeps the program running.
		if (confirm && JOptionPane.showConfirmDialog(ctx.mainFrame, StringUtil.tran("Are you sure you want to exit?"),
				ctx.appTitle, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// Without a main panel, nothing is saved, but the program still ends.
		if (ctx.mainPanel != null)
			ctx.mainPanel.close();
		System.exit(0);
	}

	// ------------------------------------------------------------------ tabs

	/**
	 * Opens a tab on one side (primary = left) and makes it the active tab: a remote tab when remote
	 * is set, else a local one. A remote tab reuses the side's selected remote tab while it is not
	 * connected. With an entry, the remote tab goes there (navigateTo(entry, refresh)).
	 */
	public final BrowserTab openSite(boolean remote, boolean primary, FileEntry entry, String title, boolean refresh) {
		JTabbedPane pane = primary ? primaryTabs : secondaryTabs;
		BrowserTab tab = (BrowserTab) pane.getSelectedComponent();
		// A new tab is made unless a remote tab is asked for and the side's selected tab is a
		// remote tab that is not connected. That tab is reused instead.
		if (!(remote && tab instanceof RemoteTab && !tab.isConnected())) {
			tab = newTab(remote, primary);
			pane.addTab(title != null ? title : remote ? StringUtil.tran("Remote") : StringUtil.tran("Local"),
					remote ? AppContext.connectIcon : AppContext.computerIcon, tab);
		}
		activateTab(tab, primary);
		// navigateTo applies to remote tabs only; an entry given for a local tab is ignored. The
		// entry must be a FileEntry3, or the cast fails.
		if (entry != null && tab instanceof RemoteTab)
			((RemoteTab) tab).navigateTo((FileEntry3) entry, refresh);
		return tab;
	}

	/** The one place where the panes' tabs are made. */
	protected BrowserTab newTab(boolean remote, boolean primary) {
		// Local tabs are DirectorySearchHost, the type that createCrc, verifyCrc and diskReport
		// test for.
		return remote ? (BrowserTab) new RemoteTab(primary) : new DirectorySearchHost(primary);
	}

	/** Selects the tab in its pane and makes it the side's tab and the active tab. */
	public final void activateTab(BrowserTab tab, boolean primary) {
		AppContext ctx = AppContext.getInstance();
		JTabbedPane pane = primary ? primaryTabs : secondaryTabs;
		if (pane.getSelectedComponent() != tab)
			pane.setSelectedComponent(tab);
		if (primary)
			ctx.primarySite = tab;
		else
			ctx.secondarySite = tab;
		// onSelected runs only when the active tab really changes, so activating the active tab
		// again does nothing more.
		if (ctx.selectedSite != tab) {
			ctx.setSelectedSite(tab);
			tab.onSelected();
		}
	}

	/** Closes a tab (its connection first); the last tab of a side stays. */
	public final void closeTab(BrowserTab tab) {
		JTabbedPane pane = tab.primary ? primaryTabs : secondaryTabs;
		// The last tab of a side is never removed. The activateTab below needs a selected tab, and
		// a null one would fail in it.
		if (pane.getTabCount() <= 1)
			return;
		// The connection is closed before the tab leaves the pane.
		if (tab.isConnected())
			tab.disconnect();
		pane.remove(tab);
		// The pane has already picked another tab after the removal; this makes it the side's tab
		// and the active tab.
		activateTab((BrowserTab) pane.getSelectedComponent(), tab.primary);
	}

	/** Tab placement of both panes (JTabbedPane TOP, LEFT, BOTTOM, RIGHT). */
	public final void setTabPosition(int position) {
		primaryTabs.setTabPlacement(position);
		secondaryTabs.setTabPlacement(position);
	}

	/** The active tab changed: the quick connect bar and the window title follow it. */
	public final void refreshSiteView() {
		BrowserTab tab = activeTab();
		if (tab == null)
			return;
		FileEntry3 dir = tab.getCurrentDirectory();
		quickConnectBar.showSite(dir);
		AppContext ctx = AppContext.getInstance();
		// Without a current folder, the title is the plain app title and version; otherwise " - "
		// and the folder name follow.
		ctx.mainFrame.setTitle(ctx.appTitle + " " + ctx.version + (dir != null ? " - " + dir.getName() : ""));
	}

	private static BrowserTab activeTab() {
		return (BrowserTab) AppContext.getInstance().selectedSite;
	}

	private static JTabbedPane[] panes() {
		MainFrame f = AppContext.getInstance().mainPanel;
		// Empty before the frame exists, so the static refreshers do nothing then.
		return f == null ? new JTabbedPane[0] : new JTabbedPane[] { f.primaryTabs, f.secondaryTabs };
	}

	/** Lists every tab of both panes again. */
	public static void refreshAll() {
		JTabbedPane[] p = panes();
		for (int i = 0; i < p.length; i++)
			for (int j = 0; j < p[i].getTabCount(); j++)
				((BrowserTab) p[i].getComponentAt(j)).refresh();
	}

	/** After a drag and drop between the panes: both visible tabs list again. */
	public static void updateView() {
		JTabbedPane[] p = panes();
		for (int i = 0; i < p.length; i++)
			if (p[i].getSelectedComponent() != null)
				((BrowserTab) p[i].getSelectedComponent()).refresh();
	}

	public static void selectAll() {
		BrowserTab tab = activeTab();
		if (tab != null)
			tab.fileTable.selectAll();
	}

	public static void unselectAll() {
		BrowserTab tab = activeTab();
		if (tab != null)
			tab.fileTable.clearSelection();
	}

	public static void invertSelection() {
		BrowserTab tab = activeTab();
		if (tab == null)
			return;
		JTable table = tab.fileTable;
		// Each row is flipped on its own, leaving the others alone. For example, with rows 0 and 2
		// of 4 selected, rows 1 and 3 end up selected.
		for (int row = 0; row < table.getRowCount(); row++) {
			if (table.isRowSelected(row))
				table.removeRowSelectionInterval(row, row);
			else
				table.addRowSelectionInterval(row, row);
		}
	}

	// ------------------------------------------------------------------ view toggles

	public final void setCommandLineVisible(boolean b) {
		// Kept in the options so that saveOptions stores it. validate lays the content pane out
		// again.
		GlobalOptions.getInstance().viewCommandLine = b;
		siteListener.setVisible(b);
		contentPane.validate();
	}

	public final void setQuickConnectBarVisible(boolean b) {
		GlobalOptions.getInstance().viewQuickConnectBar = b;
		quickConnectBar.setVisible(b);
		contentPane.validate();
	}

	public static void setQueuePanelVisible(boolean b) {
		GlobalOptions.getInstance().viewQueuePanel = b;
		MainFrame f = AppContext.getInstance().mainPanel;
		// Before the frame exists, only the option changes; the constructor's layoutPanes applies
		// it.
		if (f != null)
			f.layoutPanes();
	}

	/** The queue beside the logs: on the left (queuePanelHPos 2) or on the right (4). */
	public static void setQueuePanelLeft(boolean b) {
		GlobalOptions.getInstance().queuePanelHPos = b ? 2 : 4;
		MainFrame f = AppContext.getInstance().mainPanel;
		// While the queue is hidden, only the option changes.
		if (f != null && GlobalOptions.getInstance().viewQueuePanel)
			f.queuePanel.arrangePanes(GlobalOptions.getInstance().queuePanelHPos);
	}

	/** The queue and log area below the file panes (queuePanelVPos 3) or above them (1). */
	public final void setQueuePanelBottom(boolean b) {
		// 3 is below and 1 is above. layoutPanes treats any value but 1 as below.
		GlobalOptions.getInstance().queuePanelVPos = b ? 3 : 1;
		layoutPanes();
	}

	public final void setMemoryMonitorVisible(boolean b) {
		// Made on first use and kept, so a hidden monitor can be shown again.
		if (memoryMonitor == null)
			memoryMonitor = new MemoryMonitorPanel(new MemoryMonitor(), "K " + StringUtil.tran("total"), "K " + StringUtil.tran("used"));
		showMonitor(memoryMonitor, b);
	}

	public final void setSpeedMonitorVisible(boolean b) {
		if (speedMonitor == null)
			speedMonitor = new MemoryMonitorPanel(new ViewSizeTracker(), "K/s " + StringUtil.tran("max"), "K/s");
		showMonitor(speedMonitor, b);
	}

	private void showMonitor(MemoryMonitorPanel monitor, boolean b) {
		// Started only while shown and stopped before removal, so a hidden monitor does not keep
		// running.
		if (b) {
			monitorPanel.add(monitor);
			monitor.start();
		} else {
			monitor.stop();
			monitorPanel.remove(monitor);
		}
		// Needed after add and remove so that the status bar lays out again.
		statusBar.revalidate();
		statusBar.repaint();
	}

	private int lastSplitWidth = 0;

	/**
	 * Keeps the left/right split at its ratio while the window is resized: the divider has not moved
	 * yet (no resize weight), so its place over the previous width is the ratio to keep.
	 */
	public final void handleResize() {
		int width = tabSplit.getWidth() - tabSplit.getDividerSize();
		// Before the first layout the split has no width, so there is nothing to keep yet.
		if (width <= 0)
			return;
		// The first call only records the width. A divider dragged since the last call is picked
		// up, because the ratio is read from its current place. For example, a divider at 400 of
		// 1000 gives 0.4, which becomes 480 at a width of 1200.
		if (lastSplitWidth > 0)
			tabSplitRatio = (double) tabSplit.getDividerLocation() / lastSplitWidth;
		lastSplitWidth = width;
		tabSplit.setDividerLocation((int) (width * tabSplitRatio));
	}

	// ------------------------------------------------------------------ window state

	private static File layoutFile() {
		return new File(AppPaths.getConfigDir(), "layout.properties");
	}

	private Properties layout = new Properties();

	private void loadLayout() {
		File f = layoutFile();
		// With no file, the defaults below apply.
		if (f.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				layout.load(in);
			} catch (IOException e) {
				log.warn(e);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
		}
		JFrame frame = hostFrame();
		if (frame != null) {
			// 960 x 680 is used on the first run, or when the saved values are absent or not
			// numbers.
			frame.setSize(new Dimension(intValue("window.width", 960), intValue("window.height", 680)));
			// Without a saved position, the frame keeps its current place.
			if (layout.getProperty("window.x") != null)
				frame.setLocation(intValue("window.x", 0), intValue("window.y", 0));
		}
	}

	/** The frame whose size is kept: the window, or the applet host's frame (not a hidden owner). */
	private JFrame hostFrame() {
		JFrame frame = AppContext.getInstance().mainFrame;
		// The hidden owner made by findFrame is never displayable, so its size is neither restored
		// nor saved.
		return window instanceof JFrame || frame.isDisplayable() ? frame : null;
	}

	int intValue(String key, int def) {
		try {
			// An absent key gives null, which parseInt rejects, so it takes the default too.
			return Integer.parseInt(layout.getProperty(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Restores the dividers, once the panes have their size. */
	private void applyLayout() {
		// Only the exact text "true" maximizes, which is what saveLayout writes.
		if (hostFrame() != null && "true".equals(layout.getProperty("window.maximized")))
			hostFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
		String ratio = layout.getProperty("split.tabs");
		if (ratio != null)
			tabSplitRatio = Double.parseDouble(ratio);
		// The fraction form uses the split's current size, which is why this runs from start.
		tabSplit.setDividerLocation(tabSplitRatio);
		// Recorded so that the next handleResize works from this width and not from a stale one.
		lastSplitWidth = tabSplit.getWidth() - tabSplit.getDividerSize();
		if (layout.getProperty("split.main") != null)
			mainSplit.setDividerLocation(intValue("split.main", 0));
		else if (mainSplit.getParent() != null) // the file panes get the share of the resize weight
			mainSplit.setDividerLocation(mainSplit.getResizeWeight());
		// ThreadTabs is built before it has a width; without a saved place the queue gets half
		if (layout.getProperty("split.queue") != null)
			queuePanel.splitPane.setDividerLocation(intValue("split.queue", 0));
		else if (queuePanel.getParent() != null)
			queuePanel.splitPane.setDividerLocation(0.5);
	}

	/** Writes the options and the window's size and dividers (on exit and from the idle task). */
	public static void saveState() {
		MainFrame f = AppContext.getInstance().mainPanel;
		if (f != null)
			f.saveLayout();
		// The options are saved even when there is no frame.
		GlobalOptions.getInstance().saveOptions();
	}

	private void saveLayout() {
		JFrame frame = hostFrame();
		if (frame != null) {
			// Both bits must be set; a frame maximized in one direction only counts as not
			// maximized.
			boolean maximized = (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
			layout.setProperty("window.maximized", String.valueOf(maximized));
			// A maximized frame keeps the bounds saved before it was maximized, so restoring it
			// later goes back there.
			if (!maximized) {
				Rectangle r = frame.getBounds();
				layout.setProperty("window.x", String.valueOf(r.x));
				layout.setProperty("window.y", String.valueOf(r.y));
				layout.setProperty("window.width", String.valueOf(r.width));
				layout.setProperty("window.height", String.valueOf(r.height));
			}
		}
		// For example, a divider at 399 with a width of 810 and a divider of 10 gives 399.5 / 800
		// = 0.499375. That reads back as (int) 399.5 = 399.
		if (tabSplit.getWidth() > 0) {
			// the share of the width beside the divider, as setDividerLocation(double) reads it;
			// the half pixel keeps the divider in place from one start to the next
			tabSplitRatio = (tabSplit.getDividerLocation() + 0.5) / (tabSplit.getWidth() - tabSplit.getDividerSize());
			layout.setProperty("split.tabs", String.valueOf(tabSplitRatio));
		}
		// Only the splits in the window are written. A hidden one keeps the place loaded from the
		// file.
		if (mainSplit.getParent() != null)
			layout.setProperty("split.main", String.valueOf(mainSplit.getDividerLocation()));
		if (queuePanel.getParent() != null)
			layout.setProperty("split.queue", String.valueOf(queuePanel.getDividerLocation()));
		OutputStream out = null;
		try {
			// The whole file is rewritten. Keys not set during this run are still in layout from
			// loadLayout, so they survive.
			out = new FileOutputStream(layoutFile());
			layout.store(out, "DalriNex window layout");
		} catch (IOException e) {
			log.warn(e);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}

	// ------------------------------------------------------------------ menu commands

	private static JFrame frame() {
		return AppContext.getInstance().mainFrame;
	}

	/** Pro features stop here with the licence dialog while no licence is set. */
	private static boolean unlicensed() {
		if (AppContext.getInstance().licensed)
			return false;
		AppContext.getInstance().showLicenseDialog();
		// true means stop: the caller returns after the licence dialog.
		return true;
	}

	/** Another window: a second program started like this one (it passes its own start checks). */
	public static void newWindow() {
		// The same Java runtime as this program, and below the same class path.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		try {
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "dalrinex.ui.MainFrameWindow", "-n").start();
		} catch (IOException e) {
			AppUtils.showError(StringUtil.tran("Failed to open a new window"), e);
		}
	}

	public final void globalOptions() {
		GlobalOptionsDialog dialog = new GlobalOptionsDialog(frame());
		dialog.setVisible(true);
	}

	public static void about() {
		new AboutDialog(frame()).setVisible(true);
	}

	public static void helpContents() {
		AppUtils.openUrl(AppContext.manualUrl);
	}

	public static void support() {
		AppUtils.openUrl(AppContext.supportUrl);
	}

	public static void feedback() {
		AppUtils.openUrl(AppContext.forumUrl);
	}

	public static void checkForUpdate(boolean notifyIfCurrent) {
		new UpdateChecker(notifyIfCurrent).start();
	}

	/** The text of a URL (the published version number for the update check). */
	public static String readUrl(String url) throws IOException {
		URLConnection c = new URL(url).openConnection();
		// 15 seconds each for connecting and reading, so a silent server cannot hold the update
		// check forever.
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		try {
			StringBuffer text = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null)
				text.append(line).append('\n');
			// Lines are joined with line breaks and the whole is trimmed, so a one-line reply
			// comes back without its trailing break.
			return text.toString().trim();
		} finally {
			in.close();
		}
	}

	public static void addBatchDownload() {
		new BatchDownloadDialog(frame()).setVisible(true);
	}

	public static void transferLogs() {
		new LogViewDialog(frame()).setVisible(true);
	}

	public static void identServer() {
		new IdentServerDialog(frame()).setVisible(true);
	}

	public static void filters() {
		new FilterSettingsDialog(frame(), 0).setVisible(true);
	}

	public static void cipherSettings() {
		new CipherSettingsDialog(frame(), true).setVisible(true);
	}

	public static void clearCache() {
		new ClearSessionCacheDialog(frame()).setVisible(true);
	}

	public static void synchronizeDirectories() {
		if (unlicensed())
			return;
		new SyncDialog(frame(), null, false).setVisible(true);
	}

	public static void commitBookmarks() {
		if (unlicensed())
			return;
		new BookmarkSyncDialog(frame(), true).setVisible(true);
	}

	public static void retrieveBookmarks() {
		if (unlicensed())
			return;
		new BookmarkSyncDialog(frame(), false).setVisible(true);
	}

	public static void importBookmarks() {
		new BookmarkTransferDialog(frame(), false).setVisible(true);
	}

	public static void exportBookmarks() {
		if (unlicensed())
			return;
		new BookmarkTransferDialog(frame(), true).setVisible(true);
	}

	/** CRC files for the selected entries of the active local tab. */
	public static void createCrc() {
		BrowserTab tab = activeTab();
		if (tab instanceof DirectorySearchHost) {
			DirectorySearchHost local = (DirectorySearchHost) tab;
			// The .sfv file goes into the current folder, named after the one selected file or
			// else after the folder.
			FileEntry3 dir = local.getCurrentDirectory();
			FileEntry3[] selected = local.getSelectedEntries();
			// With no folder or nothing selected, no file is written.
			if (dir == null || selected == null || selected.length == 0)
				return;
			// For example, one selected file a.iso gives a.iso.sfv, and several give the folder's
			// name plus .sfv.
			String name = selected.length == 1 ? selected[0].getName() : dir.getName();
			if (name == null || name.length() == 0)
				name = "checksums";
			local.fileModel.createCrcFile(FileEntry3.resolve(dir, name + ".sfv"), Arrays.asList(selected));
		}
	}

	public static void verifyCrc() {
		if (unlicensed())
			return;
		BrowserTab tab = activeTab();
		if (tab instanceof DirectorySearchHost) {
			DirectorySearchHost local = (DirectorySearchHost) tab;
			local.fileModel.verifyCrcFiles(Arrays.asList(local.getSelectedEntries()));
		}
	}

	/** Options > Extra Allowed Hostnames: the hostname tab of the filters dialog. */
	public static void extraAllowedHostnames() {
		new FilterSettingsDialog(frame(), 1).setVisible(true);
	}

	/** Tools > FTP Server: the server program is started by Java Web Start from its jnlp URL. */
	public static void launchFtpServer() {
		SystemLauncher.launch("javaws", AppContext.getInstance().serverJnlpUrl, null, null);
	}

	/** Tools > Java Web Start settings: the Web Start control panel. */
	public static void configJavaWebStart() {
		SystemLauncher.launch("javaws", "-viewer", null, null);
	}

	/** Tools > Disk Report: what each entry of the active local folder takes, largest first, and the disk's space. */
	public static void diskReport() {
		BrowserTab tab = activeTab();
		// Outside a local tab, or without a current folder, the report covers the user's home
		// folder.
		final File dir = tab instanceof DirectorySearchHost && tab.getCurrentDirectory() != null
				? tab.getCurrentDirectory().toFile() : new File(System.getProperty("user.home"));
		// Sizes are summed on this worker thread. The dialog is built on the event thread through
		// invokeLater.
		new Thread("Disk Report") {
			public void run() {
				File[] entries = dir.listFiles();
				// listFiles gives null for a folder that cannot be read; the report then lists no
				// entries and a total of 0.
				final long[] sizes = new long[entries == null ? 0 : entries.length];
				long total = 0;
				Integer[] order = new Integer[sizes.length];
				for (int i = 0; i < sizes.length; i++) {
					sizes[i] = diskUsage(entries[i]);
					total += sizes[i];
					order[i] = new Integer(i);
				}
				Arrays.sort(order, new java.util.Comparator() {
					public int compare(Object a, Object b) {
						// Compared by sign and not by casting the difference to int, which would
						// overflow for gaps over 2 GB. b minus a gives largest first.
						long d = sizes[((Integer) b).intValue()] - sizes[((Integer) a).intValue()];
						return d > 0 ? 1 : d < 0 ? -1 : 0;
					}
				});
				final StringBuffer text = new StringBuffer(dir.getAbsolutePath() + "\n"
						+ StringUtil.tran("Total") + ": " + AppUtils.formatByteSize(total) + "\n"
						+ StringUtil.tran("Free") + ": " + AppUtils.formatByteSize(dir.getUsableSpace()) + " / "
						+ AppUtils.formatByteSize(dir.getTotalSpace()) + "\n\n");
				for (int i = 0; i < order.length; i++) {
					int k = order[i].intValue();
					text.append(AppUtils.formatByteSize(sizes[k])).append('\t').append(entries[k].getName())
							.append(entries[k].isDirectory() ? File.separator : "").append('\n');
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						javax.swing.JTextArea area = new javax.swing.JTextArea(text.toString(), 20, 50);
						area.setEditable(false);
						JOptionPane.showMessageDialog(frame(), new javax.swing.JScrollPane(area), StringUtil.tran("Disk Report"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		}.start();
	}

	/** Bytes a file or folder takes; links are counted as themselves and not followed. */
	static long diskUsage(File file) {
		// Linked folders are not entered, so a link loop cannot recurse forever.
		File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
		// A plain file, a link, or a folder that cannot be listed counts as its own length.
		if (children == null)
			return file.length();
		long size = 0;
		for (int i = 0; i < children.length; i++)
			size += diskUsage(children[i]);
		return size;
	}

	/** Options > MIME Types: the programs that open a file type (extension), edited in the program chooser. */
	public static void mimeTypes() {
		javax.swing.JComboBox typeCombo = new javax.swing.JComboBox(
				new java.util.TreeSet(FileAssociations.createInstance().associations.keySet()).toArray());
		typeCombo.setEditable(true);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new javax.swing.JLabel(StringUtil.tran("File extension") + ":"), BorderLayout.WEST);
		panel.add(typeCombo, BorderLayout.CENTER);
		if (JOptionPane.showConfirmDialog(frame(), panel, StringUtil.tran("MIME Types"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		Object type = typeCombo.getSelectedItem();
		// A blank entry is ignored, and the extension is trimmed before use.
		if (type != null && !type.toString().trim().equals(""))
			new ProgramChooserDialog(frame(), type.toString().trim()).setVisible(true);
	}

	public static void clientCertificates() {
		new CertificatesDialog(frame(), true).setVisible(true);
	}

	public static void trustedCertificates() {
		new CertificatesDialog(frame(), false).setVisible(true);
	}

	public final void setMasterPassword() {
		// The old key is asked for only when the user already has one; otherwise the current key
		// is taken.
		masterPassword(StringUtil.tran("Set Master Password"), userMasterKey());
	}

	public static void changeMasterPassword() {
		masterPassword(StringUtil.tran("Change Master Password"), true);
	}

	/** Back to the program's own key: the passwords are then readable without a prompt. */
	public static void clearMasterPassword() {
		// Nothing to clear while the default key or the register code is in use.
		if (!userMasterKey())
			return;
		PasswordDialog d = new PasswordDialog("Master key for site manager", false);
		d.setVisible(true);
		if (!d.cancelled)
			rekey(d.password, GlobalOptions.getInstance().getDecodedRegisterCode());
	}

	/** Whether the site passwords are under a key of the user's. */
	private static boolean userMasterKey() {
		String key = BookmarkManager.getInstance().masterPassword;
		GlobalOptions o = GlobalOptions.getInstance();
		// A null key, or one equal to either built-in key, counts as not the user's.
		return key != null && !key.equals(o.defaultMasterKey) && !key.equals(o.getDecodedRegisterCode());
	}

	/** The old key is asked for when askOld is set, else the current one is taken. */
	private static void masterPassword(String title, boolean askOld) {
		ChangePasswordDialog d = new ChangePasswordDialog(frame(), title,
				new String[] { StringUtil.tran("The master password encrypts the site passwords") }, askOld);
		d.setVisible(true);
		if (d.cancelled)
			return;
		String key = new String(d.newPassword.getPassword());
		// An empty or mismatched new password stops here, before anything is re-encrypted.
		if (key.equals("") || !key.equals(new String(d.confirmPassword.getPassword()))) {
			JOptionPane.showMessageDialog(frame(), StringUtil.tran("The passwords are empty or do not match"));
			return;
		}
		rekey(new String(d.oldPassword.getPassword()), key);
	}

	private static void rekey(String oldKey, String newKey) {
		BookmarkManager bm = BookmarkManager.getInstance();
		// Saved only when changeMasterKey reports success; otherwise nothing is written.
		if (bm.changeMasterKey(oldKey, newKey))
			bm.save(false);
		else
			JOptionPane.showMessageDialog(frame(), StringUtil.tran("Incorrect password entered?"));
	}

	/** WebDAV lock of the selected entries of the active remote tab (the lock dialog first). */
	public static void lock() {
		BrowserTab tab = activeTab();
		if (tab instanceof RemoteTab)
			((RemoteTab) tab).fileModel.executeWithOptions();
	}
}
