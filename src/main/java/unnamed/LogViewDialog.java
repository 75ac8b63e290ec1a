/*
 * Shows report files as a tree on the left and the lines of the selected file as a filterable list
 * on the right. The constructor builds the spinner model, then the components, then wires
 * listeners, fills the tree and derives the session file from the queue start time. refreshLogList
 * rebuilds the transfer node with the session node first and starts a LogFileLoader, which reaches
 * the dialog's private state through the static accessors. Selecting a leaf or pressing Refresh
 * reads the file on a new thread into logLines and the list model, appending pending queue lines
 * for the current session.
 */
package unnamed;

import static resources.bundle.StringUtil.tran;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *   The transfer logs dialog.
 * 
 */
public final class LogViewDialog extends JDialog {
  /**
   * Taken from the JTree's own model in initListeners and null until then, so refreshLogList and
   * LogFileLoader may only run after that assignment.
   */
  private DefaultTreeModel treeModel = null;

  /**
   * Hidden by setRootVisible(false), so the transfer node shows as the top level entry.
   */
  public DefaultMutableTreeNode reportRoot = new DefaultMutableTreeNode("Report Files");

  /**
   * Holds the raw lines of the last file read and also serves as the lock that makes the loader
   * threads run one after another.
   */
  private java.util.List logLines = new java.util.ArrayList();

  private LogListModel logListModel = new LogListModel();

  /**
   * Named after the queue start time plus ".tran"; the tree renderer calls getName on it for every
   * File node, so it must be set before any such node is shown.
   */
  private File sessionFile = null;

  /**
   * Last text passed to the filter; keys that do not change the field, such as arrows, are
   * compared against it and cause no refiltering.
   */
  private String searchText = "";

  /**
   * Backs the history spinner and bounds the limit to 1 through 100 in steps of 1.
   */
  private SpinnerNumberModel historyModel = null;

  /** Session Root */
  private DefaultMutableTreeNode transferNode = new DefaultMutableTreeNode(tran("Transfer Logs"));

  /**
   * Compare two files by name, in descending order
   */
  private java.util.Comparator fileComparator = new java.util.Comparator() {
    // Collator for the default locale, so names are ordered by locale rules rather than raw
    // character codes.
    public java.text.Collator collator = java.text.Collator.getInstance();

    // A null sorts before any file and two nulls are equal; otherwise the names decide.
    public final int compare(Object o1, Object o2) {
      if (o1 == null) {
        if (o2 == null) {
          return 0;
        } else {
          return -1;
        }
      }
      if (o2 == null) {
        return 1;
      }

      return compareFiles((File) o1, (File) o2);
    }

    private int compareFiles(File f1, File f2) {
      String name1 = f1.getName();
      String name2 = f2.getName();

      // Negating the collator result gives descending order: "200.tran" against "100.tran"
      // compares positive, so the result is negative and 200 comes first. Numeric names only sort
      // newest first when they have the same digit count, since "99" sorts ahead of "100" here.
      return -collator.compare(name1, name2);
    }

  };

  /**
   * Modal dialog; initHistoryModel must precede initComponents, which hands historyModel to the
   * spinner, and initComponents must precede initListeners, which uses the components it creates;
   * setSize then replaces the size chosen by pack.
   */
  public LogViewDialog(Frame parent) {
    super(parent, tran("Logs"), true);
    initHistoryModel();
    initComponents();
    initListeners();
    setSize(700, 500);
  }

  private void initHistoryModel() {
    // Seeded with the saved limit; SpinnerNumberModel throws IllegalArgumentException if that
    // value lies outside 1 to 100.
    historyModel = new SpinnerNumberModel(
        GlobalOptions.getInstance().historyNumber,
        1,
        100,
        1);
  }

