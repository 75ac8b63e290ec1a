package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.XMLReader;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * Singleton holding shared UI state, build flags, icons, translated labels and helpers used across
 * the application.
 */
public class AppContext {

//	log
private static Log log = LogFactory.getLog(AppContext.class);

//	build flavour flags
	public static boolean nightlyBuild = false;
	public static boolean betaBuild = false;

//	application version string
	public String version = "1.65a";
	public static String buildDate = "12/12/2011";

//	licence state: the one flag, set only by LicenseValidator on a valid key
	public boolean licensed = false;

//	licence key given with -key or the applet's key parameter; it replaces the stored one
	public String licenseKey = null;

//	salt of the licence fingerprint; the code holds no value for it, so no key validates
	public String licenseSalt;

//	host the applet was loaded from, checked for vendor site licences
	public String licenseDomain = null;

//	date after which the standalone start refuses to run (same form as buildDate)
	public static String expiryDate = buildDate;

//	id of this client, extended at start
	public String clientId = "";

//	build flags for test and debug output
	public static boolean testMode = false;
	public static boolean debugMode = false;

//	whether image files show a thumbnail as their icon
	public boolean showImageThumbnails = false;

//	open browser tabs, in order, for the log markers
	public java.util.List tabs = null;

//	last message and error to be shown in the status bar
	public String lastMessage = null;
	public String lastError = null;

//	name used by the application
	public String appTitle = "DalriNex"+(betaBuild?" Beta":nightlyBuild?" Nightly":"");

//	location of web resources
	public static String indexUrl = ImageLoader.HOME_PAGE+"index.htm";
	public static String purchaseUrl = ImageLoader.HOME_PAGE+"purchase.htm";
	/**
	 * Static URLs are built once when the class loads, from the flags' values at that moment.
	 * Changing betaBuild or nightlyBuild later does not change them; beta takes precedence over
	 * nightly.
	 */
	public static String versionCheckUrl = ImageLoader.HOME_PAGE+(betaBuild?"v_beta.php":nightlyBuild?"v_nightly.php":"v.php");
	public static String supportUrl = ImageLoader.HOME_PAGE+"support.htm";
	public static String manualUrl = ImageLoader.HOME_PAGE+"manual.htm";
	public static String featuresUrl = ImageLoader.HOME_PAGE+"features.htm";
	public static String downloadUrl = ImageLoader.HOME_PAGE+(betaBuild?"download_beta.htm":nightlyBuild?"download_nightly.htm":"download.htm");
	public static String forumUrl = ImageLoader.HOME_PAGE+"forum/";

	public String clientJnlpUrl = ImageLoader.HOME_PAGE+"dalrinex"+(betaBuild?"_beta":nightlyBuild?"_nightly":"")+".jnlp";
	/**
	 * The server launch file has no beta variant; a beta build falls back to the plain name.
	 */
	public String serverJnlpUrl = ImageLoader.HOME_PAGE+"crossftpserver"+(nightlyBuild?"_nightly":"")+".jnlp";

	public static String proEdition = "Pro";

//	logger activation flag
	public boolean logEnabled = true;

//	flag to confirm application exit
	public boolean confirmOnExit = true;

//	last directory used in a file open/save dialog
	public String lastDirectory = null;

//	last used file
	public String lastFile = null;

//	count of incoming messages
	public int messageCount = 0;

//	session start time
	public long startTime = 0;

//	name of the product
	public String productName = "DalriNex";

//	maximum number of lines allowed for the status panel
	private static int maxLogLines = 500;

//	number of bytes in a megabyte
	public static long bytesPerMegabyte = 1048576;

	public static Set sessionSet = null;

//	singleton instance
	private static AppContext instance = null;

	public static int threadCount = 4;

	public static int maxConnections = 4;

//	file icon provider
	public FileIconProvider localFileView = null;

//	main application frame
	public JFrame mainFrame = null;

//	main panel
	public MainFrame mainPanel = null;

//	transfer stats panel
	public TransferStatsPanel queuePanel = null;

