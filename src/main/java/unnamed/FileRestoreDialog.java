/*
 * Shows a non-modal dialog for picking a saved queue file and restoring it into a DownloadQueue.
 * The list on the left holds the queue file entries. Clicking an entry, or opening the dialog,
 * loads that file into the table on the right on a background thread. Those loads are serialized
 * by loadLock, and loadGeneration drops any load that a newer one has superseded. The buttons
 * route through static handle* forwarders to private actions that rescan the config directory,
 * delete an entry, restore the selected file, or open help. The startup checkbox writes its state
 * to GlobalOptions.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class FileRestoreDialog extends JDialog
{
    /**
     * Shared by every dialog instance and used by the load threads to report read failures.
     */
    private static Log log = LogFactory.getLog(FileRestoreDialog.class);
    /**
     * Bound to the root pane in updateView.
     */
    public CloseAction closeAction = new CloseAction(this);

    /**
     * Created on the first call to getComparator and then reused by all instances.
     */
    private static Comparator fileComparator = null;

    /**
     * Receives the chosen file in restoreSelected.
     */
    public DownloadQueue queueStore = null;

    private QueueListModel listModel = null;
    private QueueTableModel tableModel;
    /**
     * Held for the whole clear-and-load step of each load thread, so two loads never fill
     * tableModel at the same time.
     */
    private final Object loadLock = new Object();
    /**
     * Counts calls to loadQueueFile. Only the thread holding the latest value may touch the table.
     */
    private final AtomicInteger loadGeneration = new AtomicInteger();

    private JButton closeButton;
    private JButton deleteButton;
    private JButton helpButton;
    private JButton recoveryButton;
    private JButton restoreButton;
    private JCheckBox startupCheckBox;

    private JList queueList;
    private JPanel southPanel;
    private JPanel westPanel;
    private JPanel eastPanel;
    private JPanel leftPanel;
    private JPanel listPanel;
    private JPanel optionsPanel;
    private JScrollPane listScroll;
    private JScrollPane tableScroll;
    private JSplitPane splitPane;
    private JTable table;

    /**
     * The list must be wrapped in listModel before initComponents builds queueList on it.
     * initComponents must run before updateView, which reads the checkbox, the scroll pane and the
     * list. The dialog is centered last, after pack has given it its size.
     */
    public FileRestoreDialog(DownloadQueue queueStore, List list)
    {
        super(AppContext.getInstance().mainFrame, StringUtil.tran("Restore Queue"), false);
        listModel = new QueueListModel(list);
        this.queueStore = queueStore;
        initComponents();
        updateView();
        AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, this);
    }

    /**
     * Loads a queue-file into the table.
     *
     * @param file The queue-file to load.
     */
    public final void loadQueueFile(final FileEntry3 queueFile)
    {
        // Each call takes a new generation. The table is cleared and loaded on the new thread,
        // one call at a time, and a call that a later one has superseded does nothing.
        final int generation = loadGeneration.incrementAndGet();
        // The file is loaded on a new thread each time, so the UI does not block on file reading.
        Thread thread = new Thread()
        {
            // The anonymous thread's instance initializer copies the argument into this field when
            // the thread is built.
            public FileEntry3 file = null;
            {
                file = queueFile;
            }
            public final void run()
            {
                synchronized (loadLock)
                {
                // Suppose two quick clicks take generations 1 and 2. If thread 1 reaches the lock
                // after the second click, get() returns 2, so thread 1 returns without clearing or
                // loading.
                if (generation != loadGeneration.get())
                    return;
                // The table is cleared before the null check, so a null file leaves the table
                // empty. deleteSelected relies on this when the last entry is removed.
                tableModel.clear();
                if (file == null)
                    return; // do nothing on null
                try
                {
                    tableModel.loadQueue(file);
                    // Focus moves to the restore button only after a successful load.
                    restoreButton.requestFocus();
                }
                catch (FileNotFoundException fnfe)
                {
                    // FileNotFoundException is a subclass of IOException, so it must be caught
                    // first. Both failures are only logged and nothing is shown to the user.
                    log.error(fnfe);
                }
                catch (IOException ioe)
                {
                    log.error(ioe);
                }
                }
            }
        };
        thread.start();
    }

    /**
     * Creates the table.
     *
     * @return The created table.
     */
    public final JTable createTable()
    {
        // The model starts with no file. Rows appear only when loadQueueFile calls loadQueue on
        // it.
        tableModel = new QueueTableModel(null);
        table = new SortableTable(tableModel);
        table.setComponentOrientation(
            AppContext.getInstance().mainFrame.getComponentOrientation());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);

        TableColumnModel tcm;
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        table.setSelectionModel(lsm);

        table.setRowMargin(0);
        // set table colors
        table.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        table.setFont(GlobalOptions.getInstance().getTablesFont());
        tcm = table.getColumnModel();
        tcm.setColumnMargin(0);

        // This assumes the column model has at least AppContext.queueColumnNames.length columns and
        // that columnWidths has at least as many entries. Otherwise getColumn or the width lookup
        // throws.
        TableColumn[] tca = new TableColumn[AppContext.queueColumnNames.length];
        // With an empty array, the header renderer starts with no column marked as sorted.
        int[] sortedColumns = {};
        HeaderRenderer renderer = new HeaderRenderer(sortedColumns);
        for (int x = 0; x < AppContext.queueColumnNames.length; x++)
        {
            tca[x] = tcm.getColumn(x);
            tca[x].setPreferredWidth(AppContext.tableColumnWidths[x]);
            // if table sorting isn't supported, use own header renderer
            if (!SortableTable.isSortSupported())
            {
                tca[x].setHeaderRenderer(renderer);
            }
        }

        // add a mouse listener to the table header that
        // sorts the table rows when clicked on the column header
        final JTableHeader tableHeader = table.getTableHeader();
        // The sort listener is attached whether or not the table sorts natively. It gets the same
        // renderer that was installed only in the unsupported case.
        tableHeader.addMouseListener(
            new TableHeaderSortListener(
                tableHeader, renderer));
        // One renderer instance is registered for the class of every queue column. Columns that
        // share a class simply register it again.
        CellRenderer cr = new CellRenderer(null);
        for (int x = 0; x < AppContext.queueColumnNames.length; x++)
        {
            table.setDefaultRenderer(
                table.getModel().getColumnClass(x), cr);
        }

        // redraws table when it loses focus
        table.addFocusListener(new FocusListener()
        {
            public final void focusGained(FocusEvent fe)
            {
                // do nothing
            }

            public final void focusLost(FocusEvent fe)
            {
                // Goes through the static accessor because this anonymous listener cannot name the
                // private field directly.
                getTable(FileRestoreDialog.this).repaint();
            }
        });

        return table;
    }

    private void initComponents()
    {
        splitPane = new JSplitPane();
        leftPanel = new JPanel();
        optionsPanel = new JPanel();
        startupCheckBox = new JCheckBox();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        queueList = new JList(listModel);
        tableScroll = new JScrollPane();
        // createTable also assigns table and tableModel itself, so both fields are set once this
        // line returns.
        table = createTable();
        southPanel = new JPanel();
        eastPanel = new JPanel();
        closeButton = new JButton();
        restoreButton = new JButton();
        westPanel = new JPanel();
        helpButton = new JButton();
        recoveryButton = new JButton();
        deleteButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        splitPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The divider starts 150 pixels from the left, and the list side can be dragged wider.
        splitPane.setDividerLocation(150);
        splitPane.setDividerSize(3);

        leftPanel.setLayout(new BorderLayout());

        // Every button and label text comes from this bundle. A missing key makes getString throw
        // MissingResourceException while the dialog is being built.
        ResourceBundle strings = ResourceBundle.getBundle("resources/bundle/strings");

        optionsPanel.setBorder(BorderFactory.createTitledBorder(strings.getString("Options")));
        optionsPanel.setLayout(new BorderLayout());

        startupCheckBox.setText(strings.getString("Show_on_startup"));
        // Toggling the box persists the new value at once, through toggleStartup.
        startupCheckBox.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleStartupToggle(FileRestoreDialog.this, ae);
            }
        });
        optionsPanel.add(startupCheckBox, BorderLayout.PAGE_END);

        leftPanel.add(optionsPanel, BorderLayout.SOUTH);

        listPanel.setLayout(new BorderLayout());

        listScroll.setPreferredSize(new Dimension(250, 200));

        // Any click on the list, including one on the current selection, reloads the selected
        // file.
        queueList.addMouseListener(new MouseAdapter()
        {
            public final void mouseClicked(MouseEvent me)
            {
                handleListClick(FileRestoreDialog.this, me);
            }
        });
        listScroll.setViewportView(queueList);

        listPanel.add(listScroll, BorderLayout.CENTER);

        leftPanel.add(listPanel, BorderLayout.CENTER);

        splitPane.setLeftComponent(leftPanel);

        tableScroll.setPreferredSize(new Dimension(350, 200));
        table.setModel(table.getModel());
        tableScroll.setViewportView(table);

        splitPane.setRightComponent(tableScroll);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        southPanel.setLayout(new BorderLayout());

        closeButton.setText(strings.getString("Close"));
        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleClose(FileRestoreDialog.this, ae);
            }
        });
        eastPanel.add(closeButton);

        restoreButton.setText(strings.getString("Restore"));
        restoreButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleRestore(FileRestoreDialog.this, ae);
            }
        });
        eastPanel.add(restoreButton);

        southPanel.add(eastPanel, BorderLayout.EAST);

        helpButton.setText(strings.getString("help"));
        helpButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleHelp(FileRestoreDialog.this, ae);
            }
        });
        westPanel.add(helpButton);

        recoveryButton.setText(strings.getString("Recovery_Mode"));
        // Despite its label, this button rescans the config directory and rebuilds the list.
        recoveryButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleRefresh(FileRestoreDialog.this, ae);
            }
        });
        westPanel.add(recoveryButton);

        deleteButton.setText(strings.getString("Delete"));
        deleteButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent ae)
            {
                handleDelete(FileRestoreDialog.this, ae);
            }
        });
        westPanel.add(deleteButton);

        southPanel.add(westPanel, BorderLayout.WEST);

        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // pack sizes the dialog from the preferred sizes above: 250 by 200 for the list and 350 by
        // 200 for the table, plus the button rows.
        pack();
    }

    /**
     * The comparator is created lazily and then shared by every rebuild of the list.
     */
    public static Comparator getComparator()
    {
        if (fileComparator == null)
            fileComparator = new FileDateComparator();
        return fileComparator;
    }

    /**
     * refreshes the filelist
     */
    private void refreshFileList()
    {
        // If the config directory gives no entry, the list keeps its current contents.
        FileEntry3 dir = FileEntry3.fromFile(AppPaths.getConfigDir());
        if (dir == null)
            return; // do nothing
        // Only names ending in a dot followed by the queue or backup extension are kept, so both
        // live queue files and their backups can be chosen.
        FileEntry3[] files = dir.listFiles(
            new FilenameFilter()
            {
                public final boolean accept(File dir, String name)
                {
                    if (name.endsWith("." + DownloadQueue.QUEUE_EXT))
                    {
                        return true;
                    }
                    if (name.endsWith("." + DownloadQueue.BACKUP_EXT))
                    {
                        return true;
                    }
                    return false;
                }
            }
        );
        List list = new Vector();
        for (int i=0; i < files.length; i++)
        {
            list.add(files[i]);
        }
        // Files are sorted with the shared date comparator before they replace the model's
        // entries.
        Collections.sort(list, getComparator());
        QueueListModel model = listModel;
        // The model's entries are replaced directly, so listeners are told through
        // fireContentsChanged.
        model.entries = list;
        model.fireContentsChanged(FileRestoreDialog.this, 0, files.length);
    }

    private void deleteSelected()
    {
        int response = JOptionPane.showConfirmDialog(FileRestoreDialog.this,
            StringUtil.tran("Do you really want to delete the queue file?"),
            StringUtil.tran("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);
        // OK_OPTION has the same value as YES_OPTION, so only a Yes answer deletes. No, Cancel and
        // closing the prompt all do nothing.
        if (response == JOptionPane.OK_OPTION)
        {
            int index = queueList.getSelectedIndex();
            if (index >= 0)
            {
                QueueListModel model = (QueueListModel) queueList.getModel();
                // After the removal, the first remaining entry is selected and loaded. With an
                // empty list, a null load clears the table.
                model.remove(index);
                model.fireContentsChanged(FileRestoreDialog.this, 0, model.getSize());
                if (model.getSize() > 0)
                {
                    queueList.setSelectedIndex(0);
                    loadQueueFile(model.getFile(0));
                }
                else
                {
                    loadQueueFile((FileEntry3) null);
                }
            }
        }
    }

    private void restoreSelected()
    {
        QueueListModel model = null;
        try
        {
            // getSelectedIndex returns -1 when nothing is selected, and the range check skips the
            // restore in that case.
            int index = queueList.getSelectedIndex();
            if (index >= 0 && index < queueList.getModel().getSize())
            {
                // not none selected
                queueStore.restore(
                    ((QueueListModel)queueList.getModel()).getFile(index));
            }
            model = (QueueListModel) queueList.getModel();
            // Any exception from the restore or the removal is shown through an item panel and
            // logged. The dialog is disposed in every case.
            model.remove(index);
        }
        catch(Exception e)
        {
            AppContext.getInstance().createItemPanel(null)
                .error(e.getMessage());
            log.error(e);
        }
        dispose();
    }

    private void closeDialog()
    {
        dispose();
    }

    private void openSelected()
    {
        int index = queueList.getSelectedIndex();
        // Clicks on empty list space with no selection fall outside this range and load nothing.
        if (index >= 0 && index < queueList.getModel().getSize())
        {
            // not none selected
            loadQueueFile(((QueueListModel)queueList.getModel()).getFile(index));
        }
    }

    /**
     * Opens the help page at a fixed anchor appended to AppContext.manualUrl.
     */
    private static void openHelp()
    {
        // The anchor is appended to the manual address as a fixed string.
        AppUtils.openUrl(AppContext.manualUrl + "#2_11");
    }

    private void toggleStartup()
    {
        // The options are saved only when the checkbox differs from the stored value, which avoids
        // a write when nothing changed.
        if (GlobalOptions.getInstance().startupQueueRestoreDialog != startupCheckBox.isSelected())
        {
            // different, overwrite
            GlobalOptions.getInstance().startupQueueRestoreDialog = startupCheckBox.isSelected();
            GlobalOptions.getInstance().saveOptions();
        }
    }

    /**
     * Selects the last list entry and loads it. With four entries, index 3 is selected. An empty
     * list leaves the table empty.
     */
    public final void updateView()
    {
        NamedAction.bind(getRootPane(), closeAction, 1);
        startupCheckBox.setSelected(GlobalOptions.getInstance().startupQueueRestoreDialog);
        tableScroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        queueList.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        if (queueList.getModel().getSize() > 0)
        {
            int index = queueList.getModel().getSize() - 1;
            queueList.setSelectedIndex(index);
            loadQueueFile(((QueueListModel)queueList.getModel()).getFile(index));
        }
    }

    /**
     * Static accessors and forwarders let the anonymous listeners reach private members. Each
     * handler ignores its event and calls one instance method.
     */
    public static JTable getTable(FileRestoreDialog fileRestoreDialog) {
     return fileRestoreDialog.table;
    }

    public static void handleStartupToggle(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     fileRestoreDialog.toggleStartup();
    }

    public static void handleListClick(FileRestoreDialog fileRestoreDialog, MouseEvent event) {
     fileRestoreDialog.openSelected();
    }

    public static void handleClose(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     fileRestoreDialog.closeDialog();
    }

    public static void handleRestore(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     fileRestoreDialog.restoreSelected();
    }

    public static void handleHelp(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     openHelp();
    }

    /**
     * Bound to the recovery button, and rebuilds the list from the config directory.
     */
    public static void handleRefresh(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     fileRestoreDialog.refreshFileList();
    }

    public static void handleDelete(FileRestoreDialog fileRestoreDialog, ActionEvent event) {
     fileRestoreDialog.deleteSelected();
    }

    /**
     * Returns the model set by createTable, which the background load threads fill.
     */
    public static QueueTableModel getTableModel(FileRestoreDialog fileRestoreDialog) {
     return fileRestoreDialog.tableModel;
    }

    public static  JButton getRestoreButton(FileRestoreDialog fileRestoreDialog) {
     return fileRestoreDialog.restoreButton;
    }

    /**
     * Returns the class-wide logger that also receives load and restore errors.
     */
    public static  Log getLog() {
     return log;
    }
}
