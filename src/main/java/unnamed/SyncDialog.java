/*
 * Shows a Swing dialog that pairs a left and a right directory tree row by row, lets the user set
 * a copy direction per row, and turns the rows into transfer tasks. The constructor builds the
 * widgets, wires listeners, and fills the controls either from the two browser tabs or from an
 * existing SyncEntry. Preview builds a fresh SyncSession from the controls and starts one thread
 * per side that calls runSync on it. The rows live in the shared `items` model, which
 * ListTableModel turns into table refreshes, directory-combo rebuilds and enable-state updates.
 * The `settings` field holds the session of the latest preview and is read by the renderer, the
 * popup actions, the report and the queueing code.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class SyncDialog extends JDialog {
    /**
     * Used only by saveReport, to log a failed report write.
     */
    private static Log log = LogFactory.getLog(SyncDialog.class);

    /**
     * Mirrored header: indexes 0–2 describe the left file (name, size, date), 3 is the direction
     * column, and 4–6 describe the right file in reverse order. The renderer, the click handler
     * and the span model all depend on these positions, and the length (7) is the number of table
     * columns and the span of a heading row.
     */
    public static final String[] columnNames = {AppContext.nameLabel,
                                                AppContext.sizeLabel,
                                                AppContext.lastModifiedLabel,
                                                "<=>",
                                                AppContext.lastModifiedLabel,
                                                AppContext.sizeLabel,
                                                AppContext.nameLabel};
    /**
     * The position in this array is the unit code. applyFilters maps index 0 to days, 1 to hours
     * and 2 to minutes, and saveSettingsTo stores the selected index as retentionUnit, so
     * reordering these entries changes the meaning of saved sessions.
     */
    public static final String[] timeUnits = {StringUtil.tran("Days"),
                                              StringUtil.tran("Hours"),
                                              StringUtil.tran("Minutes")};

    /**
     * Preferred widths in pixels, indexed like columnNames; createTable reads one entry per
     * column, so this array needs at least seven entries. The defaults add up to 755, which
     * resizeFirstColumn compares with the viewport width.
     */
    public static int[] columnWidths = {175, 75, 130, 20, 130, 75, 150};

    /**
     * Drawn around every direction (column 3) cell so the cell looks like a clickable button.
     */
    public BevelBorder cellBorder = new InsetBevelBorder(BevelBorder.RAISED);
    /**
     * Set in setUpControls from the application's primary site and read as the source side for
     * paths, file opening and connection checks.
     */
    public BrowserTab leftSide = null;
    /**
     * Set in setUpControls from the application's secondary site; it is the target counterpart of
     * leftSide.
     */
    public BrowserTab rightSide = null;
    /**
     * Session of the most recent preview, null until Preview is first pressed. startSync replaces
     * it, and releaseSettings marks it aborted without clearing it, so updateEnabledState can tell
     * "never previewed" (null) from "previewed and stopped" (aborted).
     */
    public SyncSession settings = null;
    /**
     * Row source for the table. Each element is either a String heading naming a directory path or
     * a SyncPair holding the left and right entries and the chosen action.
     */
    public SyncListModel items = new SyncListModel();
    public JTable table = null;
    public JPopupMenu popupMenu = null;
    public JScrollPane scrollPane = null;
    /**
     * The queued entry being edited, or null when the dialog was opened fresh. It decides where
     * the path combos are filled from, what saveSettingsTo resolves paths against, and whether
     * queueing appends or inserts.
     */
    public SyncEntry entry = null;
    /**
     * Row after which jumpToTypedPath starts its next search; -1 makes the search begin at row 0.
     * It is updated by the selection listener and by heading-row matches.
     */
    private int searchRow = -1;
    private JButton closeButton;
    private JButton helpButton;
    private JButton previewButton;
    private JButton queueSettingsButton;
    private JButton goButton;
    private JButton leftBrowseButton;
    private JButton stopButton;
    private JButton synchronizeButton;
    private JButton rightBrowseButton;
    private JCheckBox mirrorBox;
    private JCheckBox caseSensitiveBox;
    private JCheckBox deleteUnnecessaryBox;
    private JCheckBox followSymlinkBox;
    private JCheckBox ignoreDateBox;
    private JCheckBox lastModifiedBox;
    private JCheckBox includeSubdirsBox;
    private JComboBox directoryCombo;
    private JComboBox excludeCombo;
    private JComboBox includeCombo;
    private JComboBox searchCombo;
    private JComboBox leftDirCombo;
    private JComboBox rightDirCombo;
    private JComboBox timeUnitCombo;
    private JLabel directoryLabel;
    private JLabel excludeLabel;
    private JLabel includeLabel;
    private JLabel statusLabel;
    private JPanel tablePanel;
    private JPanel pathPanel;
    private JPanel lastModifiedPanel;
    private JPanel operatorPanel;
    private JPanel howToPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel settingsPanel;
    private JPanel actionPanel;
    private JPanel helpPanel;
    private JPanel goPanel;
    private JPanel directoryPanel;
    private JPanel leftPathPanel;
    private JPanel statusPanel;
    private JPanel rightPathPanel;
    private JPanel headerPanel;
    private JPanel includePanel;
    private JSpinner timeSpinner;
    private JToggleButton equalToggle;
    private JToggleButton lessToggle;
    private JToggleButton greaterToggle;
    private JToggleButton notEqualToggle;


    /**
     * Order matters. buildComponents must create every widget before setUpControls touches them,
     * and loadSettings runs last because, when editing an entry, it is the step that fills the
     * path combos (setUpControls skips them in that case).
     */
    public SyncDialog(JFrame parent, SyncEntry entry, final boolean isModal) {
        super(parent, StringUtil.tran("Synchronize Directories"), isModal);
        this.entry = entry;
        buildComponents();
        setUpControls();
        loadSettings(this.entry);

        // When editing, the queue button is relabelled; confirmAndClose then writes into this
        // entry instead of appending a new one.
        if (entry != null) {
            queueSettingsButton.setText(StringUtil.tran("ok"));
        }

        // The hosts for the title come from the browser tabs for a fresh dialog and from the
        // entry's own source and target when editing.
        FileEntry3 fileLeft = null;
        FileEntry3 fileRight = null;
        if (this.entry == null) {
            if (leftSide != null) {
                fileLeft = leftSide.getCurrentDirectory();
            }
            if (rightSide != null) {
                fileRight = rightSide.getCurrentDirectory();
            }
        }
        else {
            fileLeft = this.entry.source;
            fileRight = this.entry.target;
        }
        // Example: hosts "a" and "b" give "Synchronize Directories (a <==> b)"; a missing side
        // shows "?", as in "(a <==> ?)".
        String title = StringUtil.tran("Synchronize Directories");
        title += " (";
        title += (fileLeft == null ? "?" : fileLeft.getSite().getHost());
        title += " <==> ";
        title += (fileRight == null ? "?" : fileRight.getSite().getHost());
        title += ")";
        super.setTitle(title);
        // At this point settings is still null, so Preview is enabled while Synchronize, the
        // directory combo and GO are disabled.
        updateEnabledState();
        // Fixed size applied after the pack() in buildComponents, so the packed size does not
        // last.
        this.setSize(960, 600);
        AppUtils.centerDialogOn(parent, this);
    }

    /**
     * Second construction step: reads the two browser tabs, fills the path combos for a fresh
     * dialog, builds the table with its mouse, selection and resize listeners and popup menu, and
     * hooks keyboard and mouse handling onto the combo editors. All widgets must already exist.
     */
    public final void setUpControls() {
        leftSide = (BrowserTab) AppContext.getInstance().primarySite;
        rightSide = (BrowserTab) AppContext.getInstance().secondarySite;

        // For an existing entry the combos are filled later by loadSettings from the entry's own
        // roots, not from the tabs' current directories.
        if (entry == null) {
            populateBox(leftSide.getCurrentDirectory(), leftDirCombo, leftBrowseButton);
            populateBox(rightSide.getCurrentDirectory(), rightDirCombo, rightBrowseButton);
        }

        // The four filter toggles were given text labels in buildComponents; here the labels are
        // swapped for direction icons.
        lessToggle.setIcon(AppContext.dirLeftIcon);
        lessToggle.setText("");
        greaterToggle.setIcon(AppContext.dirRightIcon);
        greaterToggle.setText("");
        equalToggle.setIcon(AppContext.dirEqualIcon);
        equalToggle.setText("");
        notEqualToggle.setIcon(AppContext.dirUnequalIcon);
        notEqualToggle.setText("");

        // createTable assigns the table field, which the listeners below need.
        createTable();
        // A left click on the direction column (index 3) of any row advances that row's action;
        // clicks outside a row give -1 and are ignored, and heading rows are filtered out inside
        // updateRowDirection.
        table.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    int r = table.rowAtPoint(e.getPoint());
                    if (r >= 0) {
                        int c = table.columnAtPoint(e.getPoint());
                        if (c == 3) {
                            updateRowDirection(r);
                        }
                    }
                }
            }
        });

        // Records the first selected row once the selection settles, so a typed search continues
        // below the row the user picked.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int[] r = table.getSelectedRows();
                    if (r.length > 0) {
                        searchRow = r[0];
                    }
                }
            }
        });

        table.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        scrollPane = new JScrollPane(table);
        scrollPane.setComponentOrientation(AppContext.getInstance().getFileChooser().getComponentOrientation());
        scrollPane.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
        BevelBorder scrollBorder =
                new BevelBorder(BevelBorder.LOWERED,
                                UIManager.getColor("ToolBar.highlight"),
                                UIManager.getColor("ToolBar.background"),
                                UIManager.getColor("ToolBar.darkShadow"),
                                UIManager.getColor("ToolBar.shadow"));
        scrollPane.setBorder(scrollBorder);
        // One-shot listener: on the first resize, when the viewport has a real width, it widens
        // column 0 to fill the spare space. It then removes itself, so later user resizes of the
        // dialog do not change the columns again.
        scrollPane.addComponentListener(new ComponentAdapter() {
            public final void componentResized(ComponentEvent e) {
                JScrollPane pane = (JScrollPane) e.getComponent();
                int vw = pane.getViewport().getSize().width;
                resizeFirstColumn(vw);
                pane.removeComponentListener(this);
            }
        });

        createPopupMenu();
        // The popup trigger is tested on both press and release because platforms differ about
        // which of the two events is the trigger.
        MouseAdapter popupListener = new MouseAdapter() {
            public final void mousePressed(MouseEvent e) { maybeShowPopup(e); }

            public final void mouseReleased(MouseEvent e) { maybeShowPopup(e); }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    table.requestFocus();
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        table.addMouseListener(popupListener);
        // Also attached to the scroll pane so right-clicking the empty area below the last row
        // opens the menu.
        scrollPane.addMouseListener(popupListener);
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        goButton.setIcon(AppContext.iconGo);
        AppUtils.flattenButton(goButton);

        // Enter in the search field runs the same search as the GO button.
        searchCombo.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
            public final void keyTyped(KeyEvent e) {;}
            public final void keyReleased(KeyEvent e) {;}
            public final void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    jumpToTypedPath();
                }
            }
        });

        leftDirCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(
                leftDirCombo.getEditor().getEditorComponent()));
        rightDirCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(
                rightDirCombo.getEditor().getEditorComponent()));
        includeCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(
                includeCombo.getEditor().getEditorComponent()));
        excludeCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(
                excludeCombo.getEditor().getEditorComponent()));
        searchCombo.getEditor().getEditorComponent().addMouseListener(new EditorFocusListener(
                searchCombo.getEditor().getEditorComponent()));
        // Focus request for the Preview button.
        previewButton.requestFocus();
    }

    /**
     * Enable rules. Synchronize, the directory combo and GO need a session whose abortRequested is
     * set; Synchronize also needs stopped. Preview is on when there is no session or its
     * abortRequested is set. Traced: before any preview, only Preview is on; right after startSync
     * clears the abort flag, all four are off. The delete box is only touched when a session
     * exists, and then it follows archiveMode.
     */
    public final void updateEnabledState() {
        if (settings != null && settings.abortRequested) {
            if (settings.stopped) {
                synchronizeButton.setEnabled(true);
            }
            directoryCombo.setEnabled(true);
            goButton.setEnabled(true);
        }
        else {
            synchronizeButton.setEnabled(false);
            directoryCombo.setEnabled(false);
            goButton.setEnabled(false);
        }

        if (settings == null || settings.abortRequested) {
            previewButton.setEnabled(true);
        }
        else {
            previewButton.setEnabled(false);
        }

        if (settings != null && settings.archiveMode) {
            deleteUnnecessaryBox.setEnabled(true);
        }
        else if (settings != null) {
            deleteUnnecessaryBox.setEnabled(false);
        }
    }

    /**
     * Builds the right-click menu. Five entries set a direction code on every selected row, two
     * open the selected row's file on one side, and one writes and opens the text report.
     * Direction entries go through setDirectionForSelection, which applies the per-code rules.
     */
    public final void createPopupMenu() {
        popupMenu = new JPopupMenu();

        // direction codes: 5 default, -1 none, 2 left to right, 1 right to left, 6 reverse
        popupMenu.add(new NamedAction(StringUtil.tran("Default Direction"), null, null, null, "default_direction") {
            public final void actionPerformed(ActionEvent e) { setDirectionForSelection(5); }
        });
        popupMenu.add(new NamedAction(StringUtil.tran("Remove Selection"), null, null, null, "remove_selection") {
            public final void actionPerformed(ActionEvent e) { setDirectionForSelection(-1); }
        });
        popupMenu.add(new NamedAction(StringUtil.tran("Left to Right"), AppContext.dirRightIcon, null, null, "left_to_right") {
            public final void actionPerformed(ActionEvent e) { setDirectionForSelection(2); }
        });
        popupMenu.add(new NamedAction(StringUtil.tran("Right to Left"), AppContext.dirLeftIcon, null, null, "right_to_left") {
            public final void actionPerformed(ActionEvent e) { setDirectionForSelection(1); }
        });
        popupMenu.add(new NamedAction(StringUtil.tran("Reverse Direction"), null, null, null, "reverse_direction") {
            public final void actionPerformed(ActionEvent e) { setDirectionForSelection(6); }
        });
        popupMenu.addSeparator();
        // Opens only the first selected row. A heading row yields a null item, and openRowFile
        // ignores it.
        popupMenu.add(new NamedAction(StringUtil.tran("View") + " " + StringUtil.tran("Left"), null, null, null, "view_left") {
            public final void actionPerformed(ActionEvent e) {
                int r = table.getSelectedRow();
                SyncPair item = null;
                if (r >= 0) {
                    item = table.getValueAt(r, 0) instanceof SyncPair ? (SyncPair) table.getValueAt(r, 0) : null;
                    openRowFile(item, true);
                }
            }
        });
        // Same as the left entry but opens the row's right-side file through the right tab.
        popupMenu.add(new NamedAction(StringUtil.tran("View") + " " + StringUtil.tran("Right"), null, null, null, "view_right") {
            public final void actionPerformed(ActionEvent e) {
                int r = table.getSelectedRow();
                SyncPair item = null;
                if (r >= 0) {
                    item = table.getValueAt(r, 0) instanceof SyncPair ? (SyncPair) table.getValueAt(r, 0) : null;
                    openRowFile(item, false);
                }
            }
        });
        popupMenu.addSeparator();
        // The report is built from the current rows and session.
        popupMenu.add(new NamedAction(StringUtil.tran("View Report"), null, null, null, "view_report") {
            public final void actionPerformed(ActionEvent e) {
                saveReport();
            }
        });
    }

    /**
     * Cycles a single row's action to whatever SyncPair.getNextDirection returns for the current
     * session. Only column 3 is repainted because it is the only cell that shows the action.
     * Heading rows are left unchanged.
     */
    public final void updateRowDirection(int row) {
        Object o = table.getValueAt(row, 0);
        if (!(o instanceof SyncPair)) {
            return;
        }
        SyncPair item = (SyncPair) o;
        item.action = item.getNextDirection(settings);
        ((ListTableModel) table.getModel()).fireTableCellUpdated(row, 3);
    }

    /**
     * Writes the rows' summary into the reports directory, then opens it with a registered
     * handler. A null summary aborts before any file is touched. The file name is the list's
     * createdTime followed by ".sync", so a second report from the same list reuses the same file.
     */
    public final void saveReport() {
        String content = items.buildSummary(settings);
        if (content == null) {
            return;
        }
        FileEntry3 file = FileEntry3.fromFile(new File(AppPaths.getReportsDir(), items.createdTime + ".sync"));
        BufferedOutputStream bos = null;
        // The file is created if absent, then written in the configured view encoding. An
        // IOException is only logged, and a failure while closing is ignored, so the handler
        // lookup below runs even if nothing was written.
        try {
            if (!file.exists()) {
                file.createFile();
            }
            bos = new BufferedOutputStream(file.openOutput());
            bos.write(content.getBytes(GlobalOptions.getInstance().viewEncoding));
            bos.flush();
        }
        catch (IOException e) {
            log.error(e);
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e) { }
            }
        }

        // Scans the handlers from last to first and stops at the first one whose view accepts the
        // file. If none accepts, the loop still ends holding the handler at index 0; with an empty
        // list it holds null.
        HandlerRegistry registry = HandlerRegistry.getInstance();
        HandlerEntry entry = null;
        int k = 0;
        List handlers = registry.handlers;
        for (k = handlers.size() - 1; k >= 0; k--) {
            entry = (HandlerEntry) handlers.get(k);
            ExtensionView context = entry.handler;
            if (context.accepts(file)) {
                break;
            }
        }

        // run() is called directly, so the runner executes on the calling thread (the event
        // thread, for the menu action), not a new one.
        SyncRunner runner = new SyncRunner(entry, file, new Vector());
        runner.run();
    }

    /**
     * Applies a menu direction code to each selected SyncPair row. The code is 5 default, -1 none,
     * 2 left to right, 1 right to left, or 6 reverse. A copy direction is set only when its source
     * side exists. Heading rows are skipped, and an empty selection returns at once.
     */
    public final void setDirectionForSelection(final int nextDirection) {
        if (table.getSelectedRowCount() <= 0) {
            return;
        }
        int[] indexes = table.getSelectedRows();
        for (int i = 0; i < indexes.length; i++) {
            Object o = table.getValueAt(indexes[i], 0);
            if (!(o instanceof SyncPair)) {
                continue;
            }
            SyncPair item = (SyncPair) o;

            switch (nextDirection) {
                // -1 is stored unconditionally; the renderer shows no icon for it, and no colour
                // change follows.
                case -1:
                    item.action = nextDirection;
                    break;
                // Copying left to right needs a left file; rows without one keep their current
                // action.
                case 2:
                    if (item.leftEntry != null) {
                        item.action = 2;
                    }
                    break;
                case 1:
                    if (item.rightEntry != null) {
                        item.action = 1;
                    }
                    break;
                // Reverse only swaps 1 and 2, and only when the new source exists. Example: action
                // 1 with leftEntry null stays 1. Any other action, such as 0 (equal) or -1, is
                // left unchanged.
                case 6:
                    if (item.action == 1) {
                        if (item.leftEntry != null) {
                            item.action = 2;
                        }
                    }
                    else if (item.action == 2) {
                        if (item.rightEntry != null) {
                            item.action = 1;
                        }
                    }
                    break;
                // Asks the pair for the direction it would choose under the current session
                // settings.
                case 5:
                    item.action = item.getDefaultDirection(settings);
                    break;
                default:
                    break;
            }
            ((ListTableModel) table.getModel()).fireTableCellUpdated(indexes[i], 3);
        }
    }

    /**
     * Gives all spare horizontal space to the name column. Example: preferred table width 755 and
     * viewport 900 make column 0 grow by 145, from 175 to 320. When the table is already at least
     * as wide as the viewport, nothing changes.
     */
    private void resizeFirstColumn(int width) {
        TableColumn column = table.getColumnModel().getColumn(0);
        int preferredWidth = table.getPreferredSize().width;
        if (preferredWidth < width) {
            column.setPreferredWidth((column.getPreferredWidth() + width) - preferredWidth);
        }
    }

    /**
     * Creates the table over the shared items model, with a span model, fixed look settings,
     * preferred widths and a single custom renderer.
     */
    public final JTable createTable() {
        ListTableModel model = new ListTableModel(items);
        // Span rules for the table: a String heading row returns a span of 7 starting at column 0,
        // so it reads as one wide cell. A SyncPair row returns a span of 1 starting at the asked
        // column, so each column is its own cell.
        table = new ResizableTable(new TableSizeModel() {
            public final int getSpanCount(int row) {
                Object o = table.getValueAt(row, 0);
                if (o != null && o instanceof String) {
                    return columnNames.length;
                }
                return 1;
            }

            public final int getSpanStart(int row, int column) {
                Object o = table.getValueAt(row, 0);
                if (o != null && o instanceof String) {
                    return 0;
                }
                else {
                    return column;
                }
            }
        }, model);

        table.setFont(GlobalOptions.getInstance().getTablesFont());
        table.setComponentOrientation(AppContext.getInstance().getFileChooser().getComponentOrientation());
        // With auto-resize off, the preferred widths hold and a horizontal scrollbar appears
        // instead of squeezing columns; resizeFirstColumn fills any spare width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(false);
        table.setSelectionModel(new DefaultListSelectionModel());
        // This JTable client property keeps typing from starting a cell edit; keystrokes are left
        // for the table's own key handling.
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        Font font = table.getFont();
        // Row height is the font size with a floor of 17, plus 2. Example: a 12-point font gives
        // 19 and a 20-point font gives 22.
        int rowHeight = Math.max(font.getSize(), 17);
        rowHeight += 2;
        table.setRowHeight(rowHeight);

        table.setRowMargin(0);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.setColumnMargin(0);

        // Reads columnWidths by column index, so its length must cover all seven columns.
        TableColumn[] tableColumns = new TableColumn[columnNames.length];
        for (int i = 0; i < tableColumns.length; i++) {
            tableColumns[i] = columnModel.getColumn(i);
            tableColumns[i].setPreferredWidth(columnWidths[i]);
        }

        // One renderer instance serves every cell, so getTableCellRendererComponent must reset the
        // alignment, tooltip, border and colours on each call before setting them for that cell.
        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
            // Falls back to the visible text whenever no explicit tooltip was set. Because each
            // render resets the tooltip to "", cells that set none show their own text as the
            // tooltip.
            public final String getToolTipText() {
                if (super.getToolTipText() != null && !super.getToolTipText().equals("")) {
                    return super.getToolTipText();
                }
                return getText();
            }

            public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                setHorizontalAlignment(SwingConstants.LEADING);
                setToolTipText("");
                setBorder(null);
                // Heading rows and the direction column use the help button's background, a
                // neutral panel colour, so headings stand apart from file rows. When selected,
                // they keep the normal foreground so the selection highlight does not cover the
                // arrow icons.
                if (!isSelected) {
                    setForeground(table.getForeground());
                    if (value instanceof String) {
                        setBackground(helpButton.getBackground());
                    }
                    else {
                        setBackground(table.getBackground());
                    }
                }
                else {
                    if (column == 3 || value instanceof String) {
                        setForeground(table.getForeground());
                        setBackground(helpButton.getBackground());
                    }
                    else {
                        setForeground(table.getSelectionForeground());
                        setBackground(table.getSelectionBackground());
                    }
                }
                setFont(GlobalOptions.getInstance().getTablesFont());

                // Heading row: only column 0 gets text, since the span model draws it across the
                // row. The text is indented by how deep the path sits below the source root. This
                // reads settings.sourceRoot, so heading rows need a current session.
                if (value instanceof String) {
                    if (column == 0) {
                        String svalue = value.toString();
                        setToolTipText(svalue);
                        String sep = settings.sourceRoot.getSite().getSeparator();
                        int spos = -1, pos = 0, count = 0;
                        String disp = svalue;
                        // Counting starts at the root path's length so that separators inside the
                        // root itself are not counted. Example: root "/home/a" (length 7),
                        // separator "/", heading "/home/a/x/y". Matches are found at 7 and 9,
                        // giving count 2 and the display "|--/home/a/x/y". With no separator past
                        // the root, the text is unchanged. An empty root path skips the loop.
                        pos = settings.sourceRoot.getPath().length();
                        while (pos > 0) {
                            pos = svalue.indexOf(sep, pos);
                            if (pos > 0) {
                                spos = pos;
                                count += 1;
                                pos += 1;
                            }
                        }
                        if (spos >= 0) {
                            String prefix = "|-";
                            for (int i = 1; i < count; i++) {
                                prefix += "-";
                            }
                            disp = prefix + svalue;
                        }
                        setText(disp);
                    }
                    else {
                        setText("");
                    }
                    setIcon(null);
                }
                else {
                    // File row: unless selected, the foreground follows the pair's default
                    // direction (1 blue, 2 green, 3 red, anything else the table's colour). This
                    // reflects the computed default, not the action the user may have changed.
                    SyncPair pair = (SyncPair) value;
                    if (!isSelected) {
                        switch (pair.getDefaultDirection(settings)) {
                            case 1:
                                setForeground(Color.BLUE);
                                break;
                            case 2:
                                setForeground(Color.GREEN);
                                break;
                            case 3:
                                setForeground(Color.RED);
                                break;
                            default:
                                break;
                        }
                    }
                    // Name columns pass the file entry itself to setValue, which supplies the
                    // name, path tooltip and icon; a missing side renders blank.
                    if (column == 0) {
                        setValue(pair.leftEntry);
                    }
                    else if (column == 6) {
                        setValue(pair.rightEntry);
                    }
                    else if (column == 3) {
                        setText("");
                        setBackground(helpButton.getBackground());
                        switch (pair.action) {
                            case 0:
                                setIcon(AppContext.dirEqualIcon);
                                break;
                            case 1:
                                setIcon(AppContext.dirLeftIcon);
                                break;
                            case 2:
                                setIcon(AppContext.dirRightIcon);
                                break;
                            case 3:
                                setIcon(AppContext.dirUnequalIcon);
                                break;
                            case 4:
                                setIcon(AppContext.iconOther);
                                break;
                            default:
                                setIcon(null);
                                break;
                        }
                        setBorder(cellBorder);
                    }
                    else if (column == 1) {
                        if (pair.leftEntry == null) {
                            setValue(null);
                        }
                        else {
                            setValue(new Long(pair.leftEntry.getSize()));
                        }
                    }
                    else if (column == 5) {
                        if (pair.rightEntry == null) {
                            setValue(null);
                        }
                        else {
                            setValue(new Long(pair.rightEntry.getSize()));
                        }
                    }
                    else if (column == 2) {
                        if (pair.leftEntry == null) {
                            setValue(null);
                        }
                        else {
                            setValue(pair.leftEntry.getLastModified());
                        }
                    }
                    else if (column == 4) {
                        if (pair.rightEntry == null) {
                            setValue(null);
                        }
                        else {
                            setValue(pair.rightEntry.getLastModified());
                        }
                    }
                }
                return this;
            }

            // Turns a cell value into text, a tooltip and an icon. The icon is cleared first so a
            // previous cell's icon never leaks into a text-only cell. FileEntry is tested before
            // FileEntry3 because a FileEntry is also a FileEntry3, and only the first branch
            // handles symlinks.
            public void setValue(Object value) {
                setIcon(null);

                if (value == null) {
                    setText("");
                }
                else if (value instanceof FileEntry) {
                    FileEntry entry = (FileEntry) value;
                    String display = entry.getName();
                    // A symlink's target path is appended only when the entry's site profile has
                    // showHidden set; the getSite() result is cast to SiteProfile for that check.
                    if (entry.isSymlink()) {
                        SiteProfile info = (SiteProfile) entry.getSite();
                        if (info.showHidden) {
                            display += " ---> ";
                            display += entry.getTrimmedPath();
                        }
                    }
                    setText(display);
                    setToolTipText(entry.getPath());
                    Icon entryIcon = null;
                    entryIcon = AppContext.getInstance().getLocalFileView().getIcon(entry);
                    setIcon(entryIcon);
                }
                else if (value instanceof FileEntry3) {
                    FileEntry3 entry = (FileEntry3) value;
                    String display = entry.getName();
                    setText(display);
                    setToolTipText(entry.getPath());
                    Icon entryIcon = null;
                    entryIcon = AppContext.getInstance().getLocalFileView().getIcon(entry);
                    setIcon(entryIcon);
                }
                else if (value instanceof Date) {
                    setText((value == null ? "" : GlobalOptions.getInstance().getDateTimeFormat().format((Date) value)));
                }
                else if (value instanceof Long) {
                    final long size = ((Long) value).longValue();
                    setText(AppUtils.formatByteSize(size) + ' ');
                }
                else {
                    // Values of any other type fall back to the default renderer's string
                    // conversion.
                    super.setValue(value);
                }
            }
        };

        // The loop count comes from AppContext.columnWidths, but ListTableModel.getColumnClass
        // returns SyncPair.class for every index, so each pass registers the same renderer for the
        // same class. That single class-keyed renderer then draws every cell, heading rows
        // included.
        int count = AppContext.columnWidths.length;
        for (int i = 0; i < count; i++) {
            Class type = model.getColumnClass(i);
            table.setDefaultRenderer(type, cellRenderer);
        }
        return table;
    }

    /**
     * The four filter toggles. On save they map to copyNewFiles, copyChangedFiles, deleteExtra and
     * syncAttributes, and applyFilters passes their negations to the list model.
     */
    public final boolean isLessSelected() { return lessToggle.isSelected(); }
    public final boolean isGreaterSelected() { return greaterToggle.isSelected(); }
    public final boolean isEqualSelected() { return equalToggle.isSelected(); }
    public final boolean isNotEqualSelected() { return notEqualToggle.isSelected(); }

    /**
     * Fills a path combo with the paths from the site's saved listing that belong to the same site
     * key, then shows the given entry's path in the editor. For a null entry, the combo, browse
     * button, Preview and Synchronize are all disabled, because there is no side to sync.
     */
    public final void populateBox(FileEntry3 entry, JComboBox box, JButton brButton) {
        List<FileEntry3> listing = null;
        if (entry != null) {
            // The browse button opens a local file chooser, so it is disabled for a remote entry.
            if (entry.remote) {
                brButton.setEnabled(false);
            }

            FtpSite site = entry.getSite();
            listing = site.loadListing();
            String siteKey = site.getKey();
            FileEntry3 e = null;

            // The listing can span several sites, so only entries whose site key equals this
            // entry's site key are offered. Repeated calls on the same combo add the paths again.
            for (FileEntry3 aListing : listing) {
                e = aListing;
                if (siteKey.equals(e.getSite().getKey())) {
                    box.addItem(e.getPath());
                }
            }
            box.getEditor().setItem(entry.getPath());
        }
        else {
            box.setEditable(false);
            box.setEnabled(false);
            brButton.setEnabled(false);
            previewButton.setEnabled(false);
            synchronizeButton.setEnabled(false);
        }
    }

    /**
     * Creates every widget and lays out the dialog. The header holds the path row (north), options
     * (center) and directory jump row (south). The table panel fills the center and the status
     * label sits at the bottom. Each other method assumes these fields exist, so this must run
     * first.
     */
    private void buildComponents() {
        headerPanel = new JPanel();
        directoryPanel = new JPanel();
        directoryCombo = new JComboBox();
        directoryLabel = new JLabel();
        goPanel = new JPanel();
        goButton = new JButton();
        searchCombo = new JComboBox();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        lastModifiedPanel = new JPanel();
        lastModifiedBox = new JCheckBox();
        timeSpinner = new JSpinner();
        timeUnitCombo = new JComboBox();
        operatorPanel = new JPanel();
        greaterToggle = new JToggleButton();
        lessToggle = new JToggleButton();
        equalToggle = new JToggleButton();
        notEqualToggle = new JToggleButton();
        actionPanel = new JPanel();
        synchronizeButton = new JButton();
        closeButton = new JButton();
        queueSettingsButton = new JButton();
        settingsPanel = new JPanel();
        helpPanel = new JPanel();
        helpButton = new JButton();
        previewButton = new JButton();
        stopButton = new JButton();
        includePanel = new JPanel();
        includeLabel = new JLabel();
        excludeCombo = new JComboBox();
        excludeLabel = new JLabel();
        includeCombo = new JComboBox();
        includeSubdirsBox = new JCheckBox();
        followSymlinkBox = new JCheckBox();
        howToPanel = new JPanel();
        mirrorBox = new JCheckBox();
        ignoreDateBox = new JCheckBox();
        deleteUnnecessaryBox = new JCheckBox();
        caseSensitiveBox = new JCheckBox();
        pathPanel = new JPanel();
        leftPathPanel = new JPanel();
        leftDirCombo = new JComboBox();
        leftBrowseButton = new JButton();
        rightPathPanel = new JPanel();
        rightDirCombo = new JComboBox();
        rightBrowseButton = new JButton();
        tablePanel = new JPanel();
        statusPanel = new JPanel();
        statusLabel = new JLabel();

        //======== this ========
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing through the window frame aborts the running preview; DISPOSE_ON_CLOSE then
        // disposes the dialog. entry.finish() is not called on this path, unlike the Close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onWindowClosing();
            }
        });
        Container contentPane = getContentPane();

        // get resource bundle for internationalization
        ResourceBundle i18n = ResourceBundle.getBundle("resources/bundle/strings");

        //======== headerPanel ========
        {
            // Labels here come from the resource bundle by key, while texts set elsewhere in the
            // class go through StringUtil.tran.
            headerPanel.setLayout(new BorderLayout());

            //======== directoryPanel ========
            {
                directoryPanel.setLayout(new BorderLayout());

                //---- directoryCombo ----
                directoryCombo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                // Picking a directory scrolls the table to that directory's heading row.
                directoryCombo.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        selectDirectoryFromCombo();
                    }
                });
                directoryPanel.add(directoryCombo, BorderLayout.CENTER);

                //---- directoryLabel ----
                directoryLabel.setText(i18n.getString("Directory"));
                directoryLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
                directoryPanel.add(directoryLabel, BorderLayout.WEST);

                //======== goPanel ========
                {
                    goPanel.setLayout(new BorderLayout());

                    //---- goButton ----
                    goButton.setText("GO");
                    // GO runs the same name search as pressing Enter in the search field.
                    goButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            jumpToTypedPath();
                        }
                    });
                    goPanel.add(goButton, BorderLayout.EAST);

                    //---- searchCombo ----
                    searchCombo.setEditable(true);
                    // Fixed preferred size keeps the search field from collapsing in the
                    // BorderLayout east slot.
                    searchCombo.setPreferredSize(new Dimension(180, 23));
                    goPanel.add(searchCombo, BorderLayout.WEST);
                }
                directoryPanel.add(goPanel, BorderLayout.EAST);
            }
            headerPanel.add(directoryPanel, BorderLayout.SOUTH);

            //======== optionsPanel ========
            {
                optionsPanel.setLayout(new BorderLayout());

                //======== filterPanel ========
                {
                    filterPanel.setBorder(BorderFactory.createTitledBorder(i18n.getString("Filters")));
                    filterPanel.setLayout(new BorderLayout());

                    //======== lastModifiedPanel ========
                    {

                        //---- lastModifiedBox ----
                        lastModifiedBox.setText(i18n.getString("Last_Modified_in"));
                        // Ticking this box enables the age filter controls and reapplies the
                        // filters.
                        lastModifiedBox.setMargin(new Insets(0, 0, 0, 0));
                        lastModifiedBox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onLastModifiedToggled(e);
                            }
                        });
                        lastModifiedPanel.add(lastModifiedBox);

                        //---- timeSpinner ----
                        timeSpinner.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
                        // The spinner model allows counts from 1 upward in steps of 1. It starts
                        // disabled and is enabled only while the last-modified box is ticked (see
                        // onLastModifiedToggled).
                        timeSpinner.setEnabled(false);
                        timeSpinner.setMinimumSize(new Dimension(40, 20));
                        timeSpinner.setPreferredSize(new Dimension(40, 20));
                        timeSpinner.setValue(new Integer(1));
                        // Spinner changes arrive as ChangeEvents; onTimeSpinnerChanged rewraps
                        // them as an ActionEvent from the spinner so applyFilters accepts them.
                        timeSpinner.addChangeListener(new ChangeListener() {
                            public void stateChanged(ChangeEvent e) {
                                onTimeSpinnerChanged();
                            }
                        });
                        lastModifiedPanel.add(timeSpinner);

                        //---- timeUnitCombo ----
                        timeUnitCombo.setModel(new DefaultComboBoxModel(timeUnits));
                        // Starts disabled like the spinner; changing the unit reapplies the
                        // filters.
                        timeUnitCombo.setEnabled(false);
                        timeUnitCombo.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                applyFilters(e);
                            }
                        });
                        lastModifiedPanel.add(timeUnitCombo);
                    }
                    filterPanel.add(lastModifiedPanel, BorderLayout.CENTER);

                    //======== operatorPanel ========
                    {
                        operatorPanel.setLayout(new GridBagLayout());

                        //---- greaterToggle ----
                        greaterToggle.setSelected(true);
                        // All four toggles start selected. applyFilters passes their negations, so
                        // initially nothing is hidden; deselecting one hides that category.
                        greaterToggle.setText(">");
                        greaterToggle.setIconTextGap(0);
                        greaterToggle.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                applyFilters(e);
                            }
                        });
                        operatorPanel.add(greaterToggle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                                GridBagConstraints.CENTER,  //anchor
                                                                                GridBagConstraints.NONE,  //fill
                                                                                new Insets(0, 0, 0, 0),  //insets
                                                                                0, 0));  //padx, pady

                        //---- lessToggle ----
                        lessToggle.setSelected(true);
                        lessToggle.setText("<");
                        lessToggle.setIconTextGap(0);
                        lessToggle.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                applyFilters(e);
                            }
                        });
                        operatorPanel.add(lessToggle, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER,  //anchor
                                                                             GridBagConstraints.NONE,  //fill
                                                                             new Insets(0, 0, 0, 0),  //insets
                                                                             0, 0));  //padx, pady

                        //---- equalToggle ----
                        equalToggle.setSelected(true);
                        equalToggle.setText("=");
                        equalToggle.setIconTextGap(0);
                        equalToggle.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                applyFilters(e);
                            }
                        });
                        operatorPanel.add(equalToggle, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER,  //anchor
                                                                              GridBagConstraints.NONE,  //fill
                                                                              new Insets(0, 0, 0, 0),  //insets
                                                                              0, 0));  //padx, pady

                        //---- notEqualToggle ----
                        notEqualToggle.setSelected(true);
                        notEqualToggle.setText("!=");
                        notEqualToggle.setIconTextGap(0);
                        notEqualToggle.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                applyFilters(e);
                            }
                        });
                        operatorPanel.add(notEqualToggle, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.CENTER,  //anchor
                                                                                 GridBagConstraints.NONE,  //fill
                                                                                 new Insets(0, 0, 0, 0),  //insets
                                                                                 0, 0));  //padx, pady
                    }
                    filterPanel.add(operatorPanel, BorderLayout.NORTH);
                }
                optionsPanel.add(filterPanel, BorderLayout.CENTER);

                //======== actionPanel ========
                {
                    actionPanel.setLayout(new GridBagLayout());

                    //---- synchronizeButton ----
                    synchronizeButton.setIcon(AppContext.syncIcon);
                    // Synchronize queues the previewed rows as transfer tasks. updateEnabledState
                    // enables it only once a preview has stopped.
                    synchronizeButton.setText(i18n.getString("Synchronize"));
                    synchronizeButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            addToQueue(e);
                        }
                    });
                    actionPanel.add(synchronizeButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER,  //anchor
                                                                              GridBagConstraints.HORIZONTAL,  //fill
                                                                              new Insets(2, 2, 2, 2),  //insets
                                                                              0, 0));  //padx, pady

                    //---- closeButton ----
                    closeButton.setText(i18n.getString("Close"));
                    // Close aborts any preview, finishes the edited entry and disposes the dialog.
                    closeButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            closeDialog(e);
                        }
                    });
                    actionPanel.add(closeButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.CENTER,  //anchor
                                                                        GridBagConstraints.HORIZONTAL,  //fill
                                                                        new Insets(2, 2, 2, 2),  //insets
                                                                        0, 0));  //padx, pady

                    //---- queueSettingsButton ----
                    queueSettingsButton.setText(i18n.getString("Queue_Settings"));
                    // Saves the options as a queued sync entry, or into the edited entry, without
                    // queuing individual file actions.
                    queueSettingsButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            confirmAndClose(e);
                        }
                    });
                    // Grid rows: Synchronize sits at row 0, this button at row 1 and Close at row
                    // 3, leaving row 2 empty.
                    actionPanel.add(queueSettingsButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                                GridBagConstraints.CENTER,  //anchor
                                                                                GridBagConstraints.HORIZONTAL,  //fill
                                                                                new Insets(2, 2, 2, 2),  //insets
                                                                                0, 0));  //padx, pady
                }
                optionsPanel.add(actionPanel, BorderLayout.EAST);

                //======== settingsPanel ========
                {
                    settingsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 6));
                    settingsPanel.setLayout(new BorderLayout());

                    //======== helpPanel ========
                    {
                        helpPanel.setLayout(new GridBagLayout());

                        //---- helpButton ----
                        helpButton.setText(i18n.getString("help"));
                        // The help button opens the manual in a browser.
                        helpButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                openHelp();
                            }
                        });
                        helpPanel.add(helpButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.CENTER,  //anchor
                                                                         GridBagConstraints.HORIZONTAL,  //fill
                                                                         new Insets(3, 3, 3, 3),  //insets
                                                                         0, 0));  //padx, pady

                        //---- previewButton ----
                        previewButton.setText(i18n.getString("Preview"));
                        // Preview starts a new comparison; updateEnabledState disables this button
                        // while it runs.
                        previewButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                startSync();
                            }
                        });
                        // RELATIVE coordinates put Preview in the next free cell after the help
                        // button added at row 2.
                        helpPanel.add(previewButton, new GridBagConstraints(GridBagConstraints.RELATIVE,
                                                                            GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                                                            GridBagConstraints.CENTER,  //anchor
                                                                            GridBagConstraints.NONE,  //fill
                                                                            new Insets(3, 3, 3, 3),  //insets
                                                                            0, 0));  //padx, pady

                        //---- stopButton ----
                        stopButton.setText(i18n.getString("Stop"));
                        // Stop only flags the current session as aborted; the worker threads are
                        // not interrupted here.
                        stopButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                releaseSettings();
                            }
                        });
                        helpPanel.add(stopButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.CENTER,  //anchor
                                                                         GridBagConstraints.HORIZONTAL,  //fill
                                                                         new Insets(3, 3, 3, 3),  //insets
                                                                         0, 0));  //padx, pady
                    }
                    settingsPanel.add(helpPanel, BorderLayout.EAST);

                    //======== includePanel ========
                    {
                        includePanel.setBorder(BorderFactory.createTitledBorder(i18n.getString("What_to_Sync")));
                        includePanel.setLayout(new GridBagLayout());

                        //---- includeLabel ----
                        includeLabel.setText(i18n.getString("Include"));
                        includePanel.add(includeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.WEST,  //anchor
                                                                              GridBagConstraints.NONE,  //fill
                                                                              new Insets(3, 3, 3, 3),  //insets
                                                                              0, 0));  //padx, pady

                        //---- excludeCombo ----
                        excludeCombo.setEditable(true);
                        excludeCombo.setPreferredSize(new Dimension(90, 22));
                        includePanel.add(excludeCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER,  //anchor
                                                                              GridBagConstraints.HORIZONTAL,  //fill
                                                                              new Insets(3, 3, 3, 3),  //insets
                                                                              0, 0));  //padx, pady

                        //---- excludeLabel ----
                        excludeLabel.setText(i18n.getString("Exclude"));
                        includePanel.add(excludeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.WEST,  //anchor
                                                                              GridBagConstraints.NONE,  //fill
                                                                              new Insets(3, 3, 3, 3),  //insets
                                                                              0, 0));  //padx, pady

                        //---- includeCombo ----
                        includeCombo.setEditable(true);
                        // Default include pattern offered in the combo.
                        includeCombo.setModel(new DefaultComboBoxModel(new String[]{"**/**"}));
                        includeCombo.setPreferredSize(new Dimension(90, 22));
                        includePanel.add(includeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER,  //anchor
                                                                              GridBagConstraints.HORIZONTAL,  //fill
                                                                              new Insets(3, 3, 3, 3),  //insets
                                                                              0, 0));  //padx, pady

                        //---- includeSubdirsBox ----
                        includeSubdirsBox.setText(i18n.getString("Include_Sub_Directories"));
                        includeSubdirsBox.setMargin(new Insets(0, 0, 0, 0));
                        includePanel.add(includeSubdirsBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                                                                   GridBagConstraints.CENTER,  //anchor
                                                                                   GridBagConstraints.HORIZONTAL,  //fill
                                                                                   new Insets(3, 3, 3, 3),  //insets
                                                                                   0, 0));  //padx, pady

                        //---- followSymlinkBox ----
                        followSymlinkBox.setText(i18n.getString("Follow_Symbolic_Link"));
                        followSymlinkBox.setMargin(new Insets(0, 0, 0, 0));
                        includePanel.add(followSymlinkBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                                                                  GridBagConstraints.CENTER,  //anchor
                                                                                  GridBagConstraints.HORIZONTAL,  //fill
                                                                                  new Insets(3, 3, 3, 3),  //insets
                                                                                  0, 0));  //padx, pady
                    }
                    settingsPanel.add(includePanel, BorderLayout.WEST);

                    //======== howToPanel ========
                    {
                        howToPanel.setBorder(BorderFactory.createTitledBorder(i18n.getString("How_to_Sync")));
                        howToPanel.setLayout(new GridBagLayout());

                        //---- mirrorBox ----
                        mirrorBox.setText(i18n.getString("Mirror_Left_to_Right"));
                        mirrorBox.setMargin(new Insets(0, 0, 0, 0));
                        // The delete option is only meaningful in mirror mode; onMirrorToggled
                        // enables or clears it.
                        mirrorBox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onMirrorToggled();
                            }
                        });
                        howToPanel.add(mirrorBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.CENTER,  //anchor
                                                                         GridBagConstraints.HORIZONTAL,  //fill
                                                                         new Insets(3, 9, 3, 3),  //insets
                                                                         0, 0));  //padx, pady

                        //---- ignoreDateBox ----
                        ignoreDateBox.setSelected(true);
                        // Ignore Date starts checked; loadSettings overrides it when an entry is
                        // edited.
                        ignoreDateBox.setText(i18n.getString("Ignore_Date"));
                        ignoreDateBox.setMargin(new Insets(0, 0, 0, 0));
                        howToPanel.add(ignoreDateBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER,  //anchor
                                                                             GridBagConstraints.HORIZONTAL,  //fill
                                                                             new Insets(3, 9, 3, 3),  //insets
                                                                             0, 0));  //padx, pady

                        //---- deleteUnnecessaryBox ----
                        deleteUnnecessaryBox.setText(i18n.getString("Delete_Unnecessary_Files"));
                        // Disabled until mirror mode is on, both here and in loadSettings.
                        deleteUnnecessaryBox.setEnabled(false);
                        deleteUnnecessaryBox.setMargin(new Insets(0, 0, 0, 0));
                        // Shows a warning only when the box becomes checked; the choice is not
                        // reverted.
                        deleteUnnecessaryBox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                confirmDelete();
                            }
                        });
                        howToPanel.add(deleteUnnecessaryBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                                    GridBagConstraints.CENTER,  //anchor
                                                                                    GridBagConstraints.HORIZONTAL,  //fill
                                                                                    new Insets(3, 9, 3, 3),  //insets
                                                                                    0, 0));  //padx, pady

                        //---- caseSensitiveBox ----
                        caseSensitiveBox.setSelected(true);
                        caseSensitiveBox.setText(i18n.getString("Case_Sensitive"));
                        caseSensitiveBox.setMargin(new Insets(0, 0, 0, 0));
                        howToPanel.add(caseSensitiveBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                                                GridBagConstraints.CENTER,  //anchor
                                                                                GridBagConstraints.HORIZONTAL,  //fill
                                                                                new Insets(3, 9, 3, 3),  //insets
                                                                                0, 0));  //padx, pady
                    }
                    settingsPanel.add(howToPanel, BorderLayout.CENTER);
                }
                optionsPanel.add(settingsPanel, BorderLayout.WEST);
            }
            headerPanel.add(optionsPanel, BorderLayout.CENTER);

            //======== pathPanel ========
            {
                pathPanel.setLayout(new BorderLayout());

                //======== leftPathPanel ========
                {
                    leftPathPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
                    leftPathPanel.setLayout(new BorderLayout());

                    //---- leftDirCombo ----
                    leftDirCombo.setEditable(true);
                    leftDirCombo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    // Preferred widths give the two path combos roughly half the row each.
                    leftDirCombo.setPreferredSize(new Dimension(380, 24));
                    leftPathPanel.add(leftDirCombo, BorderLayout.CENTER);

                    //---- leftBrowseButton ----
                    leftBrowseButton.setText("...");
                    leftBrowseButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            browseDirectory(e);
                        }
                    });
                    leftPathPanel.add(leftBrowseButton, BorderLayout.EAST);
                }
                pathPanel.add(leftPathPanel, BorderLayout.WEST);

                //======== rightPathPanel ========
                {
                    rightPathPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
                    rightPathPanel.setLayout(new BorderLayout());

                    //---- rightDirCombo ----
                    rightDirCombo.setEditable(true);
                    rightDirCombo.setPreferredSize(new Dimension(350, 24));
                    rightPathPanel.add(rightDirCombo, BorderLayout.CENTER);

                    //---- rightBrowseButton ----
                    rightBrowseButton.setText("...");
                    rightBrowseButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            browseDirectory(e);
                        }
                    });
                    rightPathPanel.add(rightBrowseButton, BorderLayout.EAST);
                }
                pathPanel.add(rightPathPanel, BorderLayout.CENTER);
            }
            headerPanel.add(pathPanel, BorderLayout.NORTH);
        }
        contentPane.add(headerPanel, BorderLayout.NORTH);

        //======== tablePanel ========
        {
            tablePanel.setLayout(new BorderLayout());
        }
        contentPane.add(tablePanel, BorderLayout.CENTER);

        //======== statusPanel ========
        {
            statusPanel.setLayout(new BorderLayout());

            //---- statusLabel ----
            statusLabel.setText("Status");
            // Placeholder text until setStatus is called.
            statusPanel.add(statusLabel, BorderLayout.CENTER);
        }
        contentPane.add(statusPanel, BorderLayout.SOUTH);
        // Computes a packed size, which the constructor's setSize replaces.
        pack();
    }


    /**
     * Sets the label directly, without switching to the Swing event thread.
     */
    public final void setStatus(String status) { statusLabel.setText(status); }

    /**
     * Copies an edited entry's session into the controls. A null entry does nothing, which is the
     * fresh-dialog case. A session is created and attached if the entry has none. The entry's
     * source and target overwrite the session's roots before the path combos are filled.
     */
    public final void loadSettings(SyncEntry entry) {
        if (entry == null) {
            return;
        }

        SyncSession settings = entry.session;
        if (settings == null) {
            settings = new SyncSession();
            entry.session = settings;
        }

        settings.sourceRoot = entry.source;
        settings.targetRoot = entry.target;
        populateBox(settings.sourceRoot, leftDirCombo, leftBrowseButton);
        populateBox(settings.targetRoot, rightDirCombo, rightBrowseButton);
        includeSubdirsBox.setSelected(settings.includeSubdirs);
        followSymlinkBox.setSelected(settings.followSymlinks);
        includeCombo.getEditor().setItem(settings.getIncludePatterns());
        excludeCombo.getEditor().setItem(settings.getExcludePatterns());
        mirrorBox.setSelected(settings.archiveMode);
        if (settings.archiveMode) {
            deleteUnnecessaryBox.setEnabled(true);
        }
        else {
            deleteUnnecessaryBox.setEnabled(false);
        }
        // caseSensitiveBox and ignoreDateBox map to the fields of their names, and the four
        // toggles to copyNewFiles, copyChangedFiles,
        // deleteExtra and syncAttributes. saveSettingsTo uses the same mapping, so any change must
        // be made in both places.
        caseSensitiveBox.setSelected(settings.caseSensitive);
        // These toggles are set with setSelected, which fires no action events, so applyFilters
        // does not run for them here.
        ignoreDateBox.setSelected(settings.ignoreDate);
        deleteUnnecessaryBox.setSelected(settings.deleteUnmatched);
        lessToggle.setSelected(settings.copyNewFiles);
        greaterToggle.setSelected(settings.copyChangedFiles);
        equalToggle.setSelected(settings.deleteExtra);
        notEqualToggle.setSelected(settings.syncAttributes);
        lastModifiedBox.setSelected(settings.limitRevisions);
        // If the stored count differs from the spinner's value, the spinner's change listener runs
        // applyFilters. Likewise, a changed unit index fires the combo's action listener.
        timeSpinner.setValue(new Integer(settings.retentionCount));
        timeUnitCombo.setSelectedIndex(settings.retentionUnit);
        // A null event brings the spinner and unit combo's enabled state in line with the box, and
        // applyFilters returns at once for a null event.
        onLastModifiedToggled((ActionEvent) null);
    }

    /**
     * Builds a new SyncSession from the controls and stores it in the given entry; this.settings
     * is not touched. Paths typed in the combos are resolved against the tabs' current directories
     * for a fresh dialog, or against the edited entry's existing session roots. If that session is
     * null, both roots stay null. It returns true on every path that completes.
     */
    public final boolean saveSettingsTo(SyncEntry entry) {
        SyncSession settings = new SyncSession();
        FileEntry3 left = null;
        FileEntry3 right = null;
        String sdir = (String) leftDirCombo.getEditor().getItem();
        String tdir = (String) rightDirCombo.getEditor().getItem();

        // Resolution uses the field this.entry to choose the base, but the results are written
        // into the parameter, which can be a different object (startSync passes a new one).
        if (this.entry == null) {
            left = resolveFile(leftSide.getCurrentDirectory(), sdir);
            right = resolveFile(rightSide.getCurrentDirectory(), tdir);
        }
        else {
            SyncSession current = this.entry.session;
            if (current != null) {
                left = resolveFile(current.sourceRoot, sdir);
                right = resolveFile(current.targetRoot, tdir);
            }
        }
        settings.sourceRoot = left;
        settings.targetRoot = right;

        String include = (String) includeCombo.getEditor().getItem();
        settings.setIncludePatterns(include.trim());

        String exclude = (String) excludeCombo.getEditor().getItem();
        settings.setExcludePatterns(exclude.trim());
        settings.includeSubdirs = includeSubdirsBox.isSelected();
        settings.followSymlinks = followSymlinkBox.isSelected();
        settings.archiveMode = mirrorBox.isSelected();
        settings.ignoreDate = ignoreDateBox.isSelected();
        settings.deleteUnmatched = deleteUnnecessaryBox.isSelected();
        settings.caseSensitive = caseSensitiveBox.isSelected();
        settings.copyNewFiles = isLessSelected();
        settings.copyChangedFiles = isGreaterSelected();
        settings.deleteExtra = isEqualSelected();
        settings.syncAttributes = isNotEqualSelected();
        settings.limitRevisions = lastModifiedBox.isSelected();
        // The spinner model holds Integers, so the cast matches the model built in
        // buildComponents.
        settings.retentionCount = ((Integer) timeSpinner.getValue()).intValue();
        // With no unit selected the index is -1; it is stored as 0 (days).
        int index = timeUnitCombo.getSelectedIndex();
        if (index < 0) {
            index = 0;
        }
        settings.retentionUnit = index;
        // The session keeps a reference to this dialog.
        settings.reporter = this;

        // Marks the entry with status 1 and makes it carry the new session and resolved roots.
        entry.status = 1;
        entry.session = settings;
        entry.source = settings.sourceRoot;
        entry.target = settings.targetRoot;
        return true;
    }

    /**
     * Opens one side's file of a row through that side's browser tab. It does nothing before the
     * first preview or for a null item. The file entry passed on may be null when the row has no
     * file on that side.
     */
    public final void openRowFile(SyncPair item, boolean left) {
        if (settings == null) {
            return;
        }
        if (item == null) {
            return;
        }

        BrowserTab tab = null;
        FileEntry3 entry = null;
        if (left) {
            tab = leftSide;
            entry = item.leftEntry;
        }
        else {
            tab = rightSide;
            entry = item.rightEntry;
        }

        if (tab != null) {
            tab.open(entry);
        }
    }

    /**
     * Starts a preview. The old session, if any, is aborted before the new one becomes current,
     * and the new one's abort flag is cleared before updateEnabledState so Preview and Synchronize
     * turn off. If SyncSession reports no support, it returns after saving but before replacing
     * the current session.
     */
    private void startSync() {
        SyncEntry newEntry = new SyncEntry();
        if (!saveSettingsTo(newEntry)) {
            return;
        }
        if (!SyncSession.isSupported()) {
            return;
        }
        if (settings != null) {
            settings.setAborted(true);
        }
        settings = newEntry.session;
        settings.setAborted(false);
        updateEnabledState();

        // Both sides run concurrently on separate threads: the first passes true with the left
        // tab, the second false with the right tab. Each catches SyncException, aborts the shared
        // session and shows the message. The tab references are captured as finals so the threads
        // never read the fields.
        final BrowserTab leftTab = leftSide;
        final SyncSession session = settings;
        Thread preScanThread1 = new Thread() {
            public final void run() {
                try {
                    // Both threads use the session taken at start, so a later preview does not
                    // send them to the newer session.
                    session.runSync(true, leftTab, null, null);
                }
                catch (SyncException e) {
                    session.setAborted(true);
                    AppContext.getInstance().createItemPanel(null).info(e.getMessage());
                }
            }
        };
        preScanThread1.start();

        final BrowserTab rightTab = rightSide;
        Thread preScanThread2 = new Thread() {
            public final void run() {
                try {
                    session.runSync(false, rightTab, null, null);
                }
                catch (SyncException e) {
                    session.setAborted(true);
                    AppContext.getInstance().createItemPanel(null).info(e.getMessage());
                }
            }
        };
        preScanThread2.start();
    }

    /**
     * Queues the previewed rows. If either tab is not ready, the first one that is not ready is
     * asked to connect and nothing is queued; the user must press Synchronize again.
     */
    private void addToQueue(ActionEvent e) {
        BrowserTab idle = !leftSide.isReady() ? leftSide : (!rightSide.isReady() ? rightSide : null);
        if (idle != null) {
            idle.connect();
            return;
        }
        // Actions are built from the rows using the current session, including any per-row
        // directions the user changed.
        TransferTask[] actions = items.buildActions(settings);
        // Without an edited entry, or when the entry has an owner, the actions go to the end of
        // the queue. Otherwise they are inserted right after the edited entry.
        if (entry == null || entry.owner != null) {
            AppContext.getInstance().scheduler.queue.appendItems(actions);
        }
        else {
            AppContext.getInstance().scheduler.queue.insertItemsAfter(
                    entry, actions);
        }
        JOptionPane.showMessageDialog(this, StringUtil.tran("Synchronizaton items have been added"));
        closeDialog(e);
    }

    /**
     * Shared exit for Close, Synchronize and Queue Settings: aborts the preview, finishes the
     * edited entry if there is one, then disposes.
     */
    private void closeDialog(ActionEvent e) {
        releaseSettings();
        if (entry != null) {
            entry.finish();
        }
        dispose();
    }

    /**
     * One handler serves both browse buttons, told apart by the event source. The chooser opens at
     * the path currently typed, if any. On approval the old path is pushed into the combo's list
     * as history and the chosen absolute path replaces the editor text.
     */
    private void browseDirectory(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileHidingEnabled(false);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        File currentDir = null;
        String oldPath = null;
        if (e.getSource() == leftBrowseButton) {
            oldPath = (String) leftDirCombo.getEditor().getItem();
        }
        else {
            oldPath = (String) rightDirCombo.getEditor().getItem();
        }

        if (oldPath != null && !oldPath.trim().equals("")) {
            currentDir = new File(oldPath);
            chooser.setCurrentDirectory(currentDir);
        }
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            if (e.getSource() == leftBrowseButton) {
                if (oldPath != null && !oldPath.trim().equals("")) {
                    leftDirCombo.addItem(oldPath);
                }
                leftDirCombo.getEditor().setItem(chooser.getSelectedFile()
                        .getAbsolutePath());
            }
            else if (e.getSource() == rightBrowseButton) {
                if (oldPath != null && !oldPath.trim().equals("")) {
                    rightDirCombo.addItem(oldPath);
                }
                rightDirCombo.getEditor().setItem(chooser.getSelectedFile()
                        .getAbsolutePath());
            }
        }
    }


    /**
     * Rebuilds the directory jump list from the paths the list model reports. A null path list
     * leaves the combo as it is. When there is at least one path and a session, the source root
     * goes first, so picking it scrolls to the top (see selectDirectoryFromCombo). Runs on every
     * list model event.
     */
    public final void refreshDirectoryCombo() {
        List paths = items.syncedPaths;
        if (paths == null) {
            return;
        }
        directoryCombo.removeAllItems();
        if (paths.size() > 0) {
            if (settings != null) {
                directoryCombo.addItem(settings.sourceRoot.getPath());
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            directoryCombo.addItem(paths.get(i));
        }
    }

    /**
     * Resolves a typed path against a root on the root's own kind of file system. A null root
     * gives null. A remote root yields a FileEntry of type 2 for the trimmed path. A local root
     * uses LocalFileNode.resolve with the path as typed and the flag true.
     */
    public static FileEntry3 resolveFile(FileEntry3 root, String path) {
        if (root == null) {
            return null;
        }
        FileEntry3 remoteRef = null;
        if (root.remote) {
            FileEntry parent = (FileEntry) root;
            FileEntry entry = FileEntry.resolve(parent, path.trim());
            entry.setType((short) 2);
            remoteRef = entry;
        }
        else if (!root.remote) {
            LocalFileNode parent = (LocalFileNode) root;
            remoteRef = LocalFileNode.resolve(parent, path, true);
        }
        else {
            remoteRef = FileEntry3.resolve(root, path);
        }
        return remoteRef;
    }

    /**
     * Window-close counterpart of Stop.
     */
    private void onWindowClosing() {
        releaseSettings();
    }

    /**
     * Aborts the current session but keeps it as `settings`, so updateEnabledState sees
     * abortRequested and re-enables Preview.
     */
    private void releaseSettings() {
        if (settings != null) {
            settings.setAborted(true);
        }
        updateEnabledState();
    }

    /**
     * Unticking mirror also unticks the delete option, so a hidden disabled box can never stay
     * checked and be saved as deleteUnmatched.
     */
    private void onMirrorToggled() {
        if (mirrorBox.isSelected()) {
            deleteUnnecessaryBox.setEnabled(true);
        }
        else {
            deleteUnnecessaryBox.setSelected(false);
            deleteUnnecessaryBox.setEnabled(false);
        }
    }

    /**
     * Warning only; the box stays checked after the dialog is dismissed.
     */
    private void confirmDelete() {
        if (deleteUnnecessaryBox.isSelected()) {
            JOptionPane.showMessageDialog(this,
                    "The unnecessary files will be " +
                    "Permanently deleted! Please double check!",
                    "Delete Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Case-insensitive prefix search on names, scanning forward from the row after searchRow to
     * the end with no wrap-around. File rows match on the left file's name, or the right's when
     * the left is missing. Heading rows match on the last path component. Example: typing "do"
     * matches heading "/home/a/Docs" via "DOCS".
     */
    private void jumpToTypedPath() {
        String typed = searchCombo.getEditor().getItem().toString();
        if (typed != null && !typed.trim().equals("")) {
            typed = typed.toUpperCase();
            for (int i = searchRow + 1; i < table.getRowCount(); i++) {
                Object o = table.getValueAt(i, 0);
                if (o != null && o instanceof SyncPair) {
                    SyncPair pair = (SyncPair) o;
                    FileEntry3 entry = pair.leftEntry;
                    if (entry == null) {
                        entry = pair.rightEntry;
                    }
                    if (entry != null) {
                        String name = entry.getName();
                        name = name.toUpperCase();
                        // A file-row match does not set searchRow here; it only moves if scrolling
                        // changes the selection, which the selection listener records.
                        if (name.startsWith(typed)) {
                            AppUtils.scrollToRow(table, i);
                            return;
                        }
                    }
                }
                else if (o != null && o instanceof String && settings != null) {
                    String name = (String) o;
                    int k = -1;
                    // The heading's last component is taken after the source root's separator
                    // character. A heading with no separator is skipped.
                    k = name.lastIndexOf(settings.sourceRoot.getSeparatorChar());
                    if (k < 0) {
                        continue;
                    }
                    name = name.substring(k + 1);
                    if (name == null) {
                        continue;
                    }
                    name = name.toUpperCase();
                    if (name.startsWith(typed)) {
                        AppUtils.scrollToRow(table, i);
                        searchRow = i;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scrolls to the heading row whose text equals the chosen path. The source root scrolls to row
     * 0. The root check trims the chosen text, but the heading comparison uses it as is.
     */
    private void selectDirectoryFromCombo() {
        int index = directoryCombo.getSelectedIndex();
        if (index < 0) {
            return;
        }
        String selectedPath = (String) directoryCombo.getItemAt(index);
        if (selectedPath == null) {
            return;
        }
        if (settings != null
                && selectedPath.trim().equals(settings.sourceRoot.getPath())) {
            AppUtils.scrollToRow(table, 0);
            return;
        }
        for (int i = 0; i < table.getRowCount(); i++) {
            Object o = table.getValueAt(i, 0);
            if (!(o instanceof String)) {
                continue;
            }
            if (selectedPath.equals((String) o)) {
                AppUtils.scrollToRow(table, i);
                return;
            }
        }
    }

    /**
     * Saves options only, without file actions. An edited entry is updated in place; otherwise a
     * new SyncEntry holding the settings is appended to the queue as one task. Closing afterwards
     * aborts the preview and finishes the edited entry.
     */
    private void confirmAndClose(ActionEvent e) {
        if (this.entry != null) {
            saveSettingsTo(this.entry);
        }
        else {
            SyncEntry e2 = new SyncEntry();
            saveSettingsTo(e2);
            AppContext.getInstance().scheduler.queue.appendItems(new TransferTask[]{e2});
        }
        closeDialog(e);
    }

    /**
     * Recomputes the row filters when one of the filter widgets is the event source; a null event
     * or any other source does nothing. A deselected toggle hides its category. The age cutoff is
     * now minus the spinner count in the chosen unit, or 0 when the last-modified box is off.
     */
    private void applyFilters(ActionEvent e) {
        if (e == null) {
            return;
        }
        Object source = e.getSource();
        if (source == equalToggle ||
                source == lessToggle ||
                source == greaterToggle ||
                source == notEqualToggle ||
                source == lastModifiedBox ||
                source == timeUnitCombo ||
                source == timeSpinner) {
            Calendar cal = null;
            if (lastModifiedBox.isSelected()) {
                cal = new GregorianCalendar();
                cal.setTimeInMillis(System.currentTimeMillis());
                int calField = Calendar.DATE;
                // An out-of-range index such as -1 keeps days. Example: count 3 with "Hours"
                // selected moves the calendar back three hours, and that instant in milliseconds
                // becomes the cutoff.
                switch (timeUnitCombo.getSelectedIndex()) {
                    case 0:
                        calField = Calendar.DATE;
                        break;
                    case 1:
                        calField = Calendar.HOUR;
                        break;
                    case 2:
                        calField = Calendar.MINUTE;
                        break;
                    default:
                }
                int spinPart = ((Integer) timeSpinner.getValue()).intValue();
                spinPart *= -1;
                cal.add(calField, spinPart);
            }
            items.setFilters(!isLessSelected(),
                    !isGreaterSelected(),
                    !isEqualSelected(),
                    !isNotEqualSelected(),
                    (cal == null ? 0 : cal.getTimeInMillis()));
        }
    }

    /**
     * Keeps the spinner and unit combo enabled exactly while the box is ticked, then reapplies the
     * filters with the same event.
     */
    private void onLastModifiedToggled(ActionEvent e) {
        if (lastModifiedBox.isSelected()) {
            timeSpinner.setEnabled(true);
            timeUnitCombo.setEnabled(true);
        }
        else {
            timeSpinner.setEnabled(false);
            timeUnitCombo.setEnabled(false);
        }
        applyFilters(e);
    }

    /**
     * Rewrapped as an ActionEvent whose source is the spinner, which is one of the sources
     * applyFilters accepts.
     */
    private void onTimeSpinnerChanged() {
        applyFilters(new ActionEvent(timeSpinner,
                1,
                "time_number_change"));
    }

    /**
     * Opens the application manual at a fixed anchor.
     */
    private static void openHelp() {
        String helpUrl = AppContext.manualUrl + "#2_9";
        AppUtils.openUrl(helpUrl);
    }

    /**
     * Adapts a ListModel to the seven-column table. Each column of a row returns the same element,
     * and the renderer picks the field by column index. The constructor subscribes to the list,
     * and every list event triggers a full table refresh, a directory combo rebuild and an
     * enable-state update. Cells are never editable.
     */
    final class ListTableModel extends DefaultTableModel implements ListDataListener {
        /**
         * The list model passed in, which shadows the dialog's own items field inside this class.
         */
        public ListModel items = null;

        public ListTableModel(ListModel m) {
            super();
            items = m;
            items.addListDataListener(this);
        }

        public final int getRowCount() {
            if (items != null) {
                return items.getSize();
            }
            return 0;
        }

        public final int getColumnCount() {
            return columnNames.length;
        }

        public final String getColumnName(int index) {
            return columnNames[index];
        }

        /**
         * SyncPair.class for every column, so createTable's class-keyed renderer registration
         * covers all cells, heading rows included.
         */
        public final Class getColumnClass(int columnIndex) {
            return SyncPair.class;
        }

        /**
         * The column index is ignored; the whole row element is returned.
         */
        public final Object getValueAt(int rowIndex, int columnIndex) {
            return items.getElementAt(rowIndex);
        }

        public final boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

        /**
         * Any change to the list refreshes everything rather than only the affected rows.
         */
        public final void intervalAdded(ListDataEvent e) {
            fireTableDataChanged();
            refreshDirectoryCombo();
            updateEnabledState();
        }

        public final void intervalRemoved(ListDataEvent e) {
            fireTableDataChanged();
            refreshDirectoryCombo();
            updateEnabledState();
        }

        public final void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
            refreshDirectoryCombo();
            updateEnabledState();
        }
    }

}