	public WorderView statusPanel = null;

//	message pane
	public JTextPane messagePane = null;

//	flag to indicate unsaved changes
	public boolean dirty = false;

//	column widths of the file panels
	public static int[] columnWidths = {150, 70, 90, 90, 30};

//	header of the file panels
	public static String[] columnNames = null;

//	column widths of the queue table
	public static int[] tableColumnWidths = {22, 22, 190, 40, 70, 60, 70, 50, 50, 150, 100};

//	header of the queue table
	public static String[] queueColumnNames = null;

//	sort column indexes for the file tables
	public static int[] sortColumns = {0, 1, 2, 3};

//	index of the hidden columns
	public static int[] hiddenColumns = {0, 1, 3, 4};

//	disabled color
	public static Color disabledColor = Color.LIGHT_GRAY;

//	highlight color
	public static Color highlightColor = Color.PINK;

//	warning color
	public static Color warningColor = Color.YELLOW;

//	color of inactive items
	public static Color inactiveColor = Color.GRAY;

//	labels of the file exists rules: ask, overwrite, skip, resume, rename
	public static String[] overwriteOptions = { StringUtil.tran("Ask"), StringUtil.tran("Overwrite"),
		StringUtil.tran("Skip"), StringUtil.tran("Resume"), StringUtil.tran("Rename") };

//	left site
	public ErrorReporter primarySite = null;

//	right site
	public ErrorReporter secondarySite = null;

//	currently selected site
	public ErrorReporter selectedSite = null;

//	a listing outside the two panes that the idle session check keeps up to date (none is opened)
	public CrossTab crossTab = null;

//	index of the selected site in tabs (-1: none), and where a single selected file is shown
	public int currentPanelIndex = -1;
	public final BrowserPanel browserPanel = new BrowserPanel();

//	transfer manager
	public DownloadQueue scheduler = null;

	public ThreadTabs toolBar = null;

//	status pane showing the messages
	public JTextPane statusPane;

	public static String currentTitle = null;

