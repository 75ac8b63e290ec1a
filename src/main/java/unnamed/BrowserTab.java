package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * One file pane: a tool bar (history, bookmarks, sessions, actions, path and filter box), the file
 * table and a status line. DirectorySearchHost is the local pane and RemoteTab the remote one.
 */
public abstract class BrowserTab extends JPanel implements ErrorReporter
{
	/**
	 * Shared by every tab.
	 */
	public static Log LOG = LogFactory.getLog(BrowserTab.class);

	/**
	 * Directory bookmarks of the panes, one path or URL a line, shared by all tabs.
	 */
	public static Vector bookmarks = null;

	/** Synchronized browsing: entering or leaving a folder in one pane does the same in the other. */
	public static boolean synchronizedBrowsing = false;

	public SortableTable fileTable = null;
	public ListSelectionModel selectionModel = null;
	public FileTableCellEditor cellEditor = null;
	public EditorComponent searchField = null;
	public JTextField pathField = null;
	public JLabel statusLabel = new JLabel(" ");
	public JToolBar toolBar = null;
	public JScrollPane scrollPane = null;

	public JPopupMenu contextMenu = new JPopupMenu();
	public JPopupMenu bookmarkMenu = new JPopupMenu();
	public JPopupMenu historyMenu = new JPopupMenu();
	public JPopupMenu sessionMenu = new JPopupMenu();
	public JButton bookmarkButton = null;
	public JButton historyButton = null;
	public JButton sessionButton = null;
	public JButton connectionButton = null;

	/** The component that takes the focus when the tab is selected. */
	public JComponent focusComponent = null;

	public Comparator nameComparator = null;

	/** The row of the last type-ahead match; the next search starts below it. */
	public int typeAheadRow = 0;

	public boolean primary = true;
	public boolean remote = false;
	public boolean local = true;
	public boolean connected = false;
	public boolean connecting = false;
	public boolean chained = false;
	public boolean logging = true;

	/** The directory shown in the pane. */
	public FileEntry3 currentDirectory = null;

	/** Entry to select once the next listing arrives (the folder left when going up). */
	public FileEntry3 pendingFocus = null;

	/** Entries to select again after a listing or sort, keyed by themselves. */
	public Hashtable selectedEntries = new Hashtable();

	/** Visited directories, the newest first. */
	public Vector history = new Vector();

	public Pattern filterPattern = null;

	public FtpSite site = null;

	public BrowserTab(boolean primary, boolean remote)
	{
		// The tool bar, table and status line take the north, center and south of this layout.
		super(new BorderLayout());
		this.primary = primary;
		this.remote = remote;
		this.local = !remote;
		Collator collator = Collator.getInstance();
		// PRIMARY strength ignores case and accents, so "readme" and "README" compare as equal
		// names.
		collator.setStrength(Collator.PRIMARY);
		nameComparator = collator;
	}