  /**
   * Besides listeners, sets icons and renderers, installs the tree root and transfer node, and
   * assigns treeModel and sessionFile before the first refreshLogList, which needs both.
   */
  private void initListeners() {

    searchLabel.setIcon(AppContext.searchIcon);
    // Drops the bundle text set in initComponents so only the icon shows.
    searchLabel.setText("");

    deleteButton.setIcon(AppContext.deleteIcon);
    deleteButton.setToolTipText(tran("Delete"));
    AppUtils.flattenButton(deleteButton);

    refreshButton.setIcon(AppContext.refreshIcon);
    refreshButton.setToolTipText(tran("Refresh"));
    AppUtils.flattenButton(refreshButton);

    logList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public final Component getListCellRendererComponent(JList list, Object value,

      int index, boolean isSelected, boolean cellHasFocus) {
        setFont(GlobalOptions.getInstance().getTablesFont());
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Runs after the super call, so lines starting with the translated "Error" keep the
        // highlight background even when selected.
        if (value != null) {
          String string = value.toString();
          if (string.startsWith(tran("Error"))) {
            setBackground(AppContext.highlightColor);
          }
        }
        return this;
      }
    });

    searchField.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public final void keyReleased(java.awt.event.KeyEvent e) {
        // Refilters only when the text differs from the last applied filter.
        if (!searchText.equals(searchField.getText())) {
          searchText = searchField.getText();
          logListModel.applyFilter(searchField.getText());
          // Counts the filtered lines, so 3 matches out of 10 loaded lines shows "3 line(s)".
          statusLabel.setText(logListModel.getSize() + " " + tran("line(s)"));
        }
      }
    });

    logTree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public final Component getTreeCellRendererComponent( //
          JTree tree, //
          Object value, //
          boolean sel, //
          boolean expanded, //
          boolean leaf, //
          int row, //
          boolean hasFocus) {

        super.getTreeCellRendererComponent( //
            tree, //
            value, //
            sel, //
            expanded, //
            leaf, //
            row, //
            hasFocus);

        /* hide the Tree Icons */
        setIcon(null);

        DefaultMutableTreeNode node;
        Object userObject;
        if (value instanceof DefaultMutableTreeNode) {
          node = (DefaultMutableTreeNode) value;
          userObject = node.getUserObject();
          if (userObject instanceof File) {
            File file = (File) userObject;
            String fileName = file.getName();
            String cellLabel = fileName;

            // The node for the session file is labelled by role, not by its name.
            if (fileName.equals(sessionFile.getName())) {
              cellLabel = tran("Current Session");
            } else {
              /* cut off extensions */
              int extensionIndex = fileName.indexOf(".");
              // Cuts at the first dot: "123.tran" becomes "123" and "123.tran.bak" also becomes
              // "123"; a name with no dot or a leading dot keeps its full text.
              if (extensionIndex > 0) {
                cellLabel = fileName.substring(0, extensionIndex);
                /* try to get the timestamp from the filename */
                try {
                  // Numeric names are read as milliseconds and formatted with the date format from
                  // GlobalOptions; a non-numeric stem such as "report" is shown as it is because
                  // the exception is swallowed.
                  long timestamp = Long.parseLong(cellLabel);

                  /*
                   * get formatting information from the GlobalOptions
                   */
                  java.text.DateFormat sdf = GlobalOptions.getInstance()
                      .getDateTimeFormat();

                  cellLabel = sdf.format(new Date(timestamp));
                } catch (NumberFormatException nfe) {

                }
              }
            }
            setText(cellLabel);
          }
        }
        return this;
      }
    });

    logTree.addTreeSelectionListener(new TreeSelectionListener() {
      public final void valueChanged(TreeSelectionEvent e) {
        TreePath path = logTree.getSelectionPath();
        // The path is null when the selection is cleared.
        if (path == null) {
          return;
        }

        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode) path.getLastPathComponent();

        // Selecting the transfer node, which has children, empties the list instead of loading
        // anything.
        if (!node.isLeaf()) {
          logListModel.clearItems();
          statusLabel.setText(tran("No logs selected"));
          return;
        }

        final Object userObject = node.getUserObject();
        if (userObject instanceof File) {
          // The file is read off the event thread. The list model and status label are still
          // updated from this thread, under the locks of logLines and the model.
          Thread loaderThread = new Thread() {
            // The instance initializer copies the captured node object into the thread's own field
            // before the thread starts.
            public File file = null;
            {
              file = (File) userObject;
            }

            @Override
            public final void run() {

              if (file == null) {
                return;
              }

              // One loader at a time fills logLines and the list, so two selections never mix.
              synchronized (logLines) {
                BufferedReader input = null;
                try {
                  // Cleared before reading, so a file that no longer exists leaves the list empty
                  // apart from any pending session lines.
                  logListModel.clearItems();

                  if (file.exists()) {
                    /* file exists */
                    input = new BufferedReader(new FileReader(file));
                    String line = null;
                    // logLines is emptied and refilled, then its lines are appended to the model's
                    // items by addAll.
                    logLines.clear();
                    while ((line = input.readLine()) != null) {
                      logLines.add(line);
                    }
                    logListModel.addItems(logLines);
                  }
                  /* now we check if the selected log file is the current session */
                  long now = AppContext.getInstance().scheduler.queue.getStartTime();
                  String sessionfileName = String.valueOf(now) + ".tran";
                  // Rebuilt with the same formula that set sessionFile, so for start time 1000 the
                  // file "1000.tran" matches and the queue's pending lines follow its stored lines
                  // even before the file exists on disk.
                  if (sessionfileName.equals(file.getName())) {
                    /* this is true, now we add the current session data */
                    java.util.List entries = AppContext.getInstance().scheduler.queue.copyPendingLines();
                    logListModel.addItems(entries);
                  }
                  statusLabel.setText(logListModel.getSize() + " " + tran("line(s)"));

                } catch (FileNotFoundException fnfe) {
                  // Read errors go to the panel returned by createItemPanel when there is one;
                  // otherwise they are dropped.
                  if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(fnfe.getMessage());
                  }
                } catch (IOException ioe) {
                  if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ioe.getMessage());
                  }
                } finally {
                  // Closing in finally releases the reader also when readLine throws.
                  try {
                    if (input != null) {
                      input.close();
                    }
                  } catch (IOException closingEx) {
                  }
                }
              }
            }
          };

          loaderThread.start();
        }
      }
    });

    // JTree() creates a DefaultTreeModel, so the cast holds; setRoot replaces its default content.
    treeModel = (DefaultTreeModel) logTree.getModel();
    treeModel.setRoot(reportRoot);

    treeModel.insertNodeInto(transferNode, reportRoot, 0);

    TreePath transferPath = new TreePath(transferNode.getPath());
    logTree.scrollPathToVisible(transferPath);

    /* set the session file, we will add dynamically now */
    long now = AppContext.getInstance().scheduler.queue.getStartTime();
    String fileName = String.valueOf(now) + ".tran";
    sessionFile = new File(AppPaths.getReportsDir(), fileName);

    refreshLogList();
    statusLabel.setText(tran("No logs selected"));
  }

  /**
   * Children are gathered first and removed afterwards because removing by index while counting up
   * would shift the remaining children and skip every other one. The session node is always
   * reinserted at position 0 whether or not its file exists, and LogFileLoader adds the older
   * files from position 1 on its own thread, so they appear after this method returns.
   */
  private void refreshLogList() {
    java.util.List list = new java.util.ArrayList();
    DefaultMutableTreeNode nextSession = null;

    /*
     * remove each transfer entry from the Model
     */
    int childCount = transferNode.getChildCount();
    for (int i = 0; i < childCount; i++) {
      DefaultMutableTreeNode nextTNode = (DefaultMutableTreeNode) transferNode.getChildAt(i);
      list.add(nextTNode);
    }

    for (int i = 0; i < list.size(); i++) {
      nextSession = (DefaultMutableTreeNode) list.get(i);
      treeModel.removeNodeFromParent(nextSession);
    }

    /*
     * we need to add the session file node into the File Tree
     */
    DefaultMutableTreeNode sessionNode;
    sessionNode = new DefaultMutableTreeNode();
    sessionNode.setUserObject(sessionFile);
    treeModel.insertNodeInto(sessionNode, transferNode, 0);

    TreePath transferPath = new TreePath(sessionNode.getPath());
    logTree.scrollPathToVisible(transferPath);

    /*
     * start the loader thread
     */
    LogFileLoader transferLoader = new LogFileLoader(this, //
        transferNode, //
        AppPaths.getReportsDir(), //
        new FilenameFilter() {
          public final boolean accept(File dir, String name) {
            // Accepts names whose extension, as FileIconProvider.extensionOf returns it, equals
            // TRAN ignoring case.
            String extension = FileIconProvider.extensionOf(name);
            if ("TRAN".equalsIgnoreCase(extension)) {
              return true;
            }
            return false;
          }
        }); //

    transferLoader.start();
  }

  /**
   * Builds and lays out the widgets: toolbar with delete, refresh, history spinner and search
   * field at the top, tree and list in a split pane in the centre, status line at the bottom.
   */
  private void initComponents() {
    toolBar = new JToolBar();
    deleteButton = new JButton();
    refreshButton = new JButton();
    historyPanel = new JPanel();
    historyLabel = new JLabel();
    historySpinner = new JSpinner();
    searchPanel = new JPanel();
    searchLabel = new JLabel();
    searchField = new JTextField();
    splitPane = new JSplitPane();
    logScroll = new JScrollPane();
    logList = new JList();
    treeScroll = new JScrollPane();
    logTree = new JTree();
    statusPanel = new JPanel();
    statusLabel = new JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    toolBar.setFloatable(false);
    // These labels come straight from the bundle, while the listeners use tran for tooltips and
    // messages.
    ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
    deleteButton.setText(bundle.getString("Delete"));
    deleteButton.setFocusable(false);
    deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    deleteButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        deleteSelectedLog();
      }
    });

    toolBar.add(deleteButton);

    refreshButton.setText(bundle.getString("Refresh"));
    refreshButton.setFocusable(false);
    refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
    refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    refreshButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        loadSelectedLog();
      }
    });

    toolBar.add(refreshButton);

    historyLabel.setText(bundle.getString("History"));
    historyPanel.add(historyLabel);

    historySpinner.setModel(historyModel);
    historySpinner.setPreferredSize(new Dimension(50, 28));
    historySpinner.addChangeListener(new ChangeListener() {
      public final void stateChanged(ChangeEvent evt) {
        // Each spinner change saves the new limit and rebuilds the tree.
        applyHistoryLimit();
      }
    });

    historyPanel.add(historySpinner);

    toolBar.add(historyPanel);

    searchPanel.setLayout(new GridBagLayout());

    searchLabel.setText(bundle.getString("Search"));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    searchPanel.add(searchLabel, gridBagConstraints);

    searchField.setPreferredSize(new Dimension(150, 28));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    searchPanel.add(searchField, gridBagConstraints);

    toolBar.add(searchPanel);

    getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);

    splitPane.setDividerLocation(200);
    // A divider size of 0 leaves the split at 200 pixels with no visible divider to drag.
    splitPane.setDividerSize(0);
    logList.setModel(logListModel);
    logList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    logScroll.setViewportView(logList);

    splitPane.setRightComponent(logScroll);

    logTree.setRootVisible(false);
    logTree.setShowsRootHandles(true);
    treeScroll.setViewportView(logTree);

    splitPane.setLeftComponent(treeScroll);

    getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);

    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));

    statusLabel.setText("status");
    statusLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    statusPanel.add(statusLabel);

    getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);

    pack();
  }

  private JButton deleteButton;

  private JButton refreshButton;

  private JLabel historyLabel;

  private JLabel searchLabel;

  private JLabel statusLabel;

  private JList logList;

  private JPanel statusPanel;

  private JPanel historyPanel;

  private JPanel searchPanel;

  private JScrollPane logScroll;

  private JScrollPane treeScroll;

  private JSpinner historySpinner;

  private JSplitPane splitPane;

  private JTextField searchField;

  private JToolBar toolBar;

  private JTree logTree;

  /**
   * Rereads the selected leaf from disk the same way a new selection does, so lines written since
   * the last read show up; it does nothing without a selected leaf.
   */
  private void loadSelectedLog() {
    TreePath path;
    path = logTree.getSelectionPath();
    if (path == null) {
      return;
    }

    DefaultMutableTreeNode node;
    node = (DefaultMutableTreeNode) path.getLastPathComponent();

    if (!node.isLeaf()) {
      return;
    }

    final Object userObject = node.getUserObject();
    if (userObject instanceof File) {
      Thread loaderThread = new Thread() {
        public File file = null;
        {
          file = (File) userObject;
        }

        @Override
        public final void run() {

          if (file == null) {
            return;
          }

          // One loader at a time fills logLines and the list, so two selections never mix.
          synchronized (logLines) {
            BufferedReader input = null;
            try {
              logListModel.clearItems();

              if (file.exists()) {
                input = new BufferedReader(new FileReader(file));
                String line = null;
                logLines.clear();
                while ((line = input.readLine()) != null) {
                  logLines.add(line);
                }
                logListModel.addItems(logLines);
              }
              /* now we check if the selected log file is the current session */
              long now = AppContext.getInstance().scheduler.queue.getStartTime();
              String sessionfileName = String.valueOf(now) + ".tran";
              if (sessionfileName.equals(file.getName())) {
                /* this is true, now we add the current session data */
                java.util.List entries = AppContext.getInstance().scheduler.queue.copyPendingLines();
                logListModel.addItems(entries);
              }
              statusLabel.setText(logListModel.getSize() + " " + tran("line(s)"));
            } catch (FileNotFoundException fnfe) {
              if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
                AppContext.getInstance().createItemPanel((ErrorReporter) null).error(fnfe.getMessage());
              }
            } catch (IOException ioe) {
              if (AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
                AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ioe.getMessage());
              }
            } finally {
              try {
                if (input != null) {
                  input.close();
                }
              } catch (IOException closingEx) {
              }
            }
          }
        }
      };

      loaderThread.start();
    }
  }

  /**
   * Delete the currently selected log.
   */
  private void deleteSelectedLog() {
    TreePath path;
    path = logTree.getSelectionPath();
    if (path == null) {
      return;
    }

    DefaultMutableTreeNode node;
    node = (DefaultMutableTreeNode) path.getLastPathComponent();

    if (!node.isLeaf()) {
      return;
    }

    // Only file nodes are deleted; the tree is then rebuilt from disk, so a file that could not be
    // deleted reappears, and the session node is always re-added.
    Object userObject = node.getUserObject();
    if (userObject instanceof File) {
      File file = (File) userObject;

      file.delete();

      /* update the Log list */
      logListModel.clearItems();

      /* update the Tree */
      refreshLogList();
    }
  }

  /**
   * Stores and saves the spinner value, then rebuilds the tree; the loader deletes sorted files
   * past the limit, so lowering it from 10 to 3 with ten .tran files removes the seven that sort
   * last.
   */
  private void applyHistoryLimit() {
    Integer value = (Integer) historySpinner.getValue();

    if( value == null ) { 
      return; 
    }

    // Save the history limit in the options 
    GlobalOptions.getInstance().historyNumber = value.intValue();
    GlobalOptions.getInstance().saveOptions();

    /* update the Tree */
    refreshLogList();
  }

  /**
   * These static accessors give LogFileLoader the comparator, transfer node, session file, tree
   * model and tree it needs.
   */
  public static java.util.Comparator getFileComparator(LogViewDialog dialog) {
    return dialog.fileComparator;
  }

  public static DefaultMutableTreeNode getTransferNode(LogViewDialog dialog) {
    return dialog.transferNode;
  }

  public static File getSessionFile(LogViewDialog dialog) {
    return dialog.sessionFile;
  }

  public static DefaultTreeModel getTreeModel(LogViewDialog dialog) {
    return dialog.treeModel;
  }

  public static JTree getLogTree(LogViewDialog dialog) {
    return dialog.logTree;
  }

  /**
   * Holds every loaded line in items and shows only filteredItems, which are the lines containing
   * the search text. The match is case-sensitive. The loaders fill it off the event thread, so
   * every method holds its lock.
   */
  private class LogListModel extends javax.swing.AbstractListModel {
    private java.util.List items = new java.util.ArrayList();

    private java.util.List filteredItems = new java.util.ArrayList();

    public final synchronized int getSize() {
      return filteredItems.size();
    }

    public final synchronized Object getElementAt(int index) {
      if (index < 0 || index >= filteredItems.size()) {
        return null;
      }

      return filteredItems.get(index);
    }

    public final synchronized void applyFilter(String expression) {

      // reset the filtered items
      filteredItems.clear();

      // An empty or null expression shows every loaded line, null entries included; otherwise null
      // lines are skipped.
      if (expression == null || expression.equals("")) {
        filteredItems.addAll(items);
      } else {
        for (int i = 0; i < items.size(); i++) {
          String line = (String) items.get(i);

          if (line == null) {
            continue;
          }

          // Plain substring search: with "ERR", the lines "ERR a", "ok" and "xERRy" leave the
          // first and third.
          int index = line.indexOf(expression);
          if (index >= 0) {
            filteredItems.add(line);
          }
        }
      }

      /* notify the view about the changes */
      fireContentsChanged(LogViewDialog.this.logListModel, 0, getSize() - 1);
    }

    /**
     * Appends the new lines and reapplies the current search text, so they obey the active filter;
     * the lock is reentrant, so the nested synchronized applyFilter call does not block.
     */
    public final synchronized void addItems(java.util.List items) {
      this.items.addAll(items);

      applyFilter(LogViewDialog.this.searchField.getText());
    }

    /**
     * Empties both lists and notifies the view for index 0 only.
     */
    public final synchronized void clearItems() {
      items.clear();
      filteredItems.clear();

      /* notify the view about the changes */
      fireContentsChanged(LogViewDialog.this.logListModel, 0, 0);
    }
  }
}