	public static String[] recentItems = null;

//	default text panel
	private TextPaneLogger defaultTextPanel = null;

//	locale specific strings
	public static String nameLabel = null;
	public static String sizeLabel = null;
	public static String fileTypeLabel = null;
	public static String lastModifiedLabel = null;
	public static String attributesLabel = null;
	public static String newFolderSeparator = null;
	public static String newFolderErrorMessage = null;
	public static String normalFileLabel = null;
	public static String folderLabel = null;

//	icons used by the panels
	public static Icon directoryIcon = null;
	public static Icon fileIcon = null;
	public static Icon computerIcon = null;
	public static Icon hardDriveIcon = null;
	public static Icon floppyIcon = null;
	public static Icon newFolderIcon = null;
	public static Icon newFolderBigIcon = null;
	public static Icon upFolderIcon = null;
	public static Icon actionsIcon = null;
	public static Icon actionsBigIcon = null;
	public static Icon secureIcon = null;
	public static Icon newTabIcon = null;
	public static Icon viewIcon = null;
	public static Icon viewBigIcon = null;
	public static Icon searchIcon = null;
	public static Icon archiveIcon = null;
	public static Icon bucketIcon = null;
	public static Icon bucketMountedIcon = null;
	public static Icon bucketDownloadIcon = null;
	public static Icon bucketStreamingIcon = null;
	public static Icon bucketBothIcon = null;
	public static Icon connectIcon = null;
	public static Icon connectBigIcon = null;
	public static Icon disconnectIcon = null;
	public static Icon disconnectBigIcon = null;
	public static Icon editIcon = null;
	public static Icon editBigIcon = null;
	public static Icon trashBigIcon = null;
	public static Icon siteManagerIcon = null;
	public static Icon refreshIcon = null;
	public static Icon refreshBigIcon = null;
	public static Icon nextIcon = null;
	public static Icon previousIcon = null;
	public static Icon zoomInIcon = null;
	public static Icon zoomOutIcon = null;
	public static Icon zoomFitIcon = null;
	public static Icon rotateLeftIcon = null;
	public static Icon rotateRightIcon = null;
	public static Icon startIcon = null;
	public static Icon startBigIcon = null;
	public static Icon pauseIcon = null;
	public static Icon pauseBigIcon = null;
	public static Icon abortIcon = null;
	public static Icon abortBigIcon = null;
	public static Icon transferIcon = null;
	public static Icon arrowFxpIcon = null;
	public static Icon dirRightIcon = null;
	public static Icon arrowUpIcon = null;
	public static Icon arrowDownIcon = null;
	public static Icon syncIcon = null;
	public static Icon chmodIcon = null;
	public static Icon dirLeftIcon = null;
	public static Icon dirRightSecondIcon = null;
	public static Icon dirEqualIcon = null;
	public static Icon dirUnequalIcon = null;
	public static Icon dirDeleteIcon = null;
	public static Icon closeHooveredIcon = null;
	public static Icon closePressedIcon = null;
	public static Icon deleteIcon = null;
	public static Icon statusFailIcon = null;
	public static Icon statusQueuingIcon = null;
	public static Icon statusTransferringIcon = null;
	public static Icon statusScheduledIcon = null;
	public static Icon logoPaneIcon = null;
	public static Icon connectBigAltIcon = null;
	public static Icon logoBigIcon = null;
	public static Icon proIcon = null;
	public static Icon serverLogoIcon = null;
	public static Icon javaIcon = null;
	public static Icon historyIcon = null;
	public static Icon collapsedIcon = null;
	public static Icon bookmarkIcon = null;
	public static Icon bookmarksGenericIcon = null;
	public static Icon bookmarksGenericDisabledIcon = null;
	public static Icon bookmarksSecureIcon = null;
	public static Icon bookmarksSecureDisabledIcon = null;
	public static Icon bookmarksBonjourIcon = null;
	public static Icon bookmarksQuickIcon = null;
	public static Icon noFavicon = null;
	public static Icon unknownSiteIcon = null;
//	no image exists for these, so they stay empty
	public static Icon CLEAR_ICON = null;
	public static Icon CLEAR_HISTORY_ICON = null;
	public static Icon MOVE_ICON = null;
	public static Icon QUEUE_ICON = null;
	public static Icon RECONNECT_ICON = null;
	public static Icon addIcon = null;
	public static Icon defaultIcon = null;
	public static Icon groupIcon = null;
	public static Icon iconGo = null;
	public static Icon iconOther = null;
	public static Icon openUrlIcon = null;
	public static Icon runIcon = null;
	public static Icon remoteRunIcon = null;
	public static Icon threadIcon = null;
	public static Icon workerIcon = null;

//	cursors
	public static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	public static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	public static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	public static Cursor DRAG_CURSOR = new Cursor(Cursor.MOVE_CURSOR);

//	file chooser instance
	private JFileChooser fileChooser = null;

//	profile name => profile data (SiteProfile)
	public Hashtable siteProfiles = new Hashtable();

//	bookmark table
	public Hashtable bookmarkTable = new Hashtable();

//	xml reader instance
	public static XMLReader xmlReader = null;

//	reset singleton instance of the app context
	public static void resetInstance() {
		AppContext.instance = null;
	}

//	static access to the singleton instance
	public static AppContext getInstance() {
		// Created lazily on first call. After resetInstance the next call builds a fresh context,
		// while callers holding the old reference keep it.
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

//	singleton accessor to the file icon provider
	public final FileIconProvider getLocalFileView() {
		// Built on the shared file chooser, so the chooser is created first if needed.
		if (localFileView == null) {
			localFileView = new FileIconProvider(getFileChooser());
		}
		return localFileView;
	}

//	checks if the specified functionality can be accessed for the item with the specified access
	public static boolean isAllowedAccess(int op, int entryType, int access, int section) {
		// Permission table by entry type, then access, then section. The op argument only matters
		// for entry type 1 in section 3. Entry type 8 ignores access and allows sections 0 to 2.
		// Every combination not listed returns false.
		switch (entryType) {
			case 0:
			case 1:
			case 2:
				switch (access) {
					case 0:
						switch (section) {
							case 0:
							case 1:
							case 2:
							case 4:
								return true;
							// Section 3 is reachable only here with access 0, and for entry type 3
							// with access 0.
							case 3:
//								operations 8 and 9 are refused for entry type 1
								return !((op == 8 || op == 9) && entryType == 1);
						}
						break;

					case 1:
					case 2:
						switch (section) {
							case 0:
							case 1:
							case 2:
							case 4:
								return true;
						}
						break;
				}
				break;

			case 3:
				switch (access) {
					case 0:
						switch (section) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
								return true;
						}
						break;

					case 1:
					case 2:
						switch (section) {
							case 0:
							case 1:
							case 2:
							case 4:
								return true;
						}
						break;
				}
				break;

			case 8:
				switch (section) {
					case 0:
					case 1:
					case 2:
						return true;
				}
				break;
			}
		return false;
	}

//	compares the first and second size and returns the equality result as a code
	public static int compareSizes(long item1Length, long item2Length) {
		// Result codes: 0 when the first size is larger, 1 when equal, 2 when the second is
		// larger. For example, (10, 5) gives 0 and (5, 10) gives 2.
		if (item2Length < item1Length) {
			return 0;
		}

		if (item2Length == item1Length) {
			return 1;
		}

		return 2;
	}

//	creates a text pane logger for the selection, or returns the default one
	public final TextPaneLogger createItemPanel(ErrorReporter selection) {
		// With no selection this returns the shared default logger, which stays null until
		// createDefaultPanel has run.
		if (selection == null) {
			return defaultTextPanel;
		}

		TextPaneLogger itemPanel = new TextPaneLogger(statusPane);
		itemPanel.selection = selection;
		// Per-item loggers take their side from the pane; the default logger has no side.
		itemPanel.setStatus(selection.isPrimary(), true);
		return itemPanel;
	}

//	creates a default item panel
	public final void createDefaultPanel() {
		defaultTextPanel = new TextPaneLogger(statusPane);
		defaultTextPanel.setStatus(true, false);
	}

//	returns the shared file chooser, creating it on first use
	public final synchronized JFileChooser getFileChooser() {
		// One chooser is shared and created once under the lock; hidden files are not listed.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setFileHidingEnabled(true);
		}
		return fileChooser;
	}