	/**
	 * Builds the tool bar, the table over the given model and the status line; the subclass calls
	 * it once its model exists.
	 */
	protected void buildPanel(TableModel model)
	{
		fileTable = new SortableTable(model);
		selectionModel = fileTable.getSelectionModel();
		fileTable.setShowGrid(false);
		// Rows are at least 18 pixels high, or higher when the look and feel's default is more.
		fileTable.setRowHeight(Math.max(fileTable.getRowHeight(), 18));
		FileTableCellRenderer renderer = new FileTableCellRenderer(this, true);
		// One renderer serves every column the model has when the panel is built.
		for (int i = 0; i < fileTable.getColumnModel().getColumnCount(); i++)
			fileTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		cellEditor = new FileTableCellEditor(fileTable, new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// a message the commit shows takes the focus only for a while: the name is committed once
				if (fileTable.isEditing() && !e.isTemporary())
					fileTable.getCellEditor().stopCellEditing();
			}
		});
		// Only the name column gets the in-place editor.
		fileTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);
		fileTable.setTransferHandler(new TableTransferHandler(fileTable));
		fileTable.setDragEnabled(true);
		fileTable.addMouseListener(new ContextMenuMouseAdapter(this));
		fileTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click of the left button enters a folder or opens a file.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
					onEnter();
			}
		});
		fileTable.addKeyListener(new TypeAheadKeyListener(this));
		fileTable.addFocusListener(new FocusRefreshListener(this));
		fileTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int column = fileTable.columnAtPoint(e.getPoint());
				// columnAtPoint gives -1 to the right of the last column. The view index is
				// converted because columns can be moved.
				if (column >= 0)
					sortByColumn(fileTable.convertColumnIndexToModel(column));
			}
		});
		// Enter, Delete, F2 and F5 are bound on the table, so they act only while it has the
		// focus.
		fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		fileTable.getActionMap().put("enter", new EnterAction(this));
		fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		fileTable.getActionMap().put("delete", new DeleteAction(this, false));
		fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "rename");
		fileTable.getActionMap().put("rename", new RenameAction(this));
		// the keys the context menu shows for them (keymap profile)
		NamedAction.bind(fileTable, new ViewAction(this));
		NamedAction.bind(fileTable, new EditAction(this));
		NamedAction.bind(fileTable, new PropertiesAction(this, false));
		fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
		fileTable.getActionMap().put("refresh", new javax.swing.AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});

		scrollPane = new JScrollPane(fileTable);
		// The table is told its scroll pane.
		fileTable.scrollPane = scrollPane;
		scrollPane.addComponentListener(new TableResizeListener(this));
		scrollPane.getViewport().setBackground(fileTable.getBackground());
		scrollPane.addMouseListener(new ContextMenuMouseAdapter(this));
		scrollPane.addMouseListener(new FocusTableListener(this));
		scrollPane.setTransferHandler(fileTable.getTransferHandler()); // drops below the last row too

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		historyButton = toolBar.add(new HistoryAction(this));
		historyButton.addMouseListener(new HistoryMenuMouseAdapter(this));
		bookmarkButton = toolBar.add(new BookmarkAction(this));
		bookmarkButton.addMouseListener(new BookmarkMenuMouseAdapter(this));
		if (remote)
		{
			sessionButton = new JButton(AppContext.connectIcon);
			sessionButton.setToolTipText(StringUtil.tran("Connect"));
			toolBar.add(sessionButton);
			sessionButton.addMouseListener(new SessionMenuMouseAdapter(this));
			toolBar.add(new DisconnectAction(this));
		}
		JButton refreshButton = new JButton(AppContext.refreshIcon);
		refreshButton.setToolTipText(StringUtil.tran("Refresh"));
		refreshButton.addActionListener(new RefreshAction(this));
		toolBar.add(refreshButton);
		connectionButton = toolBar.add(new ActionsAction(this));
		connectionButton.addMouseListener(new ConnectionMenuMouseAdapter(this));
		toolBar.add(new NewTabAction(this));
		toolBar.addSeparator();
		pathField = new JTextField();
		pathField.setToolTipText(StringUtil.tran("Type a path and press Enter"));
		pathField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeDirectory(pathField.getText().trim());
				fileTable.requestFocus();
			}
		});
		toolBar.add(pathField);
		toolBar.addSeparator();
		searchField = new EditorComponent();
		searchField.setColumns(8);
		searchField.setToolTipText(StringUtil.tran("Filter"));
		searchField.setIcon(AppContext.searchIcon);
		searchField.addKeyListener(new FilterKeyListener(this));
		final ClearSearchListener clearSearch = new ClearSearchListener(this);
		searchField.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getX() < searchField.getIconEdge())
					clearSearch.mouseClicked(e);
			}
		});
		toolBar.add(searchField);
		// This runs after every button is added, so none of them takes the focus from the table on
		// a click.
		for (int i = 0; i < toolBar.getComponentCount(); i++)
		{
			Component c = toolBar.getComponent(i);
			if (c instanceof JButton)
				((JButton) c).setFocusable(false);
		}

		statusLabel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		add(toolBar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
		// The table gets the focus when the tab is selected.
		focusComponent = fileTable;
		// The context menu is built once here; later calls rebuild it for each selection.
		refreshMenuState();
	}

	// --- the tab interface (ErrorReporter)

	/** Brings the tab to the front of its side and makes it the active one. */
	public void process()
	{
		AppContext.getInstance().setSelectedSite(this);
		if (getParent() instanceof javax.swing.JTabbedPane)
			((javax.swing.JTabbedPane) getParent()).setSelectedComponent(this);
	}

	/** A tab can take part in a transfer once it shows a directory and is not busy. */
	public boolean isReady()
	{
		// A remote tab also has to be connected.
		return currentDirectory != null && (!remote || connected);
	}

	/** True for a tab of the primary (left) side. */
	public boolean isPrimary()
	{
		return primary;
	}

	public boolean isLocal()
	{
		return local;
	}

	public boolean isRemote()
	{
		return remote;
	}

	// --- state

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public boolean isLogging()
	{
		return logging;
	}

	public FtpSite getSite()
	{
		return site;
	}

	public void setSite(FtpSite site)
	{
		this.site = site;
	}

	public void setStatus(String text)
	{
		// Null or empty text becomes one space, so the label keeps its height.
		statusLabel.setText(text == null || text.length() == 0 ? " " : text);
	}

	/** The directory the pane shows. */
	public FileEntry3 getCurrentDirectory()
	{
		return currentDirectory;
	}

	/** The session of a remote tab; a local tab has none. */
	public FtpSession getRemoteSession()
	{
		// Only RemoteTab has a session; here it is always null.
		return null;
	}

	/** The entries of the selected rows, the ".." row left out. */
	public FileEntry3[] getSelectedEntries()
	{
		int rows[] = fileTable.getSelectedRows();
		Vector v = new Vector();
		for (int i = 0; i < rows.length; i++)
		{
			Object o = fileTable.getValueAt(rows[i], 0);
			// The ".." row holds no FileEntry3, so it never counts as selected.
			if (o instanceof FileEntry3)
				v.add(o);
		}
		return (FileEntry3[]) v.toArray(new FileEntry3[v.size()]);
	}

	/** The entry of the row with the cursor, or null on the ".." row. */
	public FileEntry3 getCursorEntry()
	{
		int row = fileTable.getSelectedRow();
		if (row < 0)
			return null;
		Object o = fileTable.getValueAt(row, 0);
		return o instanceof FileEntry3 ? (FileEntry3) o : null;
	}

	/** The entry to select after the next listing; the table model asks for it. */
	public FileEntry3 findEntry()
	{
		return pendingFocus;
	}

	public boolean canDelete()
	{
		return getSelectedEntries().length > 0 && (!remote || connected);
	}

	public boolean canRename()
	{
		// Exactly one row, and not row 0 (the ".." row).
		return fileTable.getSelectedRowCount() == 1 && fileTable.getSelectedRow() > 0 && (!remote || connected);
	}

	/** A transfer needs a selection here and a directory in the other pane. */
	public boolean canTransfer()
	{
		ErrorReporter other = getOtherTab();
		// Not ready covers both an unconnected remote pane and a pane showing no directory.
		return getSelectedEntries().length > 0 && other instanceof BrowserTab && ((BrowserTab) other).isReady();
	}

	public ErrorReporter getOtherTab()
	{
		// The primary side's counterpart is the secondary site, and the reverse.
		return primary ? AppContext.getInstance().secondarySite : AppContext.getInstance().primarySite;
	}

	// --- navigation

	/** Shows the given directory; the subclass lists it. */
	public abstract void changeDirectory(FileEntry3 directory);

	/** Reloads the listing of the current directory. */
	public abstract void refresh();

	/** Resolves a typed path, a bookmark or a history URL for this pane. */
	public abstract FileEntry3 resolvePath(String path);

	/** Goes to a path or URL, relative ones against the current directory. */
	public void changeDirectory(String path)
	{
		// Null or empty input is ignored, and the status line stays as it was.
		if (path == null || path.length() == 0)
			return;
		FileEntry3 dir = resolvePath(path);
		if (dir == null)
		{
			// An unknown path leaves the pane in its current directory.
			setStatus(StringUtil.tran("Cannot find") + " " + path);
			return;
		}
		changeDirectory(dir);
	}

	/** Repaints the rows, e.g. when the icons have changed; the argument is not used. */
	public void refresh(Object o)
	{
		fileTable.repaint();
	}

	/** Called when the directory changed: path field, history and filter state follow it. */
	protected void directoryShown(final FileEntry3 dir)
	{
		currentDirectory = dir;
		typeAheadRow = 0;
		if (dir != null)
		{
			// The directory moves to the front: an older copy is removed first, so each directory
			// appears at most once.
			history.remove(dir);
			history.insertElementAt(dir, 0);
			// At least 10 entries are kept. With historyNumber 5 the list still holds 10; with 30
			// it holds 30.
			int max = Math.max(GlobalOptions.getInstance().historyNumber, 10);
			while (history.size() > max)
				history.removeElementAt(history.size() - 1);
		}
		// the remote model reports a new directory from its worker threads
		Runnable show = new Runnable()
		{
			public void run()
			{
				if (pathField != null)
					pathField.setText(dir == null ? "" : dir.getDisplayPath());
				refreshMenuState();
			}
		};
		// Called on the event thread, the update happens at once; from any other thread it is
		// queued there.
		if (javax.swing.SwingUtilities.isEventDispatchThread())
			show.run();
		else
			javax.swing.SwingUtilities.invokeLater(show);
	}

	/**
	 * Enter or a double click: the ".." row goes up, a folder is entered, a file is opened.
	 */
	public void onEnter()
	{
		// While a name is being edited, Enter commits the name and does not navigate.
		if (fileTable.isEditing())
			return;
		int row = fileTable.getSelectedRow();
		// Row 0 is the ".." row.
		if (row == 0)
		{
			goUp();
			followInOtherTab(null);
			return;
		}
		FileEntry3 entry = getCursorEntry();
		if (entry == null)
			return;
		if (entry.isDirectory())
		{
			changeDirectory(entry);
			followInOtherTab(entry.getName());
			return;
		}
		// Options > Double Click / Enter Pressed: 0 Queue, 1 Transfer, 2 nothing, 3 Open (local pane only)
		int choice = remote ? GlobalOptions.getInstance().doubleClickRemote : GlobalOptions.getInstance().doubleClickLocal;
		// Choice 3 opens the file. Values below 2 go to the other pane: 0 only queues, 1 also
		// starts the queue. Choice 2 does nothing.
		if (choice == 3)
			open(entry);
		else if (choice < 2)
			transferTo(null, choice == 1);
	}

	/**
	 * With synchronized browsing on, the pane on the other side follows: into the folder of the
	 * same name, or up when the name is null.
	 */
	protected void followInOtherTab(String name)
	{
		ErrorReporter other = getOtherTab();
		// The other pane follows only when synchronized browsing is on and it can list.
		if (!synchronizedBrowsing || !(other instanceof BrowserTab) || !other.isReady())
			return;
		if (name == null)
			((BrowserTab) other).goUp();
		else
			((BrowserTab) other).changeDirectory(name);
	}

	public void goUp()
	{
		if (currentDirectory == null)
			return;
		FileEntry3 parent = currentDirectory.getParent();
		// At the root there is no parent, and nothing happens.
		if (parent != null)
		{
			// pendingFocus is set before the change, so the listing it starts can select the
			// folder just left.
			pendingFocus = currentDirectory;
			changeDirectory(parent);
		}
	}

	/** The tab became the selected one of its side. */
	public void onSelected()
	{
		AppContext.getInstance().setSelectedSite(this);
		refreshMenuState();
	}

	/** The table gained the focus: this tab becomes the active one. */
	public void activate()
	{
		if (AppContext.getInstance().selectedSite != this)
			AppContext.getInstance().setSelectedSite(this);
		refreshMenuState();
	}

	/** Selects the row under the pointer before a popup when it is not selected yet. */
	public void prepareSelection()
	{
		java.awt.Point p = fileTable.getMousePosition();
		if (p == null)
			return;
		int row = fileTable.rowAtPoint(p);
		// A right click on a row already selected keeps a multiple selection intact.
		if (row >= 0 && !fileTable.isRowSelected(row))
			fileTable.setRowSelectionInterval(row, row);
	}

	// --- filter box

	/**
	 * Sets the filter: words with * or ? are wildcards, other text matches anywhere in the name;
	 * case is ignored. Empty text shows every entry.
	 */
	public void filterEntries(String text)
	{
		// Null, empty or blank text removes the filter.
		if (text == null || text.trim().length() == 0)
		{
			filterPattern = null;
			return;
		}
		text = text.trim();
		StringBuffer regex = new StringBuffer();
		// With a wildcard the pattern covers the whole name, so "*.txt" matches "a.txt" but not
		// "a.txt.bak". Without one, "doc" becomes ".*d o c.*" (each letter quoted) and matches
		// anywhere.
		boolean wildcard = text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
		if (!wildcard)
			regex.append(".*");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '*')
				regex.append(".*");
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		if (!wildcard)
			regex.append(".*");
		filterPattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	public boolean matches(String name)
	{
		// With no filter, or with a null name, the entry always shows.
		return filterPattern == null || name == null || filterPattern.matcher(name).matches();
	}

	/** Rebuilds the rows with the filter set by filterEntries. */
	public abstract void applyFilter();

	/** Esc in the filter box: the filter is emptied and every entry shows again. */
	public void clearFilter()
	{
		searchField.setText("");
		searchField.setIcon(AppContext.searchIcon);
		// The text is emptied first; then the cleared filter rebuilds the rows.
		filterEntries("");
		applyFilter();
	}

	// --- sorting and columns

	/** A click on a column header sorts by it; a second click reverses the order. */
	public abstract void sortByColumn(int modelColumn);

	/** Spreads the viewport width over the columns in the proportions of the column widths. */
	public void applyTableWidth(int width)
	{
		TableColumnModel columns = fileTable.getColumnModel();
		int total = 0;
		for (int i = 0; i < columns.getColumnCount(); i++)
			total += AppContext.columnWidths[columnId(columns.getColumn(i).getModelIndex())];
		// A zero total would divide by zero; a zero width is a viewport not laid out yet.
		if (total <= 0 || width <= 0)
			return;
		for (int i = 0; i < columns.getColumnCount(); i++)
			columns.getColumn(i).setPreferredWidth(AppContext.columnWidths[columnId(columns.getColumn(i).getModelIndex())] * width / total);
	}

	private int columnId(int modelColumn)
	{
		// A remote pane maps its model column through hiddenColumns. Both Math.min calls keep the
		// index inside the arrays.
		int id = remote ? AppContext.hiddenColumns[Math.min(modelColumn, AppContext.hiddenColumns.length - 1)] : modelColumn;
		return Math.min(id, AppContext.columnWidths.length - 1);
	}

	// --- menus

	/** Rebuilds the context menu for the pane and the selection. */
	public void refreshMenuState()
	{
		// a popup on screen keeps its items (the table gains the focus under it): the rest is built aside
		JPopupMenu contextMenu = this.contextMenu.isVisible() ? new JPopupMenu() : this.contextMenu;
		contextMenu.removeAll();
		FileEntry3 entry = getCursorEntry();
		if (entry != null && !remote)
		{
			contextMenu.add(new OpenAction(this, entry));
			contextMenu.add(new ExecuteAction(this));
			if (SystemLauncher.fileManagerName != null) // a desktop without a known file manager has none
				contextMenu.add(new OpenInFileManagerAction(this, entry));
			if (!entry.isDirectory())
			{
				// the programs Choose Program keeps for the extension, then Choose Program itself
				JMenu openWith = new JMenu(StringUtil.tran("Open With"));
				String name = entry.getName();
				// The key is the lowercased text after the last dot: "a.tar.gz" gives "gz",
				// ".bashrc" gives "bashrc", and a name with no dot gives "".
				Vector programs = (Vector) FileAssociations.getInstance().associations.get(
						name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase());
				for (int i = 0; programs != null && i < programs.size(); i++)
				{
					Association program = (Association) programs.get(i);
					// Type 2 is skipped, and so is any entry without a name or program path.
					if (program.type != 2 && program.name != null && program.path != null)
						openWith.add(new OpenWithProgramAction(this, program, entry));
				}
				// The separator appears only when at least one program is listed.
				if (openWith.getItemCount() > 0)
					openWith.addSeparator();
				openWith.add(new ChooseProgramAction(this));
				contextMenu.add(openWith);
			}
			contextMenu.add(new PreviewInWebBrowserAction(this));
		}
		contextMenu.add(new ViewAction(this));
		contextMenu.add(new EditAction(this));
		contextMenu.addSeparator();
		contextMenu.add(new TransferCopyAction(this));
		contextMenu.add(new QueueAction(this));
		contextMenu.add(queueToMenu());
		contextMenu.addSeparator();
		contextMenu.add(new RenameAction(this));
		contextMenu.add(new DeleteAction(this, false));
		contextMenu.add(new MoveToAction(this, false));
		JMenu newMenu = new JMenu(StringUtil.tran("New"));
		newMenu.add(new NewFileAction(this, StringUtil.tran("Folder"), null));
		newMenu.add(new NewFileAction(this, StringUtil.tran("Text File"), ""));
		contextMenu.add(newMenu);
		if (entry != null && !remote)
		{
			// archives: an archive row is extracted, other rows are packed into a new or the named archive
			contextMenu.addSeparator();
			if (entry.isArchive())
			{
				contextMenu.add(new ExtractHereAction(this, entry));
				contextMenu.add(new ExtractToAction(this, entry));
			}
			else
			{
				contextMenu.add(new AddToArchiveAction(this, entry));
				// The second item names an archive in the current folder, built from the entry by
				// archiveName.
				contextMenu.add(new AddItemToArchiveAction(this, LocalFileNode.resolve((LocalFileNode) currentDirectory, DirectorySearchHost.archiveName(entry), true)));
			}
		}
		contextMenu.addSeparator();
		contextMenu.add(new CopyUrlAction(this));
		addS3Items(entry);
		if (s3Site() != null)
			contextMenu.add(new ListDistributionsAction(this));
		contextMenu.add(new SearchAction(this));
		if (entry != null)
		{
			contextMenu.add(new SearchWebAction(this, entry.getName(), true));
			contextMenu.add(new SearchWebAction(this, entry.getName(), false));
		}
		if (remote)
			contextMenu.add(new SendCommandAction(this));
		else
			contextMenu.add(new NewShellConsoleAction(this));
		javax.swing.JCheckBoxMenuItem syncItem = new javax.swing.JCheckBoxMenuItem(new SynchronizedBrowsingAction(this));
		syncItem.setSelected(synchronizedBrowsing);
		contextMenu.add(syncItem);
		javax.swing.JMenuItem refreshItem = new javax.swing.JMenuItem(StringUtil.tran("Refresh"), AppContext.refreshIcon);
		refreshItem.addActionListener(new RefreshAction(this));
		contextMenu.add(refreshItem);
		if (remote || AppContext.getActiveDirectory() != null) // the local path is kept for the remote pane's site
			contextMenu.add(new SavePathAction(this, remote));
		if (remote)
		{
			// the site's permission modes (2 from the parent folder, 3 from the other pane's file)
			JMenu permissions = new JMenu(StringUtil.tran("Permission_Inheritance"));
			permissions.add(new SortAction(this, StringUtil.tran("from Parent"), false, 2));
			if (getOtherTab() instanceof RemoteTab)
				permissions.add(new SortAction(this, StringUtil.tran("from Source") + " (FXP)", false, 3));
			contextMenu.add(permissions);
		}
		contextMenu.add(new PropertiesAction(this, false));
		// Only the site of a remote FileEntry is looked at for the lock items.
		Object davSite = currentDirectory instanceof FileEntry ? ((FileEntry) currentDirectory).getSite() : null;
		if (remote && davSite instanceof SiteProfile && (((SiteProfile) davSite).protocol == 6 || ((SiteProfile) davSite).protocol == 7))
		{
			contextMenu.addSeparator();
			contextMenu.add(new LockAction(this));
			contextMenu.add(new UnlockAction(this));
			contextMenu.add(new ShowLocksAction(this));
		}
		// the actions compute their state when asked, so their buttons are told again
		for (int i = 0; toolBar != null && i < toolBar.getComponentCount(); i++)
		{
			Component c = toolBar.getComponent(i);
			if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getAction() != null)
				c.setEnabled(((javax.swing.AbstractButton) c).getAction().isEnabled());
		}
	}

	/** The S3 pane's items: at the bucket root mounting, inside a bucket the URLs of the objects. */
	private void addS3Items(FileEntry3 entry)
	{
		SiteProfile site = s3Site();
		if (site == null)
			return;
		// A path made only of slashes, such as "/", is the bucket root. currentDirectory is not
		// null here, because s3Site needs a FileEntry.
		if (currentDirectory.getPath().replace("/", "").length() == 0)
		{
			contextMenu.add(new MountExternalBucketAction(this));
			if (entry != null && site.loadSettings().containsKey(entry.getName()))
				contextMenu.add(new UnmountAction(this, (FileEntry) entry));
			return;
		}
		contextMenu.add(new CopyWebUrlAction(this));
		contextMenu.add(new CopySignedUrlAction(this));
		contextMenu.add(new CopyTorrentUrlAction(this));
	}

	/** The S3 site the remote pane shows, else null. */
	private SiteProfile s3Site()
	{
		// Local panes, and directories that are not FileEntry, never have an S3 site.
		FtpSite site = remote && currentDirectory instanceof FileEntry ? currentDirectory.getSite() : null;
		return site instanceof SiteProfile && ((SiteProfile) site).isS3() ? (SiteProfile) site : null;
	}

	public void refreshHistoryMenu()
	{
		historyMenu.removeAll();
		fillHistoryMenu(historyMenu, null);
	}

	/**
	 * Puts the visited directories into the popup (or into the submenu when one is given),
	 * followed by Clear History.
	 */
	public void fillHistoryMenu(JPopupMenu popup, JMenu menu)
	{
		// Items follow the history order, newest first.
		for (int i = 0; i < history.size(); i++)
		{
			HistoryItemAction item = new HistoryItemAction(this, (FileEntry3) history.get(i));
			if (menu != null)
				menu.add(item);
			else
				popup.add(item);
		}
		if (menu != null)
		{
			menu.addSeparator();
			menu.add(new ClearHistoryAction(this));
		}
		else
		{
			popup.addSeparator();
			popup.add(new ClearHistoryAction(this));
		}
	}

	public void clearHistory()
	{
		history.clear();
		// The directory shown stays in the list, so it is never empty while a directory is shown.
		if (currentDirectory != null)
			history.add(currentDirectory);
	}

	public void refreshBookmarkMenu()
	{
		bookmarkMenu.removeAll();
		Vector list = getBookmarks();
		for (int i = 0; i < list.size(); i++)
			bookmarkMenu.add(new BookmarkItemAction(this, (String) list.get(i)));
		if (list.size() > 0)
			bookmarkMenu.addSeparator();
		bookmarkMenu.add(new AddCurrentDirectoryAction(this));
		bookmarkMenu.add(new RemoveCurrentDirectoryAction(this));
		bookmarkMenu.add(new EditBookmarkAction(this));
	}

	public void refreshSessionMenu()
	{
		sessionMenu.removeAll();
		sessionMenu.add(new ConnectAction(this));
		// the sites this tab last used, the newest first, at the folder it last showed there
		Vector used = new Vector();
		// The history is newest first, so each site appears once, with the folder of its latest
		// visit.
		for (int i = 0; i < history.size(); i++)
		{
			FileEntry3 dir = (FileEntry3) history.get(i);
			if (dir instanceof FileEntry && dir.getSite() instanceof SiteProfile && !used.contains(dir.getSite()))
			{
				// The separator goes in before the first site only.
				if (used.isEmpty())
					sessionMenu.addSeparator();
				used.add(dir.getSite());
				sessionMenu.add(new ReconnectAction(this, (FileEntry) dir));
			}
		}
		java.util.Enumeration sites = AppContext.getInstance().siteProfiles.elements();
		if (sites.hasMoreElements())
			sessionMenu.addSeparator();
		while (sites.hasMoreElements())
			sessionMenu.add(new ConnectSiteAction(this, (SiteProfile) sites.nextElement()));
	}

	// --- directory bookmarks

	/** How a directory is written in the bookmark list. */
	public String bookmarkOf(FileEntry3 dir)
	{
		return dir.getDisplayPath();
	}

	public static File getBookmarkFile()
	{
		return new File(AppPaths.getConfigDir(), "directory-bookmarks.txt");
	}

	public static Vector getBookmarks()
	{
		// The file is read once; later calls return the same shared Vector. A missing file gives
		// an empty list. A read error keeps the lines read before it.
		if (bookmarks == null)
		{
			bookmarks = new Vector();
			File file = getBookmarkFile();
			if (file.exists())
			{
				BufferedReader in = null;
				try
				{
					in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null)
						if (line.trim().length() > 0)
							bookmarks.add(line.trim());
				}
				catch (IOException ex)
				{
					LOG.error(ex.getMessage());
				}
				finally
				{
					try
					{
						if (in != null)
							in.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
		return bookmarks;
	}

	public static void saveBookmarks()
	{
		PrintWriter out = null;
		try
		{
			File file = getBookmarkFile();
			// The config folder may not exist yet on the first save.
			file.getParentFile().mkdirs();
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			Vector list = getBookmarks();
			for (int i = 0; i < list.size(); i++)
				out.println(list.get(i));
		}
		catch (IOException ex)
		{
			LOG.error(ex.getMessage());
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	public void addBookmark()
	{
		if (currentDirectory == null)
			return;
		String mark = bookmarkOf(currentDirectory);
		// A directory already in the list is not added again, and nothing is written.
		if (!getBookmarks().contains(mark))
		{
			getBookmarks().add(mark);
			saveBookmarks();
		}
	}

	public void removeBookmark()
	{
		// The file is written only when a bookmark was actually removed.
		if (currentDirectory != null && getBookmarks().remove(bookmarkOf(currentDirectory)))
			saveBookmarks();
	}

	/** Edits the whole list in a text box, one bookmark a line. */
	public void editBookmark()
	{
		StringBuffer text = new StringBuffer();
		Vector list = getBookmarks();
		for (int i = 0; i < list.size(); i++)
			text.append(list.get(i)).append('\n');
		javax.swing.JTextArea area = new javax.swing.JTextArea(text.toString(), 10, 40);
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), StringUtil.tran("Edit Bookmarks"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// The shared list is refilled in place only after OK; Cancel leaves it as it was. Blank
		// lines and repeats are dropped, and trim also strips the '\r' of "\r\n" line ends.
		list.clear();
		String lines[] = area.getText().split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].trim().length() > 0 && !list.contains(lines[i].trim()))
				list.add(lines[i].trim());
		saveBookmarks();
	}

	// --- file jobs

	/** Opens a file with the program the desktop has for it. */
	public void open(FileEntry3 entry)
	{
		if (entry == null)
			entry = getCursorEntry();
		if (entry == null)
			return;
		if (entry.isDirectory())
		{
			changeDirectory(entry);
			return;
		}
		// The program starts in the current directory when there is one.
		if (!SystemLauncher.openFile(entry, currentDirectory == null ? null : currentDirectory.toFile()))
			setStatus(StringUtil.tran("Failed to open") + " " + entry.getName());
	}

	/** Runs the selected file as a program in its directory. */
	public void execute()
	{
		FileEntry3 entry = getCursorEntry();
		// An entry with no local file, such as a remote one, is not run.
		if (entry == null || entry.isDirectory() || entry.toFile() == null)
			return;
		File file = entry.toFile();
		if (!SystemLauncher.launch(file.getAbsolutePath(), "", file.getParentFile(), new FileEntry3[] { entry }))
			setStatus(StringUtil.tran("Failed to execute") + " " + entry.getName());
	}

	public void openInFileManager(FileEntry3 entry)
	{
		if (entry == null)
			entry = currentDirectory;
		if (entry != null)
			SystemLauncher.openContainingFolder(entry);
	}

	/** Starts the in-place editor on the name of the selected row. */
	public void rename()
	{
		int row = fileTable.getSelectedRow();
		// A row of 0 or less means the ".." row or no selection.
		if (row <= 0 || !canRename())
			return;
		// editable is true only during editCellAt. The finally resets it to false even if
		// editCellAt throws.
		cellEditor.editable = true;
		try
		{
			if (fileTable.editCellAt(row, 0))
			{
				Component editor = fileTable.getEditorComponent();
				if (editor != null)
					editor.requestFocus();
			}
		}
		finally
		{
			cellEditor.editable = false;
		}
	}

	/** Asks for a name and makes a folder (no template) or a file holding the template text. */
	public abstract void createEntry(FileEntry3 directory, String name, String template);

	public abstract void deleteFiles(boolean queueMode);

	/** Puts the URLs of the selected entries (or of the directory) on the clipboard, one a line. */
	public void copyUrl(int kind)
	{
		FileEntry3 entries[] = getSelectedEntries();
		// With nothing selected, the directory's own URL is copied.
		if (entries.length == 0 && currentDirectory != null)
			entries = new FileEntry3[] { currentDirectory };
		// Only kind 3 asks for a time; a cancelled or invalid answer copies nothing.
		long expiry = kind == 3 ? askExpiry() : 0;
		if (kind == 3 && expiry == 0)
			return;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < entries.length; i++)
		{
			String url = urlOf(entries[i], kind, expiry);
			// Entries with no URL, such as a bucket's web URL, are skipped.
			if (url == null)
				continue;
			// Line separators go only between URLs, with none after the last.
			if (text.length() > 0)
				text.append(System.getProperty("line.separator"));
			text.append(url);
		}
		if (text.length() > 0)
		{
			StringSelection selection = new StringSelection(text.toString());
			// The selection is its own clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		}
	}

	/**
	 * The URL of an entry; 1 is the plain URL, on S3 2 the torrent, 3 the URL signed until the expiry
	 * (seconds since 1970) and 4 the web URL of an object (null for a bucket).
	 */
	public String urlOf(FileEntry3 entry, int kind, long expiry)
	{
		// Kind 1, and any entry that is not on an S3 site, always gets the plain URL.
		if (kind == 1 || !(entry.getSite() instanceof SiteProfile) || !((SiteProfile) entry.getSite()).isS3())
			return entry.getUrl(false, false);
		if (kind == 3)
			return S3FileProtocol.buildSignedUrl((FileEntry) entry, expiry);
		String url = S3FileProtocol.buildUrl((FileEntry) entry);
		// The torrent URL is the object URL with "?torrent" appended. A null URL stays null.
		return kind == 2 && url != null ? url + "?torrent" : url;
	}

	/** Asks for how many hours a signed URL is to work; the expiry in seconds since 1970, 0 if cancelled. */
	private long askExpiry()
	{
		Object hours = JOptionPane.showInputDialog(this, StringUtil.tran("Expiration") + " (" + StringUtil.tran("Hours") + "):",
				StringUtil.tran("Copy Signed URL"), JOptionPane.QUESTION_MESSAGE, null, null, "24");
		// Text that does not parse counts as 0, which is treated like Cancel.
		int n = hours == null ? 0 : NumberParser.parseInt(hours.toString().trim(), 0);
		// 24 hours at 1,700,000,000 seconds gives 1,700,086,400. The 3600L keeps n * 3600 in long
		// arithmetic, so large hour counts do not overflow int.
		return n <= 0 ? 0 : System.currentTimeMillis() / 1000 + n * 3600L;
	}

	/**
	 * A generic command of the tab, by the site's permission modes: 0 shows the properties of the
	 * selection, 2 and 3 queue a change of permissions (queuePermissions).
	 */
	public void dispatch(boolean flag, int value)
	{
		// Any other value does nothing.
		if (value == 0)
			showProperties(flag);
		else if (value == 2 || value == 3)
			queuePermissions(flag, value);
	}

	/**
	 * Gives the selected remote entries the permissions of their folder (2), or those of the
	 * entries of the same name in the other remote pane (3, FXP), through the queue, which is
	 * started unless in queue mode.
	 */
	public void queuePermissions(boolean queueMode, int mode)
	{
		FileEntry3 files[] = getSelectedEntries();
		BrowserTab other = getOtherTab() instanceof RemoteTab ? (BrowserTab) getOtherTab() : null;
		FileEntry3 from = mode == 3 && other != null ? other.getCurrentDirectory() : null;
		// Mode 3 also needs the other side to be a remote pane that shows a directory.
		if (!remote || files.length == 0 || (mode == 3 && from == null))
			return;
		ExtendedTransferTask tasks[] = new ExtendedTransferTask[files.length];
		for (int i = 0; i < files.length; i++)
		{
			tasks[i] = new ExtendedTransferTask();
			// priority carries the mode (2 or 3) to the queue.
			tasks[i].priority = (short) mode;
			// In mode 3 the source is the other pane's entry of the same name, and this pane's
			// file is the target. In mode 2 the file is its own source and has no target.
			tasks[i].source = from == null ? files[i] : FileEntry3.resolve(from, files[i].getName());
			tasks[i].sourceEntry = from == null ? this : other;
			tasks[i].target = from == null ? null : files[i];
			tasks[i].targetEntry = this;
		}
		AppContext.getInstance().scheduler.queue.appendItems(tasks);
		// In queue mode the tasks only wait in the queue.
		if (!queueMode)
			AppContext.getInstance().scheduler.start();
	}

	/** Shows name, path, size, date and attributes of the selected entries. */
	public void showProperties(boolean queueMode)
	{
		FileEntry3 entries[] = getSelectedEntries();
		if (entries.length == 0)
			return;
		JOptionPane.showMessageDialog(this, propertiesText(entries), StringUtil.tran("Properties"), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Name, path, size, date and attributes of the entries, as the Properties dialogs show them. */
	public static String propertiesText(FileEntry3 entries[])
	{
		StringBuffer text = new StringBuffer();
		long size = 0;
		// Only the first 10 entries are described, but the count and total size cover all of them.
		for (int i = 0; i < entries.length && i < 10; i++)
		{
			FileEntry3 e = entries[i];
			text.append(StringUtil.tran("Name")).append(": ").append(e.getName()).append('\n');
			text.append(StringUtil.tran("Path")).append(": ").append(e.getDisplayPath()).append('\n');
			if (!e.isDirectory())
				text.append(StringUtil.tran("Size")).append(": ").append(AppUtils.formatByteSize(e.getSize())).append('\n');
			if (e.getLastModified() != null)
				text.append(StringUtil.tran("Modified")).append(": ").append(e.getLastModified()).append('\n');
			text.append(StringUtil.tran("Writable")).append(": ").append(e.canWrite()).append("\n\n");
		}
		for (int i = 0; i < entries.length; i++)
			if (!entries[i].isDirectory())
				size += entries[i].getSize();
		text.append(entries.length).append(' ').append(StringUtil.tran("item(s)")).append(", ").append(AppUtils.formatByteSize(size));
		return text.toString();
	}

	public void showSearch()
	{
		if (currentDirectory != null)
			new FileSearchDialog(this).setVisible(true);
	}

	/** Opens the web search page for the text; unless direct, the user edits the text first. */
	public void search(String text, boolean direct)
	{
		// Cancel returns null, and no search is made.
		if (!direct)
			text = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Search Web") + ":", StringUtil.tran("Edit Search"),
					JOptionPane.QUESTION_MESSAGE, null, null, text);
		if (text != null && text.trim().length() > 0)
			AppUtils.searchGoogle(text.trim());
	}

	public void previewInWebBrowser()
	{
		FileEntry3 entry = getCursorEntry();
		if (entry != null)
			AppUtils.openUrl(urlOf(entry, 4, 0));
	}

	// --- transfers to the other pane

	public void transferCopy()
	{
		transferTo(null, true);
	}

	public void queue()
	{
		transferTo(null, false);
	}

	public void queueTo(FileEntry3 target)
	{
		transferTo(target, false);
	}

	/**
	 * Queue To: one item for each directory bookmark that names a folder of the other pane; in a
	 * remote pane also Move To through the queue.
	 */
	public JMenu queueToMenu()
	{
		JMenu menu = new JMenu(StringUtil.tran("Queue To"));
		Vector list = getBookmarks();
		// The other pane's bookmarkTarget decides which bookmarks it can take. With no BrowserTab
		// on the other side the menu gets no bookmark items.
		for (int i = 0; getOtherTab() instanceof BrowserTab && i < list.size(); i++)
		{
			FileEntry3 target = ((BrowserTab) getOtherTab()).bookmarkTarget((String) list.get(i));
			if (target != null)
				menu.add(new QueueToAction(this, target));
		}
		if (remote)
		{
			if (menu.getItemCount() > 0)
				menu.addSeparator();
			menu.add(new MoveToAction(this, true));
		}
		// An empty menu is shown disabled.
		menu.setEnabled(menu.getItemCount() > 0);
		return menu;
	}

	/** The folder of this pane that a directory bookmark names, or null (here: a local folder). */
	public FileEntry3 bookmarkTarget(String mark)
	{
		File dir = new File(mark);
		// Marks containing "://" are URLs and never count as local folders; neither does a path
		// that is not an existing folder.
		return mark.indexOf("://") < 0 && dir.isDirectory() ? FileEntry3.fromFile(dir) : null;
	}

	/**
	 * Hands the selection to the transfer queue, into the given folder or the other pane's, and
	 * starts the queue when asked to (Transfer) or leaves it as it is (Queue).
	 */
	public void transferTo(FileEntry3 target, boolean start)
	{
		ErrorReporter other = getOtherTab();
		if (!(other instanceof BrowserTab))
			return;
		BrowserTab to = (BrowserTab) other;
		// Without a given folder, the target is the other pane's current directory.
		if (target == null)
			target = to.getCurrentDirectory();
		FileEntry3 files[] = getSelectedEntries();
		if (target == null || files.length == 0)
			return;
		// Both calls hand over the same files, source and target; only transferFiles also starts
		// the queue.
		if (start)
			AppContext.getInstance().scheduler.transferFiles(files, this, target, to, 0);
		else
			AppContext.getInstance().scheduler.queueFiles(files, this, target, to, 0);
	}

	/** Reloads the listing after a transfer into this pane. */
	public void refreshListing()
	{
		refresh();
	}

	// --- jobs of the remote pane and of other parts; the local pane does not offer them

	/** Opens the file in the built-in viewer that takes it; a remote file is downloaded first. */
	public void view(FileEntry3 file)
	{
		if (file == null)
			file = getCursorEntry();
		if (file == null || file.isDirectory())
			return;
		// An entry with no local file is downloaded first; type 3 makes the queue open it in the
		// viewer.
		if (file.toFile() == null)
		{
			downloadToOpen(file, (short) 3);
			return;
		}
		// A file no viewer takes goes to the desktop's program.
		HandlerEntry handler = HandlerRegistry.getInstance().find(file);
		if (handler == null)
		{
			open(file);
			return;
		}
		// the image viewer moves through the images of the listing
		Vector files = new Vector();
		// The list is filled only for the image viewer; any other viewer gets an empty list.
		for (int row = 0; handler.handler instanceof ImageViewer && row < fileTable.getRowCount(); row++)
		{
			Object o = fileTable.getValueAt(row, 0);
			if (o instanceof FileEntry3 && !((FileEntry3) o).isDirectory() && handler.handler.accepts((FileEntry3) o))
				files.add(o);
		}
		ViewerHost.open(handler, file, files);
	}

	/** Opens the file in the editor the options name; a remote file is downloaded and opened with its program. */
	public void edit(FileEntry3 file)
	{
		if (file == null)
			file = getCursorEntry();
		if (file == null || file.isDirectory())
			return;
		if (file.toFile() == null)
		{
			downloadToOpen(file, (short) 4);
			return;
		}
		GlobalOptions options = GlobalOptions.getInstance();
		// With no editor set, the desktop's program opens the file.
		if (options.f4Editor == null || options.f4Editor.trim().length() == 0)
			open(file);
		else if (!SystemLauncher.launch(options.f4Editor, options.f4EditorParameter, file.toFile().getParentFile(), new FileEntry3[] { file }))
			setStatus(StringUtil.tran("Failed to open") + " " + file.getName());
	}

	/** Queues the download of a remote file into the temporary folder; the queue then opens it (3: viewer, 4: its program). */
	private void downloadToOpen(FileEntry3 file, short type)
	{
		// Every download for viewing or editing goes into this one folder of the temporary
		// directory.
		File dir = new File(AppPaths.getTempDir(), "dalrinex-view");
		dir.mkdirs();
		TransferTask task = new TransferTask();
		task.source = file;
		task.sourceEntry = this;
		task.target = FileEntry3.resolve(FileEntry3.fromPath(dir.getAbsolutePath()), file.getName());
		task.transferType = type;
		AppContext.getInstance().scheduler.queue.appendItems(new Object[] { task });
		// The queue is started at once, so the file opens without a further step.
		AppContext.getInstance().scheduler.start();
	}

	/** Opens the file with a program of Choose Program: 0 that program, 1 the file run itself, 2 the desktop's own. */
	public void openWith(Association association, FileEntry3 file)
	{
		if (file == null)
			file = getCursorEntry();
		if (association == null || file == null || file.toFile() == null)
			return;
		File dir = file.toFile().getParentFile();
		String parameters = association.parameters == null ? "" : association.parameters.trim();
		boolean done;
		// Type 2, or type 0 with no program path, falls back to the desktop's program.
		if (association.type == 2 || (association.type == 0 && association.path == null))
			done = SystemLauncher.openFile(file, dir);
		else if (association.type == 1)
			done = SystemLauncher.launch(file.toFile().getAbsolutePath(), parameters, dir, new FileEntry3[] { file });
		else
			done = SystemLauncher.launch(association.path, parameters.length() == 0 ? "%file" : parameters, dir, new FileEntry3[] { file });
		if (!done)
			setStatus(StringUtil.tran("Failed to open") + " " + file.getName());
	}

	/** Asks for the program to open the selected file with; the choice is kept for its extension. */
	public void chooseProgram()
	{
		FileEntry3 file = getCursorEntry();
		if (file == null || file.isDirectory())
			return;
		String name = file.getName();
		ProgramChooserDialog dialog = new ProgramChooserDialog(AppContext.getInstance().mainFrame,
				name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		dialog.setVisible(true);
		if (dialog.result != null)
			openWith(dialog.result, file);
	}

	public void openItem(FileEntry3 file)
	{
		open(file);
	}

	/**
	 * Keeps the pane's folder as the start folder of the connected site, the remote one (Save
	 * Remote Path) or the local one of the remote pane's site (Save Local Path), in the site list.
	 */
	public void savePath(boolean remote)
	{
		// Save Remote Path works only from a RemoteTab itself. Save Local Path goes to the active
		// remote tab.
		RemoteTab tab = remote ? (this instanceof RemoteTab ? (RemoteTab) this : null) : AppContext.getActiveDirectory();
		if (tab == null || tab.connection == null || currentDirectory == null)
			return;
		if (remote)
			tab.connection.remotePath = currentDirectory.getPath();
		else
			tab.connection.localPath = currentDirectory.getDisplayPath();
		saveSite(tab.connection);
	}

	/** Writes the site back into the site list when it is one of its sites. */
	private static void saveSite(SiteProfile site)
	{
		BookmarkManager sites = BookmarkManager.getInstance();
		// A site missing from the site list, or no site list at all, saves nothing.
		SiteNode node = sites == null ? null : sites.findSiteById(site.getKey());
		if (node != null)
		{
			// The site is written into its node first, and then the list is saved.
			site.saveTo(node, true);
			sites.save(false);
		}
	}

	public void toggleSynchronizedBrowsing()
	{
		synchronizedBrowsing = !synchronizedBrowsing;
	}

	public void showRawDirectory()
	{
	}

	/**
	 * Asks for a folder, at first the other pane's when it shows the same site (or this machine),
	 * and moves the selection there; in queue mode the moves are added to the queue.
	 */
	public void moveTo(boolean queueMode)
	{
		FileEntry3 files[] = getSelectedEntries();
		ErrorReporter other = getOtherTab();
		FileEntry3 there = other instanceof BrowserTab ? ((BrowserTab) other).getCurrentDirectory() : null;
		// The other pane's folder is offered only when it is of the same kind as this pane and,
		// for remote panes, on the same site. Otherwise the pane's own folder is offered.
		if (there == null || there.remote != remote || (remote && !there.getSite().equals(getSite())))
			there = currentDirectory;
		if (files.length == 0 || there == null)
			return;
		String path = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Move to") + ":", StringUtil.tran("Move"),
				JOptionPane.QUESTION_MESSAGE, null, null, there.getDisplayPath());
		// Cancel, blank input or a path that does not resolve moves nothing.
		FileEntry3 dir = path == null || path.trim().length() == 0 ? null : resolvePath(path.trim());
		if (dir != null)
			moveFiles(files, dir, queueMode);
	}

	public abstract void moveFiles(FileEntry3 files[], FileEntry3 dir, boolean queueMode);

	/** Asks for a raw command and queues it for this remote tab's site (SendCommandTask). */
	public void sendCommand()
	{
		if (!remote || currentDirectory == null)
			return;
		String command = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Command"),
				StringUtil.tran("Send command"), JOptionPane.QUESTION_MESSAGE);
		if (command == null || command.trim().length() == 0)
			return;
		SendCommandTask task = new SendCommandTask();
		task.command = command.trim();
		task.source = currentDirectory;
		task.sourceEntry = this;
		AppContext.getInstance().scheduler.queue.appendItems(new Object[] { task });
		AppContext.getInstance().scheduler.start();
	}

	/** Opens the shell console the options name (a local terminal, xterm by default) in a local tab's folder. */
	public void openShellConsole()
	{
		GlobalOptions options = GlobalOptions.getInstance();
		// Only a local tab passes its folder; otherwise the console gets no folder.
		File dir = local && currentDirectory != null ? new File(currentDirectory.getPath()) : null;
		AppUtils.runProcess(options.shellCommand, options.shellParameters, dir, null);
	}

	/** Opens the CloudFront distributions of the S3 site this tab shows, filtered by its bucket. */
	public void listDistributions()
	{
		if (!(currentDirectory instanceof FileEntry))
			return;
		DistributionListDialog dialog = new DistributionListDialog(AppContext.getInstance().mainFrame, (FileEntry) currentDirectory, this);
		AppUtils.centerDialog(dialog);
		dialog.setVisible(true);
	}

	/** Asks for the name of another account's bucket and keeps it among the site's mounted buckets. */
	public void mountExternalBucket()
	{
		SiteProfile site = s3Site();
		// Without an S3 site no dialog is shown, and name stays null. So site is never null past
		// the check below.
		String name = site == null ? null : JOptionPane.showInputDialog(this, StringUtil.tran("Bucket Name") + ":",
				StringUtil.tran("Mount External Bucket"), JOptionPane.QUESTION_MESSAGE);
		if (name == null || name.trim().length() == 0)
			return;
		site.loadSettings().put(name.trim(), new S3Bucket(name.trim()));
		saveSite(site);
		refresh();
	}

	public void unmount(FileEntry3 entry)
	{
		SiteProfile site = s3Site();
		if (site == null || entry == null)
			return;
		site.loadSettings().remove(entry.getName());
		saveSite(site);
		refresh();
	}

	public void extract(FileEntry3 archive, FileEntry3 target)
	{
	}

	public void addToArchive(FileEntry3 archive)
	{
	}

	public void addItemToArchive(FileEntry3 archive)
	{
	}

	/** The Connect button: a remote tab that is not connected shows its sites. */
	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public void connectTo(FileEntry3 entry, boolean reconnect)
	{
	}

	/**
	 * Opens a remote tab on this side, as the tab's Connect begins a connection: it shows the sites,
	 * and the site list, Quick Connect and the Site Manager connect it (a remote pane on each side for FXP).
	 */
	public void newTab()
	{
		AppContext.getInstance().mainPanel.openSite(true, primary, null, null, true);
	}

	/** Connects the remote tab to a site profile (the quick connect bar). */
	public static void connect(RemoteTab tab, SiteProfile profile)
	{
		if (tab == null || profile == null)
			return;
		// The old session is reset before the new connection starts.
		tab.resetSession();
		tab.connectTo(FileEntry.forSite(profile, profile.remotePath), false);
	}

	/** Opens a downloaded file for a quick look with the program the desktop has for it. */
	public static void quickLook(Association program, FileEntry3 file)
	{
		if (file == null)
			return;
		// A program is used only when it has a path and the file is local. Otherwise the desktop
		// opens the file.
		if (program != null && program.path != null && file.toFile() != null)
			SystemLauncher.launch(program.path, program.parameters == null || program.parameters.trim().length() == 0 ? "%file"
					: program.parameters, file.toFile().getParentFile(), new FileEntry3[] { file });
		else
			SystemLauncher.openFile(file, null);
	}

	/** Listener the table models register; keeps the status line up to date. */
	public TableModelListener getTableModelListener()
	{
		return new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				updateStatus();
			}
		};
	}

	public abstract void updateStatus();

	public void setCursor(Cursor cursor)
	{
		super.setCursor(cursor);
		// The table gets the same cursor, so a busy cursor shows over the rows too.
		if (fileTable != null)
			fileTable.setCursor(cursor);
	}
}