//	returns an existing site profile or an empty profile
	public final SiteProfile getSiteProfile(String name) {
		// Hashtable rejects a null key with NullPointerException. A name that is not present gives
		// the unknown-site profile instead of null.
		SiteProfile profile = (SiteProfile)siteProfiles.get(name);
		if (profile == null) {
			profile = SiteProfile.getUnknownSite();
		}
		return profile;
	}

//	adds the specified message to the status panel
	public final void appendMessage(JTextPane statusPane, String message, int style, int mode, String prefix) {
		StyledDocument doc = (StyledDocument)statusPane.getDocument();

//		choose the right style
		Style forwardStyle = null;
		// These style names must match the ones registered in setupStatusPane. Any unknown style
		// code falls back to infoStyle.
		switch (style) {
			case 1:
				forwardStyle = doc.getStyle("commandStyle");
				break;
			case 2:
				// Replies are coloured by side: mode 1 is left, mode 2 is right, and any other
				// mode reuses the command colour.
				if (mode == 1) {
					forwardStyle = doc.getStyle("leftReplyStyle");
				} else if (mode == 2) {
					forwardStyle = doc.getStyle("rightReplyStyle");
				} else {
					forwardStyle = doc.getStyle("commandStyle");
				}
				break;
			case 3:
				forwardStyle = doc.getStyle("infoStyle");
				break;
			case 4:
				forwardStyle = doc.getStyle("queueCompleteStyle");
				break;
			case 5:
				forwardStyle = doc.getStyle("errorStyle");
				break;
			default:
				forwardStyle = doc.getStyle("infoStyle");
				System.out.println("Default style used.");
			break;
		}

		String padding = prefix;

		// Appending and trimming happen under the document lock, so callers that lock the same
		// document never see a half-trimmed log.
		synchronized (doc) {
//			append the string to the document
			try {
				// The prefix and message are joined by one space, so an empty prefix still gives a
				// leading space: prefix "" and message "ok" append " ok\n".
				doc.insertString(doc.getLength(), padding+" "+message+'\n', forwardStyle);
			} catch (Exception e) {
				log.error(e);
			}

//			delete the first lines while the limit is exceeded
			Element root = statusPane.getDocument().getDefaultRootElement();
			// Each paragraph element of the document is one appended line. Lines are dropped from
			// the top until at most maxLogLines remain, so the pane holds a rolling window of
			// recent messages.
			while (root.getElementCount() > maxLogLines) {
				Element firstLine = root.getElement(0);
//				remove the first line
				try {
					// Removing up to the first element's end offset also removes its newline, so
					// the next line becomes element 0.
					statusPane.getDocument().remove(0, firstLine.getEndOffset());
				} catch (BadLocationException ex) {
					log.error(ex);
				}
			}

//			auto-scroll the message pane
			if (statusPane == messagePane) {
//				put the caret at the end for replies, info and errors
				if (style == 2 || style == 3 || style == 5) {
					statusPane.setCaretPosition(doc.getLength());
				}
			}
		}
	}

//	styles the specified pane
	public static void setupStatusPane(JTextPane statusPane, boolean showProductName) {
		statusPane.setEditable(false);
		statusPane.addMouseListener(new EditorFocusListener(statusPane));

//		create a default style
		StyledDocument doc = (StyledDocument)statusPane.getDocument();
		Style statusPaneStyle = doc.addStyle("statusPaneStyle", null);
		StyleConstants.setItalic(statusPaneStyle, false);
		StyleConstants.setBold(statusPaneStyle, false);

//		set default colors and fonts
		Font logFont = GlobalOptions.getInstance().getLogFont();
		StyleConstants.setFontFamily(statusPaneStyle, logFont.getFontName());
		StyleConstants.setFontSize(statusPaneStyle, logFont.getSize());
		StyleConstants.setForeground(statusPaneStyle, Color.BLACK);

//		create a command style
		Style commandStyle = doc.addStyle("commandStyle", statusPaneStyle);
		StyleConstants.setForeground(commandStyle, new Color(GlobalOptions.getInstance().logCommandColor));

//		create left reply style
		Style leftReplyStyle = doc.addStyle("leftReplyStyle", statusPaneStyle);
		StyleConstants.setForeground(leftReplyStyle, new Color(GlobalOptions.getInstance().logLeftReplyColor));

//		create right reply style
		Style rightReplyStyle = doc.addStyle("rightReplyStyle", statusPaneStyle);
		StyleConstants.setForeground(rightReplyStyle, new Color(GlobalOptions.getInstance().logRightReplyColor));

//		create an information style
		Style infoStyle = doc.addStyle("infoStyle", statusPaneStyle);
		StyleConstants.setForeground(infoStyle, new Color(GlobalOptions.getInstance().logInfoColor));

//		create a queue complete style
		Style queueCompleteStyle = doc.addStyle("queueCompleteStyle", statusPaneStyle);
		// This colour is fixed, unlike the others, which come from the global options.
		StyleConstants.setForeground(queueCompleteStyle, Color.MAGENTA);

//		create an error style
		Style errorStyle = doc.addStyle("errorStyle", statusPaneStyle);
		StyleConstants.setForeground(errorStyle, new Color(GlobalOptions.getInstance().logErrorColor));

		// The banner goes through appendMessage with the info style, so the pane must already have
		// its styles, created above.
		if (showProductName) {
			AppContext instance = AppContext.getInstance();
			String message = instance.appTitle+" "+instance.version;
			instance.appendMessage(statusPane, message, 3, TextPaneLogger.MODE_NONE, "");
		}
	}

//	loads the icons into memory
	public static void loadIcons() {
//		directory & file images
		if (GlobalOptions.getInstance().fileSystemIcon)
			directoryIcon = UIManager.getIcon("FileView.directoryIcon");
		// The look-and-feel icon is tried first only when file-system icons are enabled. The
		// bundled image fills in when none was obtained. The field is static, so a later call
		// without that option keeps whatever icon an earlier call loaded.
		if (directoryIcon == null)
			directoryIcon = ImageLoader.installIcon("directoryIcon.png");

		if (GlobalOptions.getInstance().fileSystemIcon)
			fileIcon = UIManager.getIcon("FileView.fileIcon");
		if (fileIcon == null)
			fileIcon = ImageLoader.installIcon("fileIcon.png");

		computerIcon = UIManager.getIcon("FileView.computerIcon");
		hardDriveIcon = UIManager.getIcon("FileView.hardDriveIcon");
		floppyIcon = UIManager.getIcon("FileView.floppyDriveIcon");

		newFolderIcon = UIManager.getIcon("FileChooser.newFolderIcon");
		newFolderBigIcon = ImageLoader.installIcon("newFolderBig.png");

//		up folder icon changes for vista
		if (GlobalOptions.getInstance().fileSystemIcon)
			upFolderIcon = UIManager.getIcon("FileChooser.upFolderIcon");
		// On Windows Vista the look-and-feel up-folder icon is replaced by a bundled variant. A
		// bundled default is used when there is none.
		if (upFolderIcon == null)
			upFolderIcon = ImageLoader.installIcon("upFolder.png");
		else if (SystemLauncher.isWindowsVista())
			upFolderIcon = ImageLoader.installIcon("upFolderWin6.png");

		UIManager.getIcon("FileChooser.homeFolderIcon");
		UIManager.getIcon("FileChooser.detailsViewIcon");
		UIManager.getIcon("FileChooser.listViewIcon");

		actionsIcon = ImageLoader.installIcon("actions.png");
		actionsBigIcon = ImageLoader.installIcon("actionsBig.png");

		secureIcon = ImageLoader.installIcon("secure.png");
		newTabIcon = ImageLoader.installIcon("newTab.png");
		ImageLoader.installIcon("newTabBig.png");

		viewIcon = ImageLoader.installIcon("view.png");
		viewBigIcon = ImageLoader.installIcon("viewBig.png");

		searchIcon = ImageLoader.installIcon("search.png");

		archiveIcon = ImageLoader.installIcon("archive.png");
		bucketIcon = ImageLoader.installIcon("bucket.png");
		bucketMountedIcon = ImageLoader.installIcon("bucketMounted.png");
		bucketDownloadIcon = ImageLoader.installIcon("bucketDownloadDist.png");
		bucketStreamingIcon = ImageLoader.installIcon("bucketStreamingDist.png");
		bucketBothIcon = ImageLoader.installIcon("bucketBothDist.png");

		connectIcon = ImageLoader.installIcon("connect.png");
		connectBigIcon = ImageLoader.installIcon("connectBig.png");

		disconnectIcon = ImageLoader.installIcon("disconnect.png");
		disconnectBigIcon = ImageLoader.installIcon("disconnectBig.png");

		editIcon = ImageLoader.installIcon("edit.png");
		editBigIcon = ImageLoader.installIcon("editBig.png");

		trashBigIcon = ImageLoader.installIcon("trashBig.png");

		siteManagerIcon = ImageLoader.installIcon("siteManager.png");

		startIcon = ImageLoader.installIcon("start.png");
		startBigIcon = ImageLoader.installIcon("startBig.png");
		pauseIcon = ImageLoader.installIcon("pause.png");
		pauseBigIcon = ImageLoader.installIcon("pauseBig.png");
		abortIcon = ImageLoader.installIcon("abort.png");
		abortBigIcon = ImageLoader.installIcon("abortBig.png");
		ImageLoader.installIcon("stop.png");

		refreshIcon = ImageLoader.installIcon("refresh.png");

		nextIcon = ImageLoader.installIcon("next.png");
		previousIcon = ImageLoader.installIcon("previous.png");
		zoomInIcon = ImageLoader.installIcon("zoomIn.png");
		zoomOutIcon = ImageLoader.installIcon("zoomOut.png");
		zoomFitIcon = ImageLoader.installIcon("zoomFit.png");
		rotateLeftIcon = ImageLoader.installIcon("rotateLeft.png");
		rotateRightIcon = ImageLoader.installIcon("rotateRight.png");

		refreshBigIcon = ImageLoader.installIcon("refreshBig.png");

		transferIcon = ImageLoader.installIcon("transfer.png");
		ImageLoader.installIcon("transferBig.png");
		ImageLoader.installIcon("thumb.png");

		arrowFxpIcon = ImageLoader.installIcon("arrow_fxp.png");

		dirRightIcon = ImageLoader.installIcon("dir_right.png");

		arrowUpIcon = ImageLoader.installIcon("arrow_up.png");
		arrowDownIcon = ImageLoader.installIcon("arrow_down.png");

		dirLeftIcon = ImageLoader.installIcon("dir_left.png");
		dirRightSecondIcon = ImageLoader.installIcon("dir_right.png");
		dirEqualIcon = ImageLoader.installIcon("dir_equal.png");
		dirUnequalIcon = ImageLoader.installIcon("dir_unequal.png");
		dirDeleteIcon = ImageLoader.installIcon("dir_delete.png");

		closeHooveredIcon = ImageLoader.installIcon("closeHoovered.png");
		closePressedIcon = ImageLoader.installIcon("closePressed.png");

		syncIcon = ImageLoader.installIcon("sync.png");
		chmodIcon = ImageLoader.installIcon("chmod.png");

		deleteIcon = ImageLoader.installIcon("delete.png");

		statusFailIcon = ImageLoader.installIcon("status_fail.png");
		statusQueuingIcon = ImageLoader.installIcon("status_queuing.png");
		statusTransferringIcon = ImageLoader.installIcon("status_transferring.png");
		statusScheduledIcon = ImageLoader.installIcon("status_scheduled.png");

		proIcon = ImageLoader.installIcon("pro.png");
		logoPaneIcon = ImageLoader.installIcon("logo_pane.jpg");
		connectBigAltIcon = ImageLoader.installIcon("connectBig.png");
		logoBigIcon = ImageLoader.installIcon("logo_big.png");
		serverLogoIcon = ImageLoader.installIcon("server_logo.gif");
		javaIcon = ImageLoader.installIcon("java.png");
		bookmarkIcon = ImageLoader.installIcon("bookmark.png");
		historyIcon = ImageLoader.installIcon("history.png");
		collapsedIcon = ImageLoader.installIcon("collapsed.png");
		bookmarksGenericIcon = ImageLoader.installIcon("bookmarks_generic.png");

		// The disabled variant is a gray-filtered copy and needs the loaded icon to be an
		// ImageIcon. On any failure the message is printed and the disabled icon stays null.
		if (bookmarksGenericIcon != null) {
			try {
				bookmarksGenericDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)bookmarksGenericIcon).getImage()));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}

		bookmarksSecureIcon = ImageLoader.installIcon("bookmarks_secure.png");
		if (bookmarksSecureIcon != null) {
			try {
				bookmarksSecureDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)bookmarksSecureIcon).getImage()));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}

		bookmarksBonjourIcon = ImageLoader.installIcon("bookmarks_bonjour.png");
		bookmarksQuickIcon = ImageLoader.installIcon("bookmarks_quick.png");

		// Sites without a favicon of their own show the gray generic site icon.
		noFavicon = bookmarksGenericDisabledIcon;
		unknownSiteIcon = bookmarksGenericIcon;
	}

//	loads the icons and the translated labels
	public static void loadResources() {
		loadIcons();
		loadStrings();
	}

//	applies the options just loaded: the fonts are built again from them
	public static void loadSettings() {
		GlobalOptions.getInstance().resetFonts();
	}

//	loads the translated labels
	public static void loadStrings() {
		Locale current = Locale.getDefault();

		newFolderErrorMessage = UIManager.getString("FileChooser.newFolderErrorText", current);
		newFolderSeparator = UIManager.getString("FileChooser.newFolderErrorSeparator", current);
		folderLabel = StringUtil.tran("File Folder");
		normalFileLabel = StringUtil.tran("Normal File");

 		nameLabel = StringUtil.tran("Name");
		sizeLabel = StringUtil.tran("Size");
		fileTypeLabel = StringUtil.tran("File Type");
		lastModifiedLabel = StringUtil.tran("Last Modified");
		attributesLabel = StringUtil.tran("Attributes");

		// The order of names must match columnWidths, which has five entries.
		columnNames = new String[5];
		columnNames[0] = nameLabel;
		columnNames[1] = sizeLabel;
		columnNames[2] = fileTypeLabel;
		columnNames[3] = lastModifiedLabel;
		columnNames[4] = attributesLabel;

		// The order must match tableColumnWidths, which has eleven entries. Slots 0 and 1 are
		// fixed, untranslated narrow headers.
		queueColumnNames = new String[11];
		queueColumnNames[0] = " ";
		queueColumnNames[1] = "-";
		queueColumnNames[2] = StringUtil.tran("Name");
		queueColumnNames[3] = StringUtil.tran("Size");
		queueColumnNames[4] = StringUtil.tran("Progress");
		queueColumnNames[5] = StringUtil.tran("Speed");
		queueColumnNames[6] = StringUtil.tran("Remaining");
		queueColumnNames[8] = StringUtil.tran("Retry");
		queueColumnNames[7] = StringUtil.tran("Elapsed");
		queueColumnNames[9] = StringUtil.tran("Target");
		queueColumnNames[10] = StringUtil.tran("Remarks");
	}

//	-load without the licence: the items of the queue file join the queue, which waits for Start
	public final void loadQueueFile(String path) throws java.io.IOException {
		scheduler.restore(FileEntry3.fromPath(path));
		createItemPanel((ErrorReporter) null).warn(StringUtil.tran("Starting the queue from the command line is available in the licensed version only."));
	}

//	sets the selected site and notifies the main panel
	public final void setSelectedSite(ErrorReporter site) {
		selectedSite = site;
		currentPanelIndex = (tabs == null) ? -1 : tabs.indexOf(site);
		// mainPanel must already be set. The listener is told of the new site before the view
		// refreshes.
		if (mainPanel.siteListener != null)
			mainPanel.siteListener.updatePrompt(site);

		mainPanel.refreshSiteView();
	}

//	returns the site other than the selected
	public final ErrorReporter getOtherSite() {
		if (selectedSite == null) {
			return null;
		}

		// Any selection that does not equal primarySite, not only secondarySite, yields
		// primarySite.
		if (selectedSite.equals(AppContext.getInstance().primarySite)) {
			return AppContext.getInstance().secondarySite;
		} else {
			return AppContext.getInstance().primarySite;
		}
	}

//	returns the last selected remote panel which is active
	public static RemoteTab getActiveDirectory() {
		// Only one side is examined. If the selected site is a RemoteTab but busy or disabled,
		// null is returned without trying the other site.
		AppContext ctx = AppContext.getInstance();
		ErrorReporter primaryPanel = ctx.selectedSite;
		ErrorReporter secondaryPanel = ctx.getOtherSite();

		if (primaryPanel != null && primaryPanel instanceof RemoteTab) {
			if (!((RemoteTab)primaryPanel).isBusy() && !((RemoteTab)primaryPanel).disabled) {
				return (RemoteTab)primaryPanel;
			}
		} else if (secondaryPanel != null && secondaryPanel instanceof RemoteTab) {
			if (!((RemoteTab)secondaryPanel).isBusy() && !((RemoteTab)secondaryPanel).disabled) {
				return (RemoteTab)secondaryPanel;
			}
		}

		return null;
	}

//	show parameters help for the launched application
	public final void showParametersHelp(int selectionCount) {
		// Only one or two selected files have parameter help; any other count shows nothing.
		if (selectionCount == 1) {
			JOptionPane.showMessageDialog(mainFrame, "%file "+StringUtil.tran("stands for the full file path and its name")+"\n"+
												"%filename "+StringUtil.tran("stands for the short file name"),
										  StringUtil.tran("Parameters"), JOptionPane.INFORMATION_MESSAGE);
		} else if (selectionCount == 2) {
			JOptionPane.showMessageDialog(mainFrame, "%file1 "+StringUtil.tran("stands for the full file path and its name")+"\n"+
												"%file2 "+StringUtil.tran("stands for the full file path and its name"),
										  StringUtil.tran("Parameters"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

//	license dialog
	public final void showLicenseDialog() {
		int result = JOptionPane.showConfirmDialog(mainFrame, StringUtil.tran("This function is available in DalriNex Pro only"),
												   StringUtil.tran("Get License"), JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes opens the purchase page.
		if (result == JOptionPane.YES_OPTION) {
			AppUtils.openUrl(AppContext.purchaseUrl);
		}
	}
} // AppContext
